/*
 * Binds a list of Merchant records to merchant rows, loading each logo through Glide from the
 * address AppHelper.toApiHost builds and putting name, tag, location and rating into a
 * MerchantViewHolder.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torraria.maktechserve.makshoppe.model.Merchant;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.util.ArrayList;

public final class MerchantAdapter
extends RecyclerView.Adapter {
    ArrayList<Merchant> merchants;
    Context context;

    public MerchantAdapter(Context context, ArrayList<Merchant> arrayList) {
        this.context = context;
        this.merchants = arrayList;
    }

    /**
     * A null list is shown as no rows.
     */
    public final int getItemCount() {
        if (this.merchants == null) {
            return 0;
        }
        return this.merchants.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        MerchantViewHolder merchantViewHolder = (MerchantViewHolder)viewHolder;
        Merchant merchant = this.merchants.get(n);
        String string = AppHelper.toApiHost(merchant.getImage_url());
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized logo on disk, so binding
        // the row again need not refetch it.
        Glide.with(this.context).load(string).diskCacheStrategy(DiskCacheStrategy.ALL).into(merchantViewHolder.logoView);
        merchantViewHolder.nameView.setText(merchant.getDisplayname());
        merchantViewHolder.subtitleView.setText(merchant.getTag());
        merchantViewHolder.locationView.setText(merchant.getLocation());
        // A rating of exactly "0" is shown blank; the early return keeps the later setText from
        // writing it back.
        if (merchant.getRating().equals("0")) {
            merchantViewHolder.ratingView.setText("");
            return;
        }
        merchantViewHolder.ratingView.setText(merchant.getRating());
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        // With a null parent the row root's own layout width and height attributes are not
        // applied; the view type is ignored since every row uses one layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.merchant_list, null);
        return new MerchantViewHolder(view);
    }

}
