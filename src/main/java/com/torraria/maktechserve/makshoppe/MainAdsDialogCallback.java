/*
 * Button callback for the main ads error dialog; it keeps the task that showed it, and Close runs
 * no extra code.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class MainAdsDialogCallback extends MaterialDialog.ButtonCallback {
	final HomeFragment.MainAdsTask mainAdsTask;

	MainAdsDialogCallback(final HomeFragment.MainAdsTask mainAdsTask) {
		this.mainAdsTask = mainAdsTask;
	}

	@Override public final void onNegative(final MaterialDialog dialog) { }
}
