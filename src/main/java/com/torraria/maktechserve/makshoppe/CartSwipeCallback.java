/*
 * Lets the user remove a cart row by swiping it left or right; dragging is turned off. A swipe
 * deletes the product from the cart database, drops the row from the adapter, recomputes
 * mainActivity.cartTotal over ProductCache.productList, and rewrites the count and amount labels.
 * When the list is empty afterwards, the cart view is taken down and an empty-cart dialog opens.
 * An exception at any step ends up in a single toast, and the steps after it do not run.
 */
package com.torraria.maktechserve.makshoppe;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.ProductCache;
import com.torraria.maktechserve.makshoppe.util.AppHelper;

import java.math.BigDecimal;

final class CartSwipeCallback extends ItemTouchHelper.SimpleCallback {

    CartAdapter adapter;
    TextView amountView;
    TextView itemCountView;
    CallGetCartItemImage parent;

    CartSwipeCallback(CallGetCartItemImage task, CartAdapter cartadapter, TextView textview, TextView textview1) {
        // 0 enables no drag direction; LEFT and RIGHT are the swipe directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        parent = task;
        adapter = cartadapter;
        itemCountView = textview;
        amountView = textview1;
    }

    public final boolean onMove(RecyclerView recyclerview, android.support.v7.widget.RecyclerView.ViewHolder viewholder, android.support.v7.widget.RecyclerView.ViewHolder viewholder1) {
        // Refuses every move; with no drag direction enabled, a move is not started anyway.
        return false;
    }

    public final void onSwiped(android.support.v7.widget.RecyclerView.ViewHolder viewholder, int i) {
        try {
            CartProductDbHelper cartproductdbhelper = new CartProductDbHelper(parent.mainActivity.getApplicationContext());
            // The row is looked up in productList by the holder's adapter position, which assumes
            // productList and the adapter rows share one order.
            ArraysClass arraysclass = ProductCache.productList.get(viewholder.getAdapterPosition());
            // The database row is keyed by product id and merchant id, and the id must parse as an
            // int.
            cartproductdbhelper.removeProduct(Integer.parseInt(arraysclass.getId()), arraysclass.getMerchant_id());
            int position = viewholder.getAdapterPosition();
            // The bounds check keeps a stale position from throwing in remove.
            if (position < adapter.items.size()) {
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.items.size());
            }
            adapter.notifyItemRemoved(viewholder.getAdapterPosition());
            // Redraws every remaining row after the removal.
            adapter.notifyDataSetChanged();
            MainActivity mainactivity = parent.mainActivity;
            // Reset before summing, so the total covers only the rows left; for example, rows of
            // 100 and 40.25 give 140.25.
            mainactivity.cartTotal = new BigDecimal("0.00");
            String s = "";
            for (int j = 0; j < ProductCache.productList.size(); j++) {
                ArraysClass arraysclass1 = ProductCache.productList.get(j);
                mainactivity.cartTotal = mainactivity.cartTotal.add(AppHelper.calculateOrderTotal(arraysclass1));
                s = ProductCache.productList.get(j).getCurrency();
            }

            itemCountView.setText(Html.fromHtml((new StringBuilder("Cart Items: <b>")).append(ProductCache.productList.size()).append("</b>").toString()));
            // setScale(2) leaves 140.25 as it is and pads 140.5 to 140.50.
            amountView.setText(Html.fromHtml((new StringBuilder("Cart Amount: <b>")).append(s).append(" ").append(parent.mainActivity.cartTotal.setScale(2)).append("</b>").toString()));
            // With no rows left, the cart view is removed the same way checkout removes it, and
            // the user is told the cart is empty.
            if(ProductCache.productList.size() == 0) {
                parent.mainActivity.layoutMain.removeView(parent.mainActivity.listView);
                parent.mainActivity.slidingTabs.setVisibility(View.VISIBLE);
                parent.mainActivity.viewPager.setCurrentItem(0);
                parent.mainActivity.cartShown = false;
                (new MaterialDialog.Builder(parent.mainActivity)).title("Cart").content("Your cart is Empty").negativeText("Close").callback(new MaterialDialog.ButtonCallback() {
                    public final void onNegative(MaterialDialog materialdialog) {
                        materialdialog.dismiss();
                    }
                }).build().show();
            }
        }
        catch(Exception exception) {
            // Any failure above, including a database error or a bad id, lands here with this
            // message.
            Toast.makeText(parent.mainActivity, "Server Error, Cart item not removed", Toast.LENGTH_SHORT).show();
        }
    }
}
