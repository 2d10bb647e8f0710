/*
 * Button handler for the splash error dialog: pressing Close finishes the splash activity.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class TermsDeclineCallback
        extends MaterialDialog.ButtonCallback {
    final SplashActivity.TermsCheckTask task;
    final SplashActivity splash;

    TermsDeclineCallback(final SplashActivity.TermsCheckTask task, final SplashActivity splash) {
        this.task = task;
        this.splash = splash;
    }

    /**
     * Only the negative button is handled, since this dialog offers no other.
     */
    @Override
    public final void onNegative(MaterialDialog dialog) {
        splash.finish();
    }
}
