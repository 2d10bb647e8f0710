package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

import com.torraria.maktechserve.makshoppe.model.NameValue;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

public final class CouponsFragment extends Fragment {

    RecyclerView.LayoutManager layoutManager;       // Layout manager - for image adapter
    RecyclerView.Adapter adapter;                   // Adapter for displaying coupon images
    ArrayList<NameValue> coupons = new ArrayList<>();   // Images
    RecyclerView couponsRecyclerView;               // RecyclerView object for showing coupons
    int couponCount;                                // Coupon count
    int scrollPosition = 0;                         // Keep track of left scroll - for auto scroll
    int couponState = 0;                            // Which view to show? No coupons (0), in case of failure (2), or list of coupons (1)
    final Handler handler = new Handler();          // Runs the auto-scroll; cleared with the view it scrolls

    private void parseCoupons(String result) {
        try {
            org.json.JSONObject object;
            org.json.JSONArray jsonCoupons = new org.json.JSONArray(result); // Parse response

            // Store all coupons in a pool
            int size = jsonCoupons.length();
            for (int i = 0; i < size; i++) {

                // Read coupon data
                object = jsonCoupons.getJSONObject(i);
                NameValue coupon = new NameValue();
                coupon.imageUrl = object.getString("coupons_image");
                coupon.link = object.getString("coupons_link");

                // Add coupon
                coupons.add(i, coupon);
            }
        }

        // Handle error: a partly read answer shows no coupons
        catch(JSONException e) {
            coupons.clear();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Get coupons from server, off the main thread; the page is built again once they are in
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection con = null;
                try
                {
                    URL url = new URL("http://api.shop.example:32780/shop/api/coupons/all");
                    con = (HttpURLConnection) url.openConnection();
                    con.setReadTimeout(10000);
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("GET");
                    con.setDoInput(true);
                    con.connect();

                    if (con.getResponseCode() == 200)
                    {
                        //Getstream and parse coupons
                        InputStream is = con.getInputStream();
                        parseCoupons(AppHelper.readStream(is));

                        if (coupons.size() > 0)
                            couponState = 1;
                        else couponState = 0;
                    }
                    else couponState = 0;
                }

                // Handle exceptions
                catch(IOException e)
                {
                    // Mark the request as failed
                    couponState = 2;
                }
                finally
                {
                    if (con != null) con.disconnect();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (isAdded()) {
                    getFragmentManager().beginTransaction().detach(CouponsFragment.this).attach(CouponsFragment.this).commitAllowingStateLoss();
                }
            }
        }.execute();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Initialize
        View rootView;

        if (couponState == 1) {
            // Display coupons
            rootView = inflater.inflate(R.layout.coupons, container, false);

            // Initialize recyclerview
            couponsRecyclerView = (RecyclerView) rootView.findViewById(R.id.coupons_recycler_view);
            couponsRecyclerView.setHasFixedSize(false); // Size of RecyclerView may change
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            couponsRecyclerView.setLayoutManager(layoutManager);

            // Specify an adapter, which will show the list of coupon images
            adapter = new CouponAdapter(coupons);
            couponsRecyclerView.setAdapter(adapter);

            // Handle scrolling
            couponCount = coupons.size();
            if (couponCount > 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollPosition == couponCount) scrollPosition = 0;
                        couponsRecyclerView.scrollToPosition(scrollPosition++);
                        handler.postDelayed(this, 5000);
                    }
                }, 5000);
            }
        }
        else {
            // Show message
            rootView = inflater.inflate(R.layout.no_coupons, container, false);
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (couponState == 1) {
            CouponAdapter.clickListener = new CouponAdapter.OnCouponClickListener() {
                @Override
                public void onCouponClick(int position) {
                    if (coupons.get(position).link.length() > 0) {
                        Uri webpage = Uri.parse(coupons.get(position).link);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(myIntent);
                    }
                }
            };
        }
    }

    @Override
    public final void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
