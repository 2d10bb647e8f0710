/*
 * Dialog button callback that, when the negative button is pressed, finishes the activity owning
 * the given merchant-fetch task, closing the error screen.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class CloseErrorDialogListener extends MaterialDialog.ButtonCallback {
    final GetMerchantDetails.FetchMerchantsTask task;

    CloseErrorDialogListener(GetMerchantDetails.FetchMerchantsTask fetchMerchantsTask) {
        super();
        task = fetchMerchantsTask;
    }

    @Override
    public final void onNegative(MaterialDialog materialdialog) {
        task.activity.finish();
    }
}
