/*
 * Validates a sign-up form and posts it as JSON to the registration endpoint. The constructor
 * takes the field values and the form view, from which it takes the context and the error text
 * view and builds a non-cancelable progress dialog. register() checks the fields, shows the dialog
 * and starts an asynchronous POST whose outcome RegistrationCallback handles, using
 * getErrorMessage for server-side errors.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationHelper{
    String email;
    String mobile;
    String password;
    String confirmPassword;
    String result = null;
    public Context context;
    ProgressDialog progressDialog;
    TextView errorView;

    /**
     * The view must be inside the sign-up layout, since the error text view is looked up from it.
     */
    RegistrationHelper(final String email, final String mobile, final String password, final String confirmPassword, final View view) {
        this.email = email;
        this.mobile = mobile;
        this.password = password;
        this.confirmPassword = confirmPassword;

        this.context = view.getContext();
        errorView = (TextView)view.findViewById(R.id.signup_error);

        progressDialog = new ProgressDialog(context);
        progressDialog
                .setMessage("Please wait...registering");
        // The dialog cannot be cancelled by the user; only RegistrationCallback dismisses it once
        // the request ends.
        progressDialog.setCancelable(false);
    }

    /**
     * Checks run in order (blank fields, password mismatch, email format) and the first failure
     * sets the error text and sends nothing; mobile is not checked for blank.
     */
    public String register() {
        JSONObject obj = new JSONObject();
        if(!(AppHelper.isNotBlank(this.email) && AppHelper.isNotBlank(this.password) && AppHelper.isNotBlank(this.confirmPassword))) {
            errorView.setText("Please fill the form, don't leave any field blank");
        }
        else if (!this.password.equals(this.confirmPassword)) {
            errorView.setText("Passwords do not match");
        }
        else {
            if (AppHelper.isValidEmail(this.email)) {

                try {
                    obj.put("Mobile", this.mobile);
                    obj.put("Emailid", this.email);
                    obj.put("Pwd", this.password);
                } catch (JSONException e) {
                }

                // The dialog is shown before the request starts, so the callback always has a
                // visible dialog to dismiss.
                progressDialog.show();
                AsyncHttpClient client = new AsyncHttpClient();
                StringEntity entity = null;
                try {
                    entity = new StringEntity(obj.toString());
                } catch (UnsupportedEncodingException e) {
                }
                RegistrationCallback callback = new RegistrationCallback(this);
                // The HttpPost only holds the normalized URI and the body; the asynchronous client
                // sends them itself with an application/json content type.
                HttpEntityEnclosingRequestBase request =
                        new HttpPost(URI.create("http://api.storefront.example:32780/storefront/api/register").normalize());
                if (entity != null) {
                    request.setEntity(entity);
                }

                // The call returns at once; the outcome reaches RegistrationCallback later.
                client.post(context, request.getURI().toString(), request.getEntity(), "application/json", callback);
            }
            else {
                errorView.setText("Please enter valid email");
            }
        }
        return result;
    }

    /**
     * Returns the server's "error" text only when "success" is "false"; any other "success" keeps
     * the single-space default, and unparseable JSON gives a fixed message.
     */
    final String getErrorMessage(final byte[] response) {
        String error = " ";
        try {
            final String responseBody = new String(response);
            final JSONObject jsonObj = new JSONObject(responseBody);
            final String success = jsonObj.getString("success");
            if (success.equals("false")) {
                error = jsonObj.getString("error");
            }
        } catch (JSONException e1) {
            error = "Error Occured [Server's JSON response might be invalid]!";
        }
        return error;
    }
}
