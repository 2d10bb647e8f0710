/*
 * Holds the credentials, context and views for one login attempt. LoginResponseHandler uses it to
 * dismiss the dialog, show messages in errorView and set loggedIn.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class LoginForm {
    String username;                                // Username
    String password;                                // Password
    Context context;                                // Context
    TextView errorView;                             // Status message view
    Boolean loggedIn = false;                       // Login status
    ProgressDialog progressDialog;        // Loading dialog

    LoginForm(final String username, final String password, View view)
    {
        this.username = username;
        this.password = password;
        context = view.getContext();
        // The view must contain a login_error TextView. Otherwise errorView is null, and the
        // handler's setText calls throw.
        errorView = (TextView) view.findViewById(R.id.login_error);
         progressDialog  = new ProgressDialog(context);

        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the dialog stays up until the response handler dismisses it.
        progressDialog.setCancelable(false);
    }
}
