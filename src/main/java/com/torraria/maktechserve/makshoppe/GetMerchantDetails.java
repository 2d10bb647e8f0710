/*
 * Splash screen that checks connectivity, downloads the merchant list in the background, parses it
 * into Merchant objects and routes the user by how many merchants came back. onCreate starts
 * FetchMerchantsTask only when an active network exists; otherwise it shows a retry dialog. The
 * task's background step calls downloadMerchants, which fills the merchants field through
 * parseMerchants and sets the shared status code. onPostExecute reads that code as a string. It
 * then launches MultiMerchant or MainActivity with Gson-serialized merchant data, or shows an info
 * or error dialog whose listener finishes this activity.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torraria.maktechserve.makshoppe.model.Merchant;
import com.torraria.maktechserve.makshoppe.model.SubCategory;
import com.torraria.maktechserve.makshoppe.util.AppHelper;
import com.torraria.maktechserve.makshoppe.util.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetMerchantDetails extends Activity{

    /**
     * Filled by parseMerchants on the background thread and read in onPostExecute on the main
     * thread after the task completes.
     */
    ArrayList<Merchant> merchants = new ArrayList<>();
    /**
     * Result code shared by downloadMerchants and parseMerchants: 1 means the response was read
     * and parsed, 0 means a non-200 response or malformed JSON, 2 means a network or I/O failure.
     */
    Integer status=0;
    /**
     * Returns status after one GET; timeouts are in milliseconds, so a server that takes over 15 s
     * to connect or 10 s between reads ends in the IOException branch with status 2.
     */
    private int downloadMerchants(String mUrl){

        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");

            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //Read server response
                InputStream inputStream = connection.getInputStream();
                String jsonString = AppHelper.readStream(inputStream);
                // Set before parsing so that parseMerchants can lower it to 0 on a JSON error; a
                // clean parse leaves it at 1.
                status = 1;
                parseMerchants(jsonString);
            }
            else
                status = 0;
        }
        catch (IOException e){
            status=2;
        } finally {
            // Runs on every path, including the IOException case, so the connection is released
            // either way.
            if (connection != null) connection.disconnect();
        }
        return status;
    }
    /**
     * Expects a top-level JSON array of merchant objects; any missing key or wrong type throws
     * JSONException, which sets status to 0, while merchants parsed before the failing entry stay
     * in the list.
     */
    private void parseMerchants(String jsonString) {

        try {
            org.json.JSONArray merchantArrayObject = new org.json.JSONArray(jsonString);
            Log.d("test", "Merchant list - " + jsonString);
            for (int i = 0; i < merchantArrayObject.length(); i++) {
                org.json.JSONObject jsonMerchant = merchantArrayObject.getJSONObject(i);

                Merchant merchant = new Merchant();
                merchant.setMid(jsonMerchant.getInt("mid"));
                merchant.setDisplayname(jsonMerchant.getString("displayName"));
                merchant.setLegalname(jsonMerchant.getString("legalname"));
                merchant.setEmail(jsonMerchant.getString("email"));
                merchant.setCurrency(jsonMerchant.getString("currency"));
                merchant.setImage_url(jsonMerchant.getString("image_url"));
                merchant.setTag(jsonMerchant.getString("tag"));
                merchant.setLocation(jsonMerchant.getString("location"));
                merchant.setRating(jsonMerchant.getString("rating"));

                // Base currency is filled from the same "currency" key as currency above.
                merchant.setBase_currency(jsonMerchant.getString("currency"));
                merchant.setHome_category(jsonMerchant.getString("home_category"));
                merchant.setCod_enabled(jsonMerchant.getBoolean("cod_enabled"));
                merchant.setPickup_enabled(jsonMerchant.getBoolean("pickup_enabled"));
                merchant.setPg_enabled(jsonMerchant.getBoolean("pg_enabled"));
                merchant.setMerchantType(jsonMerchant.getInt("merchantType"));

                //Category
                org.json.JSONArray jsonCategories = jsonMerchant.getJSONArray("categories");
                String[] categories = new String[jsonCategories.length()];
                // Names keep server order; the matching ids are read from the separate
                // categoriesID array below.
                for (int j=0;j<jsonCategories.length();j++){
                    categories[j]=jsonCategories.getString(j);
                }
                merchant.setCategories(categories);

                //Category id
                org.json.JSONArray jsonCategoriesID = jsonMerchant.getJSONArray("categoriesID");
                int[] categoryIds = new int[jsonCategoriesID.length()];
                for (int j=0;j<jsonCategoriesID.length();j++){
                    categoryIds[j]=jsonCategoriesID.getInt(j);
                }

                merchant.setCategory_id(categoryIds);

                //Catdetails
                org.json.JSONArray jsonCatDetails = jsonMerchant.getJSONArray("catdetail");
                List<SubCategory> subCategoryList= new ArrayList<SubCategory>();

                for (int j=0;j<jsonCatDetails.length();j++){
                    org.json.JSONObject json_catDetail=jsonCatDetails.getJSONObject(j);
                    SubCategory subCategory= new SubCategory();
                    subCategory.setCategory_id(json_catDetail.getInt("cat_id"));
                    subCategory.setCategory(json_catDetail.getString("cat"));
                    subCategory.setSub_category(json_catDetail.getInt("subcat_id"));
                    subCategory.setSub_category_count(json_catDetail.getInt("count"));
                    // Index j equals the list's current size at this point, so each call appends
                    // and server order is kept.
                    subCategoryList.add(j, subCategory);
                }
                merchant.setSub_category_details(subCategoryList);
                // merchants starts empty and is filled once per instance, so inserting at i
                // appends in server order.
                merchants.add(i, merchant);
            }
        } catch (JSONException e) {
            status = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        ConnectivityManager connMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Only checks that an active network entry exists, not that the server answers; a server
        // failure later shows as a non-1 status and the error dialog.
        if (networkInfo != null) {
            // Clears shared product grid state before fresh merchant data is loaded.
            AppState.productGrids.clear();
            new FetchMerchantsTask().execute();
        }
        else
        {
            final Activity activity= this;
            new MaterialDialog.Builder(this)
                    .title("ERROR")
                    .content("Please check your Internet Connection...")
                    .positiveText("TRY AGAIN")
                    .negativeText("CANCEL")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            //Start this screen again to retry
                            Intent i = new Intent(activity, GetMerchantDetails.class);
                            // Retry launches a fresh instance of this screen, which repeats the
                            // connectivity check, and finishes this one so the old instance does
                            // not remain behind it.
                            startActivity(i);
                            finish();



                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                            //Go to the home screen
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            // Cancel opens the device home screen through the launcher's home
                            // intent.
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        }
                    })
                    .build()
                    .show();
        }
    }



    /**
     * Raw AsyncTask: doInBackground returns the status as a String, and onPostExecute runs on the
     * main thread, where it reads the merchants field filled in the background.
     */
    final class FetchMerchantsTask extends AsyncTask {

        /**
         * Exposed so the dialog listeners can finish the owning activity.
         */
        final GetMerchantDetails activity = GetMerchantDetails.this;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return String.valueOf(downloadMerchants("http://api.shophub.example:32780/shophub/api/merchant/mid/0"));
        }

        @Override
        protected void onPostExecute(Object mmerchants) {
            super.onPostExecute(mmerchants);
            // Any status other than 1 falls to the error dialog; for example, a 500 response
            // leaves status 0, so "0" fails this check.
            if ("1".equals((String)mmerchants)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Routing by count: for example, 3 merchants go to MultiMerchant with the whole
                // list as a JSON array, none shows the info dialog, and exactly 1 goes to
                // MainActivity.
                if (merchants.size() > 1) {
                    Intent i = new Intent(GetMerchantDetails.this, MultiMerchant.class);
                    i.putExtra("MyMerchant", gson.toJson(merchants));
                    startActivity(i);
                    finish();
                }
                else if (merchants.size() == 0){
                    // This activity stays open behind the dialog until Close is pressed, and the
                    // listener then finishes it.
                    new MaterialDialog.Builder(GetMerchantDetails.this)
                            .title("INFO")
                            .content("No Merchants Onboard Shop Hub")
                            .negativeText("Close")
                            .callback(new CloseInfoDialogListener(this))
                            .build()
                            .show();
                }
                else {
                    Intent i = new Intent(GetMerchantDetails.this, MainActivity.class);
                    // Only one merchant exists here, so index 0 is it, serialized as a single JSON
                    // object rather than an array.
                    i.putExtra("MyMerchant", gson.toJson(merchants.get(0)));
                    startActivity(i);
                    finish();
                }

            }
            else
            {
                new MaterialDialog.Builder(GetMerchantDetails.this)
                        .title("ERROR")
                        .content("Unable to communicate with Server at this point of time please try after sometime...")
                        .negativeText("Close")
                        .callback(new CloseErrorDialogListener(this))
                        .build()
                        .show();

            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
        }
    }

}
