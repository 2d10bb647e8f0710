/*
 * Handles the login dialog's submit tap by reading the email and password fields and bundling them
 * with the dialog view in a LoginForm. Blank input, or an email the platform pattern rejects,
 * writes a message to the form's error view and stops before any network use. Valid input shows
 * the form's progress dialog and sends an asynchronous GET. The answer goes to a
 * LoginResponseHandler built on the same form.
 */
package com.torraria.maktechserve.makshoppe;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

final class OnLoginButtonClickListener implements View.OnClickListener {

	OnLoginButtonClickListener(MainActivity mainactivity, EditText edittext, EditText edittext1, View view) {
		mainActivity = mainactivity;
		emailInput = edittext;
		passwordInput = edittext1;
		dialogView = view;
	}
	public final void onClick(View view) {
		LoginForm loginform = new LoginForm(emailInput.getText().toString(), passwordInput.getText().toString(), dialogView);
		RequestParams requestparams = new RequestParams();
		// Blank means null or whitespace only, so a password of spaces counts as empty.
		if(!AppHelper.isNotBlank(loginform.username) || !AppHelper.isNotBlank(loginform.password)) {
			loginform.errorView.setText("Please fill the form, don't leave any field blank");
			return;
		}
		if(AppHelper.isValidEmail(loginform.username)) {
			requestparams.put("id", loginform.username);
			requestparams.put("pwd", loginform.password);
			loginform.progressDialog.show();
			AsyncHttpClient client = new AsyncHttpClient();
			// The path segments are encoded here, so the client must not decode and encode them again
			client.setURLEncodingEnabled(false);
			// Uri.encode turns characters such as @ and / into percent escapes, so neither value
			// can split the path.
			String s = (new StringBuilder("http://api.shop.example:32780/shop/api/login/email/")).append(Uri.encode(loginform.username)).append("/pwd/").append(Uri.encode(loginform.password)).toString();
			LoginResponseHandler loginresponsehandler = new LoginResponseHandler(loginform);
			client.get(s, loginresponsehandler);
			return;
		} else
		{
			loginform.errorView.setText("Please enter valid email");
			return;
		}
	}

	private EditText emailInput;
	private EditText passwordInput;
	private View dialogView;
	private MainActivity mainActivity;
}
