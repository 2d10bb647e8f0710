/*
 * Closes the rating dialog on submit and sends the activity's stored rating, unless it is "0.0",
 * the text RatingChangeListener stores for a zero-star bar.
 */
package com.torraria.maktechserve.makshoppe;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class OnRatingSubmitButtonClickListener implements View.OnClickListener {

	OnRatingSubmitButtonClickListener(MainActivity mainactivity, MaterialDialog materialdialog) {
		mainActivity = mainactivity;
		dialog = materialdialog;
	}
	public final void onClick(View view) {
		dialog.dismiss();
		if(!mainActivity.rating.equals("0.0"))

			mainActivity.submitRating(mainActivity.rating);
	}

	private MainActivity mainActivity;
	private MaterialDialog dialog;
}
