/*
 * Handles the HTTP reply to a login request for a LoginForm. Both outcomes first dismiss the
 * form's progress dialog, then report through its errorView. A reply whose JSON field success
 * reads as true is recorded in the msStat preferences and opens MainActivity, passing the current
 * merchant as JSON. Failures are told apart only by status code: 404, 500, or anything else.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONException;

final class LoginResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final LoginForm loginForm;

    LoginResponseHandler(final LoginForm loginForm) {
        super();
        this.loginForm  = loginForm;
    }

    // Failure
    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {

        // Hide loader
        loginForm.progressDialog.dismiss();

        // Display error message
        if(statusCode == 404)
            loginForm.errorView.setText("Requested resource not found");
        else if(statusCode == 500)
            loginForm.errorView.setText("Something went wrong at server end");
        else
            loginForm.errorView.setText("Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]");
    }

    // Success
    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response)
    {
        // Hide loader
        loginForm.progressDialog.dismiss();

        try {
            //JSON Object
            String jsonResponse = new String(response);
            // new String(response) decodes with the platform default charset. A body that is not a
            // JSON object, or has no success key, throws JSONException and shows the
            // invalid-response message. A JSON boolean true and the string "true" both pass,
            // because getString turns the value into text.
            org.json.JSONObject obj = new org.json.JSONObject(jsonResponse);

            // Assign status
            String status = obj.getString("success");

            // Display message of the status
            if(status.equals("true"))
            {
                // Show success message
                loginForm.errorView.setText("You are successfully logged in!");

                // Save the post login result
                SharedPreferences mapDetails = loginForm.context.getSharedPreferences("msStat", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mapDetails.edit();
                // clear removes every other key in msStat before the flag is written, so after a
                // login this file holds only Loggedin.
                editor.clear();
                editor.putBoolean("Loggedin", true);
                // commit writes synchronously, so the read just below already sees true.
                editor.commit();

                SharedPreferences loginStatus = loginForm.context.getSharedPreferences("msStat", Context.MODE_PRIVATE);
                loginForm.loggedIn = loginStatus.getBoolean("Loggedin", false);

                // Move to home page
                Intent intent = new Intent(loginForm.context, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task
                // instead of stacking a new copy on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Gson serialises the static MainActivity.merchant at this moment. A null merchant
                // becomes the text null.
                intent.putExtra("MyMerchant", new Gson().toJson(MainActivity.merchant));
                loginForm.context.startActivity(intent);
            }
            else
                loginForm.errorView.setText("Error");
        }

        // Show error message
        catch (JSONException e) {
            loginForm.errorView.setText("Error Occured [Server's JSON response might be invalid]!");
        }
    }
}
