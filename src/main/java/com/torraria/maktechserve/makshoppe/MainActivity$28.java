package com.torraria.maktechserve.makshoppe;

import android.widget.RatingBar;

final class MainActivity$28 implements RatingBar.OnRatingBarChangeListener {

	MainActivity$28(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}
	public final void onRatingChanged(RatingBar ratingbar, float f, boolean flag) {
        mainActivity.rating = String.valueOf(ratingbar.getRating());
        mainActivity.ratingLabel.setText((new StringBuilder("You have rated our Product/Service: ")).append(mainActivity.rating).append("/5.").toString());
    }

	private MainActivity mainActivity;
}
