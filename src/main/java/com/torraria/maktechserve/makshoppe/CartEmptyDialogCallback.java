/*
 * Dismisses the empty-cart dialog shown by CallGetCartItemImage when its negative Close button is
 * pressed.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class CartEmptyDialogCallback extends MaterialDialog.ButtonCallback {

	CartEmptyDialogCallback(CallGetCartItemImage task) {
		parent = task;
	}

	public final void onNegative(MaterialDialog materialdialog) {
		materialdialog.dismiss();
	}

	private CallGetCartItemImage parent;
}
