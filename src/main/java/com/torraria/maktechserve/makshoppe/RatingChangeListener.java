/*
 * Keeps the activity's rating text in step with the bar: each change stores the bar's value as a
 * string, e.g. 3.5 as "3.5", and shows "You have rated our Product/Service: 3.5/5."
 */
package com.torraria.maktechserve.makshoppe;

import android.widget.RatingBar;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	RatingChangeListener(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}
	public final void onRatingChanged(RatingBar ratingbar, float f, boolean flag) {
        mainActivity.rating = String.valueOf(ratingbar.getRating());
        mainActivity.rateMessageView.setText((new StringBuilder("You have rated our Product/Service: ")).append(mainActivity.rating).append("/5.").toString());
    }

	private MainActivity mainActivity;
}
