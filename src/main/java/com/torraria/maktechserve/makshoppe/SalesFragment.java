/*
 * Shows a horizontally scrolling strip of sales fetched once from the store's sales endpoint, or a
 * no-sale layout when there is nothing to show. onCreate starts a background GET that fills sales
 * and sets loadState, then detaches and reattaches the fragment so onCreateView rebuilds the page
 * for the new state. With two or more sales a Handler moves the strip every five seconds until
 * onDestroyView clears it. Once sales are loaded, onResume sets the static SaleListAdapter
 * listener that opens a tapped sale's link.
 */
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

import com.torraria.maktechserve.makshoppe.model.AddressPair;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

public final class SalesFragment extends Fragment {
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    /**
     * Number of sales when the view was last built; the auto-scroll wraps at this value.
     */
    int saleCount;
    /**
     * Position the next auto-scroll tick goes to; survives rebuilds of the view.
     */
    int currentPosition = 0;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Filled on the background thread by parseSales, then handed to SaleListAdapter when the view
     * is built.
     */
    ArrayList<AddressPair> sales = new ArrayList<>();
    // 0: nothing to show, 1: sales loaded, 2: request failed
    int loadState = 0;
    // Runs the auto-scroll; cleared with the view it scrolls
    final Handler handler = new Handler();

    /**
     * Appends an AddressPair per array element from sale_image and sale_link. Any JSONException,
     * such as a missing key, empties the list, so callers get every sale or none.
     */
    private void parseSales(String string) {
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(string);
            int n = 0;
            while (n < jsonArray.length()) {
                org.json.JSONObject jsonObject = jsonArray.getJSONObject(n);
                AddressPair addressPair = new AddressPair();
                addressPair.imageUrl = jsonObject.getString("sale_image");
                addressPair.link = jsonObject.getString("sale_link");
                // Index n equals the current size because the list starts empty and this runs
                // once, from onCreate.
                sales.add(n, addressPair);
                ++n;
            }
            return;
        } catch (JSONException e) {
            sales.clear();
        }
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lifts every StrictMode thread restriction for the calling thread.
        StrictMode.ThreadPolicy.Builder threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll();
        StrictMode.setThreadPolicy(threadPolicy.build());
        // The sales load off the main thread; the page is built again once they are in
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL("http://api.shop.example:32780/store/api/sale/all").openConnection();
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    // Any status other than 200 leaves nothing to show.
                    if (httpURLConnection.getResponseCode() == 200) {
                        String string = AppHelper.readStream(httpURLConnection.getInputStream());
                        parseSales(string);
                        // A response that yields no sales, parse failure included, counts as
                        // nothing to show rather than as a failure.
                        loadState = sales.size() > 0 ? 1 : 0;
                    } else {
                        loadState = 0;
                    }
                } catch (IOException e) {
                    // Network and stream errors, including the 15 s connect and 10 s read
                    // timeouts, mark the load as failed.
                    loadState = 2;
                } finally {
                    // Runs on success and failure alike so the connection is released.
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // Skipped once the fragment is no longer added; commitAllowingStateLoss lets the
                // rebuild commit after the activity's state was saved.
                if (isAdded()) {
                    getFragmentManager().beginTransaction().detach(SalesFragment.this).attach(SalesFragment.this).commitAllowingStateLoss();
                }
            }
        }.execute();
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view;
        // Only state 1 gets the list; 0 and 2 both show the no-sale layout.
        if (this.loadState == 1) {
            view = layoutInflater.inflate(R.layout.sale, viewGroup, false);
            this.recyclerView = view.findViewById(R.id.sale_recycler_view);
            this.recyclerView.setHasFixedSize(false);
            // Orientation 0 lays the sales out horizontally.
            this.layoutManager = new LinearLayoutManager(this.getActivity(), 0, false);
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new SaleListAdapter(this.sales);
            this.recyclerView.setAdapter(this.adapter);
            this.saleCount = this.sales.size();
            // A single sale stays put, so no timer is posted.
            if (this.saleCount > 1) {
                // Auto-scroll through the sales every five seconds
                handler.postDelayed(new Runnable(){

                    public final void run() {
                        // Wraps before scrolling: with two sales the ticks go to 0, then 1, then
                        // currentPosition reaches 2, is reset, and the next tick goes to 0.
                        if (SalesFragment.this.currentPosition == SalesFragment.this.saleCount) {
                            SalesFragment.this.currentPosition = 0;
                        }
                        SalesFragment.this.recyclerView.scrollToPosition(SalesFragment.this.currentPosition++);
                        // Reposts itself every 5000 ms until onDestroyView removes it.
                        handler.postDelayed(this, 5000);
                    }
                }, 5000);
            }
            return view;
        } else {
            view = layoutInflater.inflate(R.layout.no_sale, viewGroup, false);
        }
        return view;
    }

    public final void onResume() {
        super.onResume();
        // The listener indexes sales with the tapped position, so it is only set once sales are
        // loaded.
        if (this.loadState == 1) {
            // The field is static, so the SalesFragment that resumed last with sales handles
            // clicks for every SaleListAdapter.
            SaleListAdapter.listener = new SaleListAdapter.OnItemClickListener(){

                @Override
                public final void onItemClick(int n) {
                    // A sale with an empty link ignores taps.
                    if (SalesFragment.this.sales.get(n).link.length() <= 0) return;
                    Uri uri = Uri.parse(SalesFragment.this.sales.get(n).link);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    SalesFragment.this.startActivity(intent);
                }
            };
        }
    }

    public final void onDestroyView() {
        // Drops pending scroll ticks with the view so none touches the old RecyclerView; a rebuild
        // starts a fresh loop.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
