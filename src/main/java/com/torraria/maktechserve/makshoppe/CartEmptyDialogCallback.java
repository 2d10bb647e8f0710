package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class CartEmptyDialogCallback extends MaterialDialog.ButtonCallback {

	CartEmptyDialogCallback(CallGetCartItemImage mainactivity9) {
		parent = mainactivity9;
	}

	public final void onNegative(MaterialDialog materialdialog) {
		materialdialog.dismiss();
	}

	private CallGetCartItemImage parent;
}
