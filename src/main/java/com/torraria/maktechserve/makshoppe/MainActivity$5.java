package com.torraria.maktechserve.makshoppe;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class MainActivity$5 implements View.OnClickListener
{
	public final void onClick(View v) {
		dialog.dismiss();
	}

	private MaterialDialog dialog;

	private MainActivity mainActivity;

	MainActivity$5(MainActivity mainactivity, MaterialDialog materialdialog) {
		mainActivity = mainactivity;
		dialog = materialdialog;
	}
}
