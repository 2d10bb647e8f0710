/*
 * Drives the hosted payment page inside the web view. It dismisses the activity's progress dialog
 * whenever a page finishes loading. When the gateway's response handler page loads, it injects
 * JavaScript that hands the whole page HTML to the HTMLOUT bridge that PaymentTask registers.
 */
package com.torraria.maktechserve.makshoppe;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PaymentPageClient
        extends WebViewClient {
    final WebViewActivity.PaymentTask task;
    final WebView webView;
    final WebViewActivity activity;

    PaymentPageClient(final WebViewActivity.PaymentTask task, final WebView webView, final WebViewActivity activity) {
        this.task = task;
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(webView, url);
        if (activity.progressDialog.isShowing()) { activity.progressDialog.dismiss(); }
        // Only the response handler page is read back; the page markup is wrapped in head tags and
        // passed to HTMLOUT.processHTML, which returns it to the caller.
        if (url.indexOf("/ccavResponseHandler.jsp") != -1) {
            webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>"
                    + "'+document.getElementsByTagName('html')[0].innerHTML+'"
                    + "</head>');");
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
