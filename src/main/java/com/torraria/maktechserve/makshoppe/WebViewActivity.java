/*
 * Runs the card payment in a web view and returns the gateway's result to the caller. onCreate
 * starts PaymentTask, which fetches an RSA key, encrypts the amount and currency, and posts the
 * order fields with the encrypted value to the gateway page. PaymentPageClient injects JavaScript
 * once the response page loads, and PaymentJsBridge receives the page HTML and finishes with
 * RESULT_OK. Back or a missing key ends with RESULT_CANCELED.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torraria.maktechserve.makshoppe.util.ParamUtils;
import com.torraria.maktechserve.makshoppe.util.RsaEncryptor;
import com.torraria.maktechserve.makshoppe.util.RsaKeyFetcher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends AppCompatActivity {
	/**
	 * Created in PaymentTask.onPreExecute, which runs synchronously inside execute() from
	 * onCreate, so it exists before back or home can be pressed.
	 */
	ProgressDialog progressDialog;
	Intent intent;
    String encryptedData;
    String pgResponse;

    @Override
    public void onBackPressed(){
        if(progressDialog.isShowing()) progressDialog.dismiss();
        Intent intent = new Intent();
        // The caller receives RESULT_CANCELED with whatever pgResponse holds under "PG_RESPONSE".
        intent.putExtra("PG_RESPONSE", pgResponse);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("Merchant", 0);
        // A missing merchant name still yields a title starting with " on ".
        toolbar.setTitle(settings.getString("MNAME", "") + " on " + getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// Kept in a field so the background task and onPostExecute can read the payment extras.
		this.intent = getIntent();
		new PaymentTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishing without setResult returns the default RESULT_CANCELED with no data.
			if(progressDialog.isShowing()) progressDialog.dismiss();
			this.finish();

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the RSA key, encrypts the amount and posts the payment request to the web view
	 */
	final class PaymentTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Exposed to the page as "HTMLOUT"; WebView calls it on its own background thread, not the
		 * main thread.
		 */
		final class PaymentJsBridge {
			@JavascriptInterface
			public void processHTML(String html)
			{
				Intent intent = new Intent();
				intent.putExtra("PG_RESPONSE", html);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(WebViewActivity.this);
			progressDialog
			.setMessage("Please wait...loading payment options");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The key request carries only the access code and order id.
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("access_code", intent
					.getStringExtra("access_code")));
			nameValuePairs.add(new BasicNameValuePair("order_id", intent
					.getStringExtra("order_id")));
			String rsaKeyUrl = intent.getStringExtra("rsa_key_url");
			String rsaKey = RsaKeyFetcher.fetchRsaKey(rsaKeyUrl, nameValuePairs);
			extractRsa: {
				// An empty key or one containing "ERROR" leaves the block early, so encryptedData
				// stays null and onPostExecute cancels.
				if (ParamUtils.orEmpty(rsaKey).equals("") || ParamUtils.orEmpty(rsaKey).toString().indexOf("ERROR") != -1) 
					break extractRsa;
				StringBuffer vResponse = new StringBuffer("");
				String amount = intent.getStringExtra("amount");
				vResponse.append(ParamUtils.queryPair("amount", amount));
				String currency = intent.getStringExtra("currency");
				vResponse.append(ParamUtils.queryPair("currency", currency));
				// The last character of the built string is dropped before encryption, removing
				// whatever the final queryPair call appended at the end.
				encryptedData = RsaEncryptor.encrypt(vResponse.substring(0, vResponse.length() - 1), rsaKey);
			}
			return null;            
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Without the key nothing can be encrypted: back to checkout, the order stays unpaid
			if (encryptedData == null) {
				onBackPressed();
				return;
			}
			WebView webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			// The name "HTMLOUT" must match the object the injected JavaScript in
			// PaymentPageClient calls.
			webview.addJavascriptInterface(new PaymentJsBridge(), "HTMLOUT");
			// The client receives this task, the web view and the activity so it can dismiss the
			// dialog and read back the response page.
			webview.setWebViewClient(new PaymentPageClient(this, webview, WebViewActivity.this));

			{
				final StringBuffer vpaymentData = new StringBuffer();
				vpaymentData.append(ParamUtils.queryPair("access_code", intent.getStringExtra("access_code")));
				vpaymentData.append(ParamUtils.queryPair("merchant_id", intent.getStringExtra("merchant_id")));
				vpaymentData.append(ParamUtils.queryPair("order_id", intent.getStringExtra("order_id")));
				vpaymentData.append(ParamUtils.queryPair("redirect_url", intent.getStringExtra("redirect_url")));
				vpaymentData.append(ParamUtils.queryPair("cancel_url", intent.getStringExtra("cancel_url")));
				// The encrypted value is URL-encoded so it survives as one field of the form body.
				vpaymentData.append(ParamUtils.queryPair("enc_val", URLEncoder.encode(encryptedData)));

				// As with the amount string, the last character is dropped before the body is
				// posted.
				String vpostParams = vpaymentData.substring(0, vpaymentData.length() - 1);
				try {
					// The body is sent as UTF-8 form data; if building or posting it throws, the
					// task returns with the progress dialog left to PaymentPageClient or a back
					// press.
					webview.postUrl("https://test.ccavenue.com/transaction/initTrans", EncodingUtils.getBytes(vpostParams, "UTF-8"));
				} catch (Exception e) {
					return;
				}
			}
		}
	}
}
