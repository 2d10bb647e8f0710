/*
 * Holds the views of one cart row, looked up once when the row is inflated so that CartAdapter can
 * refill them on each bind without searching again.
 */
package com.torraria.maktechserve.makshoppe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class CartViewHolder extends RecyclerView.ViewHolder
{
    TextView nameView;
    TextView amountView;
    TextView discountView;
    TextView quantityView;
    TextView shippingView;
    TextView billingView;
    ImageView logoView;
    CheckBox checkBox;

    /**
     * Each id must exist in the cartitem_list layout with the cast type; findViewById gives null
     * for an id that is not found.
     */
    public CartViewHolder(View itemView)
    {
        super(itemView);
        nameView = (TextView)itemView.findViewById(R.id.product_name);
        amountView = (TextView)itemView.findViewById(R.id.product_amount);
        discountView = (TextView)itemView.findViewById(R.id.product_discamount);
        quantityView = (TextView)itemView.findViewById(R.id.product_quantity);
        shippingView = (TextView)itemView.findViewById(R.id.product_shipchrgs);
        billingView = (TextView)itemView.findViewById(R.id.product_billamt);
        logoView = (ImageView)itemView.findViewById(R.id.product_logo);
        checkBox = (CheckBox)itemView.findViewById(R.id.prodcheckbox);
    }
}
