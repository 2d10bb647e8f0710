/*
 * Dismisses a MaterialDialog when its positive button is pressed, for dialogs shown from
 * MainActivity.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class DismissDialogCallback extends MaterialDialog.ButtonCallback {

	DismissDialogCallback(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}
	public final void onPositive(MaterialDialog materialdialog) {
		materialdialog.dismiss();
	}

	private MainActivity mainActivity;
}
