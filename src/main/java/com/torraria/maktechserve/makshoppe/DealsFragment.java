/*
 * Shows a horizontally scrolling strip of deals fetched once from the store's deals endpoint, or a
 * no-deals layout when there is nothing to show. onCreate starts a background GET, parses the JSON
 * array into deals and sums up the outcome in loadState. When the request ends, the fragment is
 * detached and reattached so that onCreateView runs again and picks its layout from loadState.
 * With more than one deal, a Handler steps the list forward every five seconds until onDestroyView
 * removes its callbacks. onResume installs a click listener, held in a static DealsAdapter field,
 * that opens the tapped deal's link.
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

import com.torraria.maktechserve.makshoppe.model.LabelDetail;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

public final class DealsFragment extends Fragment {
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    /**
     * Number of deals when the view was last built; the auto-scroll wraps when it reaches this
     * value.
     */
    int dealCount;
    /**
     * Position the next auto-scroll tick moves to; kept across rebuilds of the view.
     */
    int currentPosition = 0;
    RecyclerView.LayoutManager layoutManager;
    // 0: nothing to show, 1: deals loaded, 2: request failed
    int loadState = 0;
    /**
     * Filled by parseDeals on the background thread and passed to DealsAdapter when the view is
     * built.
     */
    ArrayList<LabelDetail> deals = new ArrayList<>();
    // Runs the auto-scroll; cleared with the view it scrolls
    final Handler handler = new Handler();

    /**
     * Appends one LabelDetail per array element from deal_image and deal_link. A missing key or
     * text that is not a JSON array throws JSONException and empties the whole list, so callers
     * see every deal or none.
     */
    private void parseDeals(String string) {
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(string);
            int n = 0;
            while (n < jsonArray.length()) {
                org.json.JSONObject jsonObject = jsonArray.getJSONObject(n);
                LabelDetail labelDetail = new LabelDetail();
                labelDetail.imageUrl = jsonObject.getString("deal_image");
                labelDetail.link = jsonObject.getString("deal_link");
                // Inserting at n is the same as appending, because the list starts empty and this
                // is called once, from onCreate.
                deals.add(n, labelDetail);
                ++n;
            }
            return;
        } catch (JSONException e) {
            deals.clear();
        }
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lifts every StrictMode thread restriction for the calling thread.
        StrictMode.ThreadPolicy.Builder threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll();
        StrictMode.setThreadPolicy(threadPolicy.build());
        // The deals load off the main thread; the page is built again once they are in
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL("http://api.shop.example:32780/store/api/deals/all").openConnection();
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    // Only a 200 response is read; any other status leaves nothing to show.
                    if (httpURLConnection.getResponseCode() == 200) {
                        String string = AppHelper.readStream(httpURLConnection.getInputStream());
                        parseDeals(string);
                        // A readable response that yields no deals, including one that failed to
                        // parse, counts as nothing to show rather than as a failure.
                        loadState = deals.size() > 0 ? 1 : 0;
                    } else {
                        loadState = 0;
                    }
                } catch (IOException e) {
                    // Network and stream errors, including the 15 s connect and 10 s read
                    // timeouts, mark the load as failed.
                    loadState = 2;
                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // The rebuild is skipped if the fragment is no longer added;
                // commitAllowingStateLoss lets it go through even after the activity's state was
                // saved.
                if (isAdded()) {
                    getFragmentManager().beginTransaction().detach(DealsFragment.this).attach(DealsFragment.this).commitAllowingStateLoss();
                }
            }
        }.execute();
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view ;
        // Only a load with at least one deal gets the list; states 0 and 2 both get the no-deals
        // layout.
        if (this.loadState == 1) {
            view = layoutInflater.inflate(R.layout.deals, viewGroup, false);
            this.recyclerView = view.findViewById(R.id.deal_recycler_view);
            this.recyclerView.setHasFixedSize(false);
            // Orientation 0 is horizontal, so the deals sit side by side.
            this.layoutManager = new LinearLayoutManager(this.getActivity(), 0, false);
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new DealsAdapter(this.deals);
            this.recyclerView.setAdapter(this.adapter);
            this.dealCount = this.deals.size();
            if (this.dealCount > 1) {
                // Auto-scroll through the deals every five seconds
                handler.postDelayed(new Runnable(){

                    public final void run() {
                        // Wraps before scrolling: with three deals the ticks go to 0, 1 and 2,
                        // then currentPosition reaches 3, is reset, and the next tick goes to 0
                        // again.
                        if (DealsFragment.this.currentPosition == DealsFragment.this.dealCount) {
                            DealsFragment.this.currentPosition = 0;
                        }
                        DealsFragment.this.recyclerView.scrollToPosition(DealsFragment.this.currentPosition++);
                        // Reposts itself, so the loop keeps running until onDestroyView clears the
                        // handler.
                        handler.postDelayed(this, 5000);
                    }
                }, 5000);
            }
            return view;
        } else {
            view = layoutInflater.inflate(R.layout.no_deals, viewGroup, false);
        }
        return view;
    }

    public final void onResume() {
        super.onResume();
        // Set only once deals are loaded, because the listener indexes deals with the tapped
        // position.
        if (this.loadState == 1) {
            // The field is static, so the fragment that resumed last with deals handles clicks for
            // every DealsAdapter.
            DealsAdapter.listener = new DealsAdapter.OnDealClickListener(){

                @Override
                public final void onItemClick(int n) {
                    // A deal with an empty link does nothing when tapped.
                    if (DealsFragment.this.deals.get(n).link.length() <= 0) return;
                    Uri uri = Uri.parse(DealsFragment.this.deals.get(n).link);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    DealsFragment.this.startActivity(intent);
                }
            };
        }
    }

    public final void onDestroyView() {
        // Drops pending scroll ticks together with the view, so none reaches the old RecyclerView;
        // a rebuild posts a fresh loop.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

}
