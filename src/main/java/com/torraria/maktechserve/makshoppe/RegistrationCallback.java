/*
 * Handles the reply to the registration POST that RegistrationHelper sends. Both outcomes first
 * dismiss the helper's progress dialog, then write a message into its error view. On success it
 * stores the server message in the "msStat" preferences and returns to MainActivity carrying the
 * current merchant as JSON.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class RegistrationCallback
        extends AsyncHttpResponseHandler {
    final RegistrationHelper helper;

    RegistrationCallback(final RegistrationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        // Dismissing first means the blocking dialog never outlives the request, whatever the
        // status.
        helper.progressDialog.dismiss();
        if (statusCode == 404) {
            helper.errorView
                    .setText("Requested resource not found");
        } else if (statusCode == 500) {
            helper.errorView
                    .setText("Something went wrong at server end");
        } else if (statusCode == 522) {
            String error = helper.getErrorMessage(responseBody);
            helper.errorView
                    .setText(error);
        } else {
            helper.errorView
                    .setText("Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]"
                            + String.valueOf(statusCode)
                    );
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
        helper.progressDialog.dismiss();
        try {
            String responseBody = new String(response);
            JSONObject jsonObj = new JSONObject(responseBody);
            String success = jsonObj.getString("success");
            // Any "success" value other than "true" shows nothing beyond the dismissed dialog.
            if (success.equals("true")) {
                helper.errorView
                        .setText("You are successfully registered in!" + jsonObj.getString("msg"));
                String message = jsonObj.getString("msg");
                SharedPreferences settings = helper.context.getSharedPreferences("msStat", 0);
                SharedPreferences.Editor editor = settings.edit();
                // Clearing first leaves the server message as the only entry, stored as both key
                // and value; commit writes synchronously before the next activity starts.
                editor.clear();
                editor.putString(message,message);
                editor.commit();

                Intent intent = new Intent(helper.context, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and drops the activities
                // above it, including the registration screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MyMerchant", new Gson().toJson(MainActivity.merchant));
                helper.context.startActivity(intent);
            }
        } catch (JSONException e1) {
            helper.errorView
                    .setText("Error Occured [Server's JSON response might be invalid]!");
        }
    }
}
