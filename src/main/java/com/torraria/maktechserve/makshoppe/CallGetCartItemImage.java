/*
 * Reads the current merchant's rows from the local cart database on a worker thread, puts them in
 * ProductCache.productList, and then either builds the cart view inside MainActivity's layoutMain
 * or opens an empty-cart dialog. onPreExecute runs first on the main thread and removes any open
 * product detail, search or order view, so the cart view is added to a cleared layout.
 * doInBackground hands back "1" when the list has rows and "0" otherwise, and onPostExecute
 * branches on that string. The cart view attaches CartSwipeCallback for removal and
 * CartCheckoutClickListener for checkout, and both reach the activity through this task.
 */
package com.torraria.maktechserve.makshoppe;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.ProductCache;
import com.torraria.maktechserve.makshoppe.util.AppHelper;


// Loads the cart items of the current merchant in the background, then shows the cart or an "empty cart" dialog
final class CallGetCartItemImage extends AsyncTask {

    /**
     * Package-visible so the swipe, checkout and dialog callbacks built here can reach the
     * activity through their reference to this task.
     */
    final MainActivity mainActivity;

    /**
     * Set on the worker thread and used only to build the result; "1" means at least one cart row
     * was found.
     */
    String cartStatus;

    CallGetCartItemImage(MainActivity activity) {
        super();
        mainActivity = activity;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        CartProductDbHelper cartProductDbHelper = new CartProductDbHelper(mainActivity.getApplicationContext());
        // Replaces the shared list as a whole, so the swipe and checkout listeners that read
        // ProductCache.productList later see this query's rows.
        ProductCache.productList = cartProductDbHelper.getProductsByMerchant(MainActivity.merchant.getMid());
        cartStatus = "0";
        if (ProductCache.productList.size() > 0) {
             cartStatus = "1";
        }
        // The raw AsyncTask passes results as Object, so the status travels as a String and
        // onPostExecute casts it back.
        return String.valueOf(cartStatus);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String s = (String) result;
        super.onPostExecute(s);
        if ("1".equals(s)) {
            // The tabs and the poweredby label are hidden so the inflated cart view takes their
            // place in layout_main.
            mainActivity.slidingTabs.setVisibility(View.GONE);
            mainActivity.layoutMain = (LinearLayout) mainActivity.findViewById(R.id.layout_main);
            final TextView poweredBy = (TextView) mainActivity.findViewById(R.id.poweredby);
            poweredBy.setVisibility(View.GONE);
            final LayoutInflater cartInflater = (LayoutInflater) mainActivity.getSystemService("layout_inflater");
            // Inflated without a parent and then added to layoutMain; it is kept in listView so
            // checkout and the last swipe can remove it again.
            mainActivity.listView = cartInflater.inflate(R.layout.cartview, null);
            final TextView cartItems = (TextView) mainActivity.listView.findViewById(R.id.cart_items_no);
            final TextView cartAmount = (TextView) mainActivity.listView.findViewById(R.id.cart_items_amt);
            final Button checkOutBtn = (Button) mainActivity.listView.findViewById(R.id.chkout_btn);
            mainActivity.recyclerView = (RecyclerView) mainActivity.listView.findViewById(R.id.cart_recycler_view);
            mainActivity.layoutMain.addView(mainActivity.listView);

            final LinearLayoutManager cartlayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
            mainActivity.recyclerView.setLayoutManager(cartlayoutManager);
            mainActivity.recyclerView.addItemDecoration(new DividerItemDecoration(mainActivity));
            final CartAdapter cCartAdapter = new CartAdapter(mainActivity, ProductCache.productList);
            mainActivity.adapter = cCartAdapter;
            mainActivity.recyclerView.setAdapter(mainActivity.adapter);
            // The swipe callback and the checkout listener set this back to false when they take
            // the cart view down.
            mainActivity.cartShown = true;
            if (MainActivity.isLastItemVisible(mainActivity.recyclerView) == true) {
                Toast.makeText(mainActivity, "No more items in Cart", Toast.LENGTH_SHORT).show();
            }
            // Each row's AppHelper.calculateOrderTotal is added onto mainActivity.cartTotal, and
            // the label shows the currency of the last row read.
            String currency = "";
            for (int i = 0; i < ProductCache.productList.size(); i++){
                ArraysClass cartproduct = ProductCache.productList.get(i);
                mainActivity.cartTotal = mainActivity.cartTotal.add(AppHelper.calculateOrderTotal(cartproduct));
                currency = ProductCache.productList.get(i).getCurrency();
            }
            cartItems.setText(Html.fromHtml(String.valueOf("Cart Items: <b>" + ProductCache.productList.size() + "</b>")));
            // setScale(2) has no rounding mode, so it pads a value such as 150.5 to 150.50 but
            // throws ArithmeticException if nonzero digits follow the second decimal place.
            cartAmount.setText(Html.fromHtml(String.valueOf("Cart Amount: <b>" + currency + " " + mainActivity.cartTotal.setScale(2) + "</b>")));
            // The swipe callback keeps both labels so it can rewrite the count and the amount
            // after each removal.
            ItemTouchHelper.SimpleCallback simpleItemTouchHelper = new CartSwipeCallback(this, cCartAdapter, cartItems, cartAmount);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(mainActivity.recyclerView);
            checkOutBtn.setOnClickListener(new CartCheckoutClickListener(this));
        } else {
            // With no rows, no cart view is added and the user only sees the dialog.
            mainActivity.cartShown = false;
            new MaterialDialog.Builder(mainActivity)
                    .title("Cart")
                    .content("Your cart is Empty")
                    .negativeText("Close")
                    .callback(new CartEmptyDialogCallback(this)).build().show();
        }
    }

    @Override
    protected final void onPreExecute() {
        // Each open screen is removed from layoutMain and its flag cleared, so at most one of
        // these screens shares the layout with the cart.
        if (mainActivity.productDetailShown) {
            mainActivity.layoutMain.removeView(mainActivity.productView);
            mainActivity.slidingTabs.setVisibility(View.VISIBLE);
            mainActivity.viewPager.setCurrentItem(0);
            mainActivity.productDetailShown = false;
        }
        if (mainActivity.searchActive) {
            mainActivity.layoutMain.removeView(mainActivity.searchLayout);
            mainActivity.slidingTabs.setVisibility(View.VISIBLE);
            mainActivity.viewPager.setCurrentItem(0);
            mainActivity.searchActive = false;
        }
        // All three order views are removed together, since any of them may be the one on screen;
        // the tabs are not made visible in this case.
        if (mainActivity.orderListShown || mainActivity.orderViewShown || mainActivity.orderDetailsShown) {
            mainActivity.layoutMain.removeView(mainActivity.ordersView);
            mainActivity.layoutMain.removeView(mainActivity.orderView);
            mainActivity.layoutMain.removeView(mainActivity.orderDetailsView);
            mainActivity.orderListShown = false;
            mainActivity.orderViewShown = false;
            mainActivity.orderDetailsShown = false;
        }
    }

    @Override
    protected final void onProgressUpdate(Object params[]) {
    }
}
