/*
 * Dismisses the MaterialDialog it was built with on every click; the click reads nothing else, so
 * any close control can carry it.
 */
package com.torraria.maktechserve.makshoppe;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class OnCloseButtonClickListener implements View.OnClickListener
{
	public final void onClick(View v) {
		dialog.dismiss();
	}

	private MaterialDialog dialog;

	private MainActivity mainActivity;

	OnCloseButtonClickListener(MainActivity mainactivity, MaterialDialog materialdialog) {
		mainActivity = mainactivity;
		dialog = materialdialog;
	}
}
