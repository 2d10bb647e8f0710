/*
 * Button handler for the terms dialog: Agree dismisses it and opens Customer, finishing the
 * splash; DisAgree dismisses it and closes the splash and the activities below it in the task.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

final class TermsAgreeCallback
        extends MaterialDialog.ButtonCallback {
    final SplashActivity.TermsCheckTask task;
    final SplashActivity splash;

    TermsAgreeCallback(final SplashActivity.TermsCheckTask task, final SplashActivity splash) {
        this.task = task;
        this.splash = splash;
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        dialog.dismiss();
        // Agreeing goes straight to Customer without checking the onboarding flag that the other
        // splash path uses.
        Intent intent = new Intent(splash,
                Customer.class);
        splash.startActivity(intent);
        splash.finish();
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
        splash.finishAffinity();
    }
}
