/*
 * Negative-button callback for the no-merchants info dialog; pressing Close finishes the activity
 * held by the fetch task, so the splash screen exits.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class CloseInfoDialogListener extends MaterialDialog.ButtonCallback {
    final GetMerchantDetails.FetchMerchantsTask task;

    CloseInfoDialogListener(GetMerchantDetails.FetchMerchantsTask fetchMerchantsTask) {
        super();
        task = fetchMerchantsTask;
    }

    @Override
    public final void onNegative(MaterialDialog materialdialog) {
        task.activity.finish();
    }
}
