/*
 * Holds the image and text views of one product row, looked up once, so an adapter can fill them
 * on each bind without searching the layout again.
 */
package com.torraria.maktechserve.makshoppe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <code>ProductViewHolder</code> class hold the reference to the widgets in Product Layout
 */

public final class ProductViewHolder extends RecyclerView.ViewHolder {
    ImageView productLogo;
    TextView productName;
    TextView productDesc;
    TextView productAmount;
    TextView productDiscAmount;
    TextView merchantName; public ProductViewHolder(View itemView) {
        super(itemView);
        // Each lookup assumes the row layout has that id with the matching widget type; a missing
        // id leaves the field null.
        productName = (TextView) itemView.findViewById(R.id.product_name);
        productDesc = (TextView) itemView.findViewById(R.id.product_desc);
        productAmount = (TextView) itemView.findViewById(R.id.product_amount);
        productDiscAmount = (TextView) itemView.findViewById(R.id.product_discamount);
        merchantName = (TextView) itemView.findViewById(R.id.merchant_name);
        productLogo = (ImageView) itemView.findViewById(R.id.product_logo);
    }
}
