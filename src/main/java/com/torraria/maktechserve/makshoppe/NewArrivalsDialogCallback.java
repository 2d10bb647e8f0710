/*
 * Button callback for the new-arrivals error dialog; it keeps a reference to the task that showed
 * it, and Close runs no extra code.
 */
package com.torraria.maktechserve.makshoppe;

import com.afollestad.materialdialogs.MaterialDialog;

final class NewArrivalsDialogCallback extends MaterialDialog.ButtonCallback {
	final HomeFragment.NewArrivalsTask newArrivalsTask;

	NewArrivalsDialogCallback(final HomeFragment.NewArrivalsTask newArrivalsTask) {
		this.newArrivalsTask = newArrivalsTask;
	}

	@Override public final void onNegative(final MaterialDialog dialog) { }
}
