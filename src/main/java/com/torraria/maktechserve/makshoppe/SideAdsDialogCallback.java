/*
 * Button callback for the side ads error dialog; it keeps the task that showed it, and Close runs
 * no extra code.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class SideAdsDialogCallback extends MaterialDialog.ButtonCallback {
	final HomeFragment.SideAdsTask sideAdsTask;

	SideAdsDialogCallback(final HomeFragment.SideAdsTask sideAdsTask) {
		this.sideAdsTask = sideAdsTask;
	}

	@Override public final void onNegative(final MaterialDialog dialog) { }
}
