package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class MainActivity$3 extends MaterialDialog.ButtonCallback {

	MainActivity$3(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}
	public final void a(MaterialDialog materialdialog) {
		materialdialog.dismiss();
	}

	private MainActivity mainActivity;
}
