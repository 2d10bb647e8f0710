/*
 * Holds the six text views of one order row, looked up once by id so an adapter can fill reference
 * number, date, billed amount, item count, merchant name and customer mobile on each bind.
 */
package com.torraria.maktechserve.makshoppe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class OrderViewHolder
extends RecyclerView.ViewHolder {
    TextView orderDateView;
    TextView billedAmountView;
    TextView referenceNoView;
    TextView itemsCountView;
    TextView merchantNameView;
    TextView customerMobileView;

    public OrderViewHolder(View view) {
        super(view);
        this.referenceNoView = view.findViewById(R.id.reference_no);
        this.orderDateView = view.findViewById(R.id.order_date);
        this.billedAmountView = view.findViewById(R.id.billed_amt);
        this.itemsCountView = view.findViewById(R.id.no_items_billed);
        this.merchantNameView = view.findViewById(R.id.merchant_name);
        this.customerMobileView = view.findViewById(R.id.cust_mobno);
    }
}
