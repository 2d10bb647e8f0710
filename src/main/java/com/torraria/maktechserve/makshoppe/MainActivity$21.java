package com.torraria.maktechserve.makshoppe;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class MainActivity$21 implements View.OnClickListener
{
	public final void onClick(View v) {
		dialog.dismiss();
	}

	private MainActivity mainActivity;

	private MaterialDialog dialog;

	MainActivity$21(MainActivity mainactivity, MaterialDialog materialdialog) {
		mainActivity = mainactivity;
		dialog = materialdialog;
	}
}
