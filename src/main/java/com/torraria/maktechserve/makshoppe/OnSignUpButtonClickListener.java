/*
 * Swaps the parent dialog for a sign-up dialog: the parent is dismissed first, then the signup
 * layout is inflated, shown and wired. The four inputs are looked up once and captured by the
 * button listeners, which read their text only when tapped.
 */
package com.torraria.maktechserve.makshoppe;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;

final class OnSignUpButtonClickListener implements View.OnClickListener
{
	public final void onClick(View view) {
		parentDialog.dismiss();
		// Passing contentView with attach false gives the inflated root its layout parameters
		// without adding it to the activity's layout.
		final View registerDialogView = LayoutInflater.from(mainActivity).inflate(R.layout.signup, mainActivity.contentView, false);
		// The true argument wraps the custom view in a scroll view, so the whole form stays
		// reachable on short screens.
		final MaterialDialog dialog = (new MaterialDialog.Builder(mainActivity)).customView(registerDialogView, true).build();
		dialog.show();
		final EditText emailInput = (EditText)registerDialogView.findViewById(R.id.signupEmail);
		final EditText mobileInput = (EditText)registerDialogView.findViewById(R.id.signupMobile);
		final EditText passwordInput = (EditText)registerDialogView.findViewById(R.id.signupPassword);
		final EditText confirmPasswordInput = (EditText)registerDialogView.findViewById(R.id.signupConfPassword);
		((Button)registerDialogView.findViewById(R.id.btnSignUp)).setOnClickListener(new android.view.View.OnClickListener() {

			// Each tap builds a new RegistrationHelper from the fields' current text, so edits
			// made after a failed attempt are picked up.
			public void onClick(View view) {
				RegistrationHelper registrationhelper = new RegistrationHelper(emailInput.getText().toString(), mobileInput.getText().toString(), passwordInput.getText().toString(), confirmPasswordInput.getText().toString(), registerDialogView);
				registrationhelper.register();
			}
		});
		((ImageButton)registerDialogView.findViewById(R.id.closebtn)).setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	MaterialDialog parentDialog;

	private MainActivity mainActivity;

	OnSignUpButtonClickListener(MainActivity mainactivity, MaterialDialog materialdialog) {
		mainActivity = mainactivity;
		parentDialog = materialdialog;
	}
}
