/*
 * Turns each Order in the held list into one order_list_item row, filling the holder's text views
 * with labelled reference, date, amount, item count, merchant and customer values. The list is
 * kept by reference, not copied, so later changes show once the adapter is notified.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torraria.maktechserve.makshoppe.model.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** Binds the orders an order search found. */
public final class OrderListAdapter extends RecyclerView.Adapter<OrderViewHolder> {
    Context context;
    ArrayList<Order> orders;

    public OrderListAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order order = orders.get(position);
        holder.referenceNoView.setText("Ref.No: " + order.referenceNo);
        // A null orderDate shows an empty label instead of reaching format; otherwise the date
        // prints as two-digit day, short month name and four-digit year.
        holder.orderDateView.setText(order.orderDate == null ? "" : new SimpleDateFormat("dd-MMM-yyyy").format(order.orderDate));
        holder.billedAmountView.setText(order.baseCurrency + " " + order.billedAmount);
        holder.itemsCountView.setText("Items: " + order.itemCount);
        holder.merchantNameView.setText(order.merchantName);
        holder.customerMobileView.setText(order.customerId);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
