/*
 * Shows the home merchant list. onCreate reads a starting list from the activity's MyMerchant
 * extra as Gson JSON. onCreateView first rewrites the stored mobile number when the MobChange
 * resource maps it, then builds the list with a MerchantAdapter and a tap handler that opens
 * MainActivity for the chosen merchant. onResume ties pull-to-refresh to MerchantLoadTask, which
 * calls fetchMerchants off the main thread; merchants is replaced only after a complete parse, and
 * the task sets a new adapter when the result is 1.
 */
package com.torraria.maktechserve.makshoppe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torraria.maktechserve.makshoppe.model.Merchant;
import com.torraria.maktechserve.makshoppe.model.SubCategory;
import com.torraria.maktechserve.makshoppe.util.AppHelper;
import com.torraria.maktechserve.makshoppe.util.AppState;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class MerchantsFragment
extends Fragment {
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    /**
     * Result of the last fetch: 1 loaded and parsed, 0 non-200 status or unreadable JSON, 2
     * network error.
     */
    int loadState = 0;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced as a whole, never changed in place, so an adapter built on the old list keeps
     * showing it until a new adapter is set.
     */
    ArrayList<Merchant> merchants;
    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;

    /**
     * Blocking GET meant for a background thread; returns the new loadState. It sets 1 before
     * parsing so parseMerchants can lower it to 0, which is why a 200 with a malformed body still
     * returns 0.
     */
    final int fetchMerchants(String string) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(string).openConnection();
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200) {
                String string2 = AppHelper.readStream(httpURLConnection.getInputStream());
                this.loadState = 1;
                parseMerchants(string2);
            } else {
                this.loadState = 0;
            }
        } catch (IOException e) {
            // Timeouts after 15 s connecting or 10 s between reads also end here.
            this.loadState = 2;
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return this.loadState;
    }

    /**
     * Builds one Merchant per element. A missing key or wrong type throws JSONException, which
     * leaves this.merchants as it was and sets loadState to 0.
     */
    private void parseMerchants(String string) {
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(string);
            // Filled apart from the list on screen, and shown only when every merchant was read
            ArrayList<Merchant> merchants = new ArrayList<>();
            int n = 0;
            while (n < jsonArray.length()) {
                org.json.JSONObject jsonObject = jsonArray.getJSONObject(n);
                Merchant merchant = new Merchant();
                merchant.setMid(jsonObject.getInt("mid"));
                merchant.setDisplayname(jsonObject.getString("displayName"));
                merchant.setLegalname(jsonObject.getString("legalname"));
                merchant.setEmail(jsonObject.getString("email"));
                merchant.setCurrency(jsonObject.getString("currency"));
                merchant.setImage_url(jsonObject.getString("image_url"));
                merchant.setTag(jsonObject.getString("tag"));
                merchant.setLocation(jsonObject.getString("location"));
                merchant.setRating(jsonObject.getString("rating"));
                // Base currency is read from the same currency key as currency.
                merchant.setBase_currency(jsonObject.getString("currency"));
                merchant.setHome_category(jsonObject.getString("home_category"));
                merchant.setCod_enabled(jsonObject.getBoolean("cod_enabled"));
                merchant.setPickup_enabled(jsonObject.getBoolean("pickup_enabled"));
                merchant.setPg_enabled(jsonObject.getBoolean("pg_enabled"));
                merchant.setMerchantType(jsonObject.getInt("merchantType"));
                org.json.JSONArray jsonArray2 = jsonObject.getJSONArray("categories");
                // categories and categoriesID are each copied into an array of that JSON array's
                // length.
                String[] categories = new String[jsonArray2.length()];
                int n2 = 0;
                while (n2 < jsonArray2.length()) {
                    categories[n2] = jsonArray2.getString(n2);
                    ++n2;
                }
                merchant.setCategories(categories);
                jsonArray2 = jsonObject.getJSONArray("categoriesID");
                int[] catID = new int[jsonArray2.length()];
                int n3 = 0;
                while (n3 < jsonArray2.length()) {
                    catID[n3] = jsonArray2.getInt(n3);
                    ++n3;
                }
                merchant.setCategory_id(catID);
                jsonArray2 = jsonObject.getJSONArray("catdetail");
                List<SubCategory> subCategories = new ArrayList<>();
                int n4 = 0;
                while (n4 < jsonArray2.length()) {
                    org.json.JSONObject jsonObject2 = jsonArray2.getJSONObject(n4);
                    SubCategory subCategory = new SubCategory();
                    subCategory.setCategory_id(jsonObject2.getInt("cat_id"));
                    subCategory.setCategory(jsonObject2.getString("cat"));
                    subCategory.setSub_category(jsonObject2.getInt("subcat_id"));
                    subCategory.setSub_category_count(jsonObject2.getInt("count"));
                    // Each catdetail entry becomes a SubCategory with its category id, name,
                    // subcategory id and item count.
                    subCategories.add(n4, subCategory);
                    ++n4;
                }
                merchant.setSub_category_details(subCategories);
                merchants.add(n, merchant);
                ++n;
            }
            this.merchants = merchants;
            return;
        } catch (JSONException e) {
            this.loadState = 0;
        }
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lifts every StrictMode thread restriction for the calling thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Clears the shared product grid list each time the fragment is created; onCreateView
        // clears it again.
        AppState.productGrids.clear();
        String string = this.getActivity().getIntent().getStringExtra("MyMerchant");
        Type type = new TypeToken<ArrayList<Merchant>>(){
        }.getType();
        // The TypeToken carries the generic type so Gson builds an ArrayList<Merchant>; when the
        // extra is absent Gson returns null and the adapter shows no rows.
        this.merchants = new Gson().fromJson(string, type);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With no stored number the lookup uses "0", which only matches an entry whose first field
        // is 0.
        String string = this.getActivity().getSharedPreferences("SMS", 0).getString("mobile", "0");
        String[] stringArray = this.getActivity().getResources().getStringArray(R.array.MobChange);
        int n = 0;
        // Replace the stored mobile number when MobChange maps it to a new one
        String mobile = "X";
        // Each MobChange entry reads old,new and the first entry whose trimmed old part equals the
        // trimmed stored number wins: with entries a,b and c,d and stored c, mobile becomes d. The
        // new part is used untrimmed, and a matching entry must contain a comma.
        while (n < stringArray.length) {
            String[] pair = stringArray[n].split(",");
            if (pair[0].trim().equals(string.trim())) {
                mobile = pair[1];
                break;
            }
            ++n;
        }
        // "X" marks no match; only a match rewrites the stored number, and apply() saves it in the
        // background.
        if (!mobile.equals("X")) {
            SharedPreferences.Editor editor = this.getActivity().getSharedPreferences("SMS", 0).edit();
            editor.putString("mobile", mobile);
            editor.apply();
        }
        AppState.productGrids.clear();
        View view = layoutInflater.inflate(R.layout.home, viewGroup, false);
        this.refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.recyclerView = view.findViewById(R.id.my_recycler_view);
        // Fixed size tells the RecyclerView that its own size does not change with the adapter's
        // contents.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new MerchantAdapter(this.getContext(), this.merchants);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnItemTouchListener(new ItemClickTouchListener(this.getContext(), new ItemClickTouchListener.OnItemClickListener(){

            @Override
            public final void onItemClick(int n) {
                MerchantsFragment.this.progressDialog = new ProgressDialog(MerchantsFragment.this.getContext());
                MerchantsFragment.this.progressDialog.setIndeterminate(false);
                MerchantsFragment.this.progressDialog.setMessage("Retrieving merchants...please wait");
                MerchantsFragment.this.progressDialog.setCanceledOnTouchOutside(false);
                MerchantsFragment.this.progressDialog.show();
                // Opens MainActivity with the tapped merchant as one JSON object under MyMerchant;
                // CLEAR_TOP removes activities above an existing MainActivity in the task.
                Intent intent = new Intent(MerchantsFragment.this.getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MyMerchant", new Gson().toJson(MerchantsFragment.this.merchants.get(n)));
                MerchantsFragment.this.startActivity(intent);
                // startActivity returns before the new screen appears, so the dialog closes right
                // after it is shown.
                MerchantsFragment.this.progressDialog.dismiss();
            }
        }));
        return view;
    }

    public final void onPause() {
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
        // Needs refreshLayout from onCreateView; each resume sets a new listener in place of the
        // last one.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public final void onRefresh() {
                // MerchantLoadTask ignores these parameters; each swipe starts a separate task.
                new MerchantLoadTask(MerchantsFragment.this).execute(new Void[]{null, null, null});
            }
        });
    }

}
