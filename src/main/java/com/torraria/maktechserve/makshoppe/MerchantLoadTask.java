/*
 * Reloads the merchants off the main thread through MerchantsFragment.fetchMerchants, then on the
 * main thread installs a new adapter only when the result is 1, and stops the refresh spinner in
 * every case.
 */
package com.torraria.maktechserve.makshoppe;

import android.os.AsyncTask;

final class MerchantLoadTask
extends AsyncTask {
    final MerchantsFragment fragment;

    MerchantLoadTask(MerchantsFragment merchantsFragment) {
        this.fragment = merchantsFragment;
    }

    protected final Object doInBackground(Object[] params) {
        int n = this.fragment.fetchMerchants("http://api.shop.example:32780/store/api/merchant/mid/0");
        // The status is passed on as text, so a successful load arrives as "1".
        return String.valueOf(n);
    }

    protected final void onPostExecute(Object object) {
        if (((String)object).equals("1")) {
            this.fragment.adapter = new MerchantAdapter(this.fragment.getContext(), this.fragment.merchants);
            this.fragment.recyclerView.setAdapter(this.fragment.adapter);
        }
        this.fragment.refreshLayout.setRefreshing(false);
    }
}
