package com.torraria.maktechserve.makshoppe;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class MainActivity$2 implements View.OnClickListener {

	MainActivity$2(MainActivity mainactivity, MaterialDialog materialdialog) {
		mainActivity = mainactivity;
		dialog = materialdialog;
	}
	public final void onClick(View view) {
		dialog.dismiss();
		if(!mainActivity.rating.equals("0.0"))

			MainActivity.submitRating(mainActivity, mainActivity.rating);
	}

	private MainActivity mainActivity;
	private MaterialDialog dialog;
}
