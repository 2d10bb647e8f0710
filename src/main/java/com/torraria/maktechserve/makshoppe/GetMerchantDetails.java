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

    ArrayList<Merchant> merchants = new ArrayList<>();
    Integer status=0;
    private int downloadMerchants(String mUrl){

        try {
            URL url = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");

            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //Read server response
                InputStream inputStream = connection.getInputStream();
                String jsonString = AppHelper.readStream(inputStream);
                parseMerchants(jsonString);
                status = 1;
            }
            else
                status = 0;
            connection.disconnect();
        }
        catch (IOException e){
            status=2;
        }
        return status;
    }
    private void parseMerchants(String jsonString) {

        try {
            org.json.a_2 merchantArrayObject = new org.json.a_2(jsonString);
            Log.d("test", "Merchant list - " + jsonString);
            for (int i = 0; i < merchantArrayObject.a.size(); i++) {
                org.json.b jsonMerchant = merchantArrayObject.d(i);

                Merchant merchant = new Merchant();
                merchant.setMid(jsonMerchant.d("mid"));
                merchant.setDisplayname(jsonMerchant.f("displayName"));
                merchant.setLegalname(jsonMerchant.f("legalname"));
                merchant.setEmail(jsonMerchant.f("email"));
                merchant.setCurrency(jsonMerchant.f("currency"));
                merchant.setImage_url(jsonMerchant.f("image_url"));
                merchant.setTag(jsonMerchant.f("tag"));
                merchant.setLocation(jsonMerchant.f("location"));
                merchant.setRating(jsonMerchant.f("rating"));

                merchant.setBase_currency(jsonMerchant.f("currency"));
                merchant.setHome_category(jsonMerchant.f("home_category"));
                merchant.setCod_enabled(jsonMerchant.b("cod_enabled"));
                merchant.setPickup_enabled(jsonMerchant.b("pickup_enabled"));
                merchant.setPg_enabled(jsonMerchant.b("pg_enabled"));
                merchant.setMerchantType(jsonMerchant.d("merchantType"));

                //Category
                org.json.a_2 jsonCategories = jsonMerchant.e("categories");
                String[] categories = new String[jsonCategories.a.size()];
                for (int j=0;j<jsonCategories.a.size();j++){
                    categories[j]=jsonCategories.b(j);
                }
                merchant.setCategories(categories);

                //Category id
                org.json.a_2 jsonCategoriesID = jsonMerchant.e("categoriesID");
                int[] categoryIds = new int[jsonCategoriesID.a.size()];
                for (int j=0;j<jsonCategoriesID.a.size();j++){
                    categoryIds[j]=jsonCategoriesID.a(j);
                }

                merchant.setCategory_id(categoryIds);

                //Catdetails
                org.json.a_2 jsonCatDetails = jsonMerchant.e("catdetail");
                List<SubCategory> subCategoryList= new ArrayList<SubCategory>();

                for (int j=0;j<jsonCatDetails.a.size();j++){
                    org.json.b json_catDetail=jsonCatDetails.d(j);
                    SubCategory subCategory= new SubCategory();
                    subCategory.setCategory_id(json_catDetail.d("cat_id"));
                    subCategory.setCategory(json_catDetail.f("cat"));
                    subCategory.setSub_category(json_catDetail.d("subcat_id"));
                    subCategory.setSub_category_count(json_catDetail.d("count"));
                    subCategoryList.add(j, subCategory);
                }
                merchant.setSub_category_details(subCategoryList);
                merchants.add(i, merchant);
            }
        } catch (JSONException e) {
            // do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        ConnectivityManager connMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            AppState.cartItems.clear();
            new FetchMerchantsTask().execute();
        }
        else
        {
            final Activity activity= this;
            new MaterialDialog.Builder(this)
                    .a("ERROR")
                    .b("Please check your Internet Connection...")
                    .c("TRY AGAIN")
                    .d("CANCEL")
                    .a(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void a(MaterialDialog dialog) {
                            dialog.dismiss();
                            //Start this screen again to retry
                            Intent i = new Intent(activity, GetMerchantDetails.class);
                            startActivity(i);



                        }

                        @Override
                        public void b(MaterialDialog dialog) {
                            dialog.dismiss();
                            //Go to the home screen
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        }
                    })
                    .b()
                    .d()
                    .show();
        }
    }



    final class FetchMerchantsTask extends AsyncTask {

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
            if ("1".equals((String)mmerchants)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                if (merchants.size() > 0) {
                    Intent i = new Intent(GetMerchantDetails.this, MultiMerchant.class);
                    i.putExtra("MyMerchant", gson.toJson(merchants));
                    startActivity(i);
                    finish();
                }
                else if (merchants.size() == 0){
                    new MaterialDialog.Builder(GetMerchantDetails.this)
                            .a("INFO")
                            .b("No Merchants Onboard Shop Hub")
                            .d("Close")
                            .a(new CloseInfoDialogListener(this))
                            .b()
                            .d()
                            .show();
                }
                else {
                    Intent i = new Intent(GetMerchantDetails.this, MainActivity.class);
                    i.putExtra("MyMerchant", gson.toJson(merchants.get(0)));
                    startActivity(i);
                    finish();
                }

            }
            else
            {
                new MaterialDialog.Builder(GetMerchantDetails.this)
                        .a("ERROR")
                        .b("Unable to communicate with Server at this point of time please try after sometime...")
                        .d("Close")
                        .a(new CloseErrorDialogListener(this))
                        .b()
                        .d()
                        .show();

            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
        }
    }

}
