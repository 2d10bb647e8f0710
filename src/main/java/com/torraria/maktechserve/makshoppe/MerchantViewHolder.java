/*
 * Holds the five views of one merchant row, looked up once by id so MerchantAdapter can fill them
 * on each bind without searching the layout again.
 */
package com.torraria.maktechserve.makshoppe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MerchantViewHolder
extends RecyclerView.ViewHolder {
    TextView nameView;
    ImageView logoView;
    TextView locationView;
    TextView subtitleView;
    TextView ratingView;

    public MerchantViewHolder(View view) {
        super(view);
        this.nameView = view.findViewById(R.id.merchant_name);
        this.subtitleView = view.findViewById(R.id.merchant_subtitle);
        this.logoView = view.findViewById(R.id.merchant_logo);
        this.locationView = view.findViewById(R.id.merchant_location);
        this.ratingView = view.findViewById(R.id.merchant_rating);
    }
}
