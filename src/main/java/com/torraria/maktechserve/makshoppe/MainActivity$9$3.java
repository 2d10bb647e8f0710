package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class MainActivity$9$3 extends MaterialDialog.ButtonCallback {

	MainActivity$9$3(MainActivity$9 mainactivity9) {
		parent = mainactivity9;
	}

	public final void b(MaterialDialog materialdialog) {
		materialdialog.dismiss();
	}

	private MainActivity$9 parent;
}
