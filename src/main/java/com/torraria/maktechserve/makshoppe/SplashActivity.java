/*
 * Shows the splash screen and picks the first screen to open. With no active network it offers a
 * retry or a return to the home screen. When the "isFirstRun" flag in "ONETIME" is true, which is
 * its default when unset, TermsCheckTask fetches the terms on a background thread and shows them,
 * or an error, through TermsAgreeCallback or TermsDeclineCallback. Otherwise, after a delay, it
 * opens Customer when the "SMS" onboard flag is 1, else GetMerchantDetails with the product grids
 * cleared.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.torraria.maktechserve.makshoppe.util.AppHelper;
import com.torraria.maktechserve.makshoppe.util.AppState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>SplashActivity</code> shows the splash screen, checks the Internet connection <br/>
 * and the terms and conditions, then loads Customer or GetMerchantDetails activity
 */

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the next screen opens on the terms-already-checked path.
     */
    int splashDelay = 3000;

      // delay for 3 secs
	ImageView splashImage;
	/**
	 * Written by fetchTermsStatus on the background thread and read in onPostExecute, which runs
	 * after it.
	 */
	String termsText;

    // Current connection status - 0 : Error, 1: Connected, 2: Not Connected
    int connectionStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        splashImage = (ImageView) findViewById(R.id.splashImage);

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, which leads to the retry dialog.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null) {
            SharedPreferences settings = getSharedPreferences("ONETIME",
                    0);
            // Retrieve stored value
            final boolean tcChecked = settings.getBoolean("isFirstRun",
                    true);
            // Only the terms path runs the network check; the other path does not contact the
            // server here.
            if (tcChecked) {
                (new TermsCheckTask()).execute();
            } else {
                // If onboarding is done
                final Intent intent;
                if (getSharedPreferences("SMS", 0).getInt(
                        "onboard", 0) == 1) {
                    intent = new Intent(SplashActivity.this, Customer.class);
                } else {
                    // if no merchants are onboarded
                    AppState.productGrids.clear();
                    intent = new Intent(SplashActivity.this, GetMerchantDetails.class);
                }

                // The handler is created on the main thread, so the delayed start runs there;
                // finishAffinity then closes this activity and those below it in the task, so back
                // does not return to the splash.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finishAffinity();
                    }
                }, splashDelay);
            }

        } else {
            MaterialDialog.Builder dgBuilder = new MaterialDialog.Builder(
                this);
            dgBuilder.title("ERROR").content(
                    "Please check your Internet Connection...")
                    .positiveText("TRY AGAIN").negativeText("CANCEL")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(
                                MaterialDialog dialog) {
                            // Retry starts a fresh SplashActivity and finishes this one, so the
                            // network check and first-screen choice run again.
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    SplashActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onNegative(
                                MaterialDialog dialog) {
                            // Cancel only sends the user to the home screen; this activity is not
                            // finished.
                            dialog.dismiss();
                            Intent startMain = new Intent(
                                    Intent.ACTION_MAIN);
                            startMain
                                    .addCategory(Intent.CATEGORY_HOME);
                            startActivity(startMain);
                        }
                    }).build().show();
        }

    }

    @Override
    public void onDestroy() {
        // The image drawable is released first so the memory cache can be cleared without a view
        // still holding one of its bitmaps.
        splashImage.setImageDrawable(null);
        final Context context = getApplicationContext();
        // Clear the image caches, the disk cache off the main thread
        Glide.get(context).clearMemory();

        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk
        // clear runs on a background executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
        super.onDestroy();
    }

    /**
     * Fetches the terms and conditions and shows them in a dialog
     */
    final class TermsCheckTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The int status becomes "0", "1" or "2" so onPostExecute can compare it as text.
            String status =
                    String.valueOf(fetchTermsStatus("http://api.storefront.example:32780/storefront/api/tc/1"));
            return status;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
        }

        @Override
        protected void onPostExecute(Object param) {
            super.onPostExecute((String) param);
            MaterialDialog.Builder dgBuilder = null;

            // Only a status of 1 shows the terms; 0 (server not OK or bad JSON) and 2 (connection
            // error) both show the error dialog, whose Close finishes the splash.
            if ("1".equals((String) param)) {
                dgBuilder = new MaterialDialog.Builder(
                        SplashActivity.this);

                // If the server answered with a "success" other than "true", termsText is empty
                // and the dialog shows no terms text.
                dgBuilder.title("Terms & Conditions").content(
                        termsText).positiveText("Agree").negativeText("DisAgree")
                        .callback(new TermsAgreeCallback(TermsCheckTask.this,
                                SplashActivity.this));

            } else {
                dgBuilder = new MaterialDialog.Builder(
                        SplashActivity.this);
                dgBuilder.title("ERROR").content(
                        "Unable to communicate with Server at this point of time please try after sometime...")
                        .negativeText("Close").callback(new TermsDeclineCallback(TermsCheckTask.this,
                        SplashActivity.this));
            }
            dgBuilder.build().show();

        }
    }

    /**
     * Fetches the terms and conditions status from Terms and conditions endpoint
     * @param url Terms and conditions endpoint
     * @return Status of terms and conditions
     */
    private int fetchTermsStatus(final String url) {

        HttpURLConnection urlConnection = null;
        try {
            Log.d("test","URL - " + url);
            urlConnection = (HttpURLConnection) new URL(url)
                    .openConnection();
            // Reads time out after 10 s and connects after 15 s; either timeout raises an
            // IOException and gives status 2.
            urlConnection
                    .setReadTimeout(10000);
            urlConnection
                    .setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            // Any non-200 reply gives status 0 without reading the body.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = AppHelper.readStream(urlConnection
                        .getInputStream());
                // A malformed body skips the assignment below and leaves connectionStatus at its
                // previous value, 0 on a fresh activity.
                try {
                    JSONObject json_response = new JSONObject(
                            response);
                    String successStatus = json_response
                            .getString("success");
                    if (successStatus.equals("true")) {
                        termsText = json_response.getString("tc");
                    } else {
                        termsText = "";
                    }
                    // Set to 1 only after the JSON parsed, whether or not "success" was "true".
                    connectionStatus = 1; // connection established
                } catch (JSONException e) {

                }
            }
            // Server or Remote host is not up and running at this moment
            else {
                connectionStatus = 0;
            }
        } catch (IOException e) {
            connectionStatus = 2; // error in connection
        } finally {
            // Disconnect runs on every path, including after an exception, releasing the
            // connection.
            if (urlConnection != null) urlConnection.disconnect();
        }
        return connectionStatus;
    }
}
