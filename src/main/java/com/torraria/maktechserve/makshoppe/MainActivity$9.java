package com.torraria.maktechserve.makshoppe;

import android.content.Intent;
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

import java.math.BigDecimal;

// Loads the cart items of the current merchant in the background, then shows the cart or an "empty cart" dialog
final class MainActivity$9 extends AsyncTask {

    final MainActivity mainActivity;

    String cartStatus;

    MainActivity$9(MainActivity activity) {
        super();
        mainActivity = activity;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        CartProductDbHelper cartProductDbHelper = new CartProductDbHelper(mainActivity.getApplicationContext());
        ProductCache.cartItems = cartProductDbHelper.getProductsByMerchant(MainActivity.merchantSession.getMid());
        cartStatus = "0";
        if (ProductCache.cartItems.size() > 0) {
             cartStatus = "1";
        }
        return String.valueOf(cartStatus);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String s = (String) result;
        super.onPostExecute(s);
        if ("1".equals(s)) {
            mainActivity.loadingView.setVisibility(View.GONE);
            mainActivity.mainLayout = (LinearLayout) mainActivity.findViewById(R.id.layout_main);
            final TextView poweredBy = (TextView) mainActivity.findViewById(R.id.poweredby);
            poweredBy.setVisibility(View.GONE);
            final LayoutInflater cartInflater = (LayoutInflater) mainActivity.getSystemService("layout_inflater");
            mainActivity.cartView = cartInflater.inflate(R.layout.cartview, null);
            final TextView cartItems = (TextView) mainActivity.cartView.findViewById(R.id.cart_items_no);
            final TextView cartAmount = (TextView) mainActivity.cartView.findViewById(R.id.cart_items_amt);
            final Button checkOutBtn = (Button) mainActivity.cartView.findViewById(R.id.chkout_btn);
            mainActivity.cartRecycler = (RecyclerView) mainActivity.cartView.findViewById(R.id.cart_recycler_view);
            mainActivity.mainLayout.addView(mainActivity.cartView);

            final LinearLayoutManager cartlayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
            mainActivity.cartRecycler.setLayoutManager(cartlayoutManager);
            mainActivity.cartRecycler.addItemDecoration(new DividerItemDecoration(mainActivity));
            final CartAdapter cCartAdapter = new CartAdapter(mainActivity, ProductCache.cartItems);
            mainActivity.cartAdapter = cCartAdapter;
            mainActivity.cartRecycler.setAdapter(mainActivity.cartAdapter);
            mainActivity.cartShown = true;
            if (MainActivity.isListEmpty(mainActivity.cartRecycler) == true) {
                Toast.makeText(mainActivity, "No more items in Cart", Toast.LENGTH_SHORT).show();
            }
            String currency = "";
            for (int i = 0; i < ProductCache.cartItems.size(); i++){
                ArraysClass cartproduct = ProductCache.cartItems.get(i);
                mainActivity.cartTotal = mainActivity.cartTotal.add(AppHelper.calculateOrderTotal(cartproduct));
                currency = ProductCache.cartItems.get(i).getCurrency();
            }
            cartItems.setText(Html.fromHtml(String.valueOf("Cart Items: <b>" + ProductCache.cartItems.size() + "</b>")));
            cartAmount.setText(Html.fromHtml(String.valueOf("Cart Amount: <b>" + currency + " " + mainActivity.cartTotal.setScale(2) + "</b>")));
            ItemTouchHelper.SimpleCallback simpleItemTouchHelper = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                    CartProductDbHelper cartDbHelper = new CartProductDbHelper(mainActivity.getApplicationContext());
                    if (cartDbHelper.deleteProduct(ProductCache.cartItems.get(viewHolder.getAdapterPosition()).getId()) > 0) {
                        cCartAdapter.deleteItem(viewHolder.getAdapterPosition());
                        mainActivity.cartTotal = BigDecimal.ZERO;
                        String currency = "";
                        for (int i = 0; i < ProductCache.cartItems.size(); i++) {
                            ArraysClass cartproduct = ProductCache.cartItems.get(i);
                            mainActivity.cartTotal = mainActivity.cartTotal.add(AppHelper.calculateOrderTotal(cartproduct));
                            currency = ProductCache.cartItems.get(i).getCurrency();
                        }
                        cartItems.setText(Html.fromHtml(String.valueOf("Cart Items: <b>" + cCartAdapter.getItemCount() + "</b>")));
                        cartAmount.setText(Html.fromHtml(String.valueOf("Cart Amount: <b>" + currency + " " + mainActivity.cartTotal.setScale(2) + "</b>")));
                    }
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(mainActivity.cartRecycler);
            checkOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartProductDbHelper cartProductDbHelper = new CartProductDbHelper(mainActivity.getApplicationContext());
                    ProductCache.cartItems = cartProductDbHelper.getProductsByMerchant(MainActivity.merchantSession.getMid());
                    Intent checkout = new Intent(mainActivity, EnterShippingAddress.class);
                    mainActivity.startActivity(checkout);
                }
            });
        } else {
            mainActivity.cartShown = false;
            new MaterialDialog.Builder(mainActivity)
                    .a("Cart")
                    .b("Your cart is Empty")
                    .d("Close")
                    .a(new MaterialDialog.b() {
                        @Override
                        public final void b(MaterialDialog dialog) {
                        }
                    }).b().d().show();
        }
    }

    @Override
    protected final void onPreExecute() {
        if (mainActivity.productDetailShown) {
            mainActivity.mainLayout.removeView(mainActivity.productDetailView);
            mainActivity.loadingView.setVisibility(View.VISIBLE);
            mainActivity.viewPager.setCurrentItem$2563266(0);
            mainActivity.productDetailShown = false;
        }
        if (mainActivity.merchantShown) {
            mainActivity.mainLayout.removeView(mainActivity.merchantView);
            mainActivity.loadingView.setVisibility(View.VISIBLE);
            mainActivity.viewPager.setCurrentItem$2563266(0);
            mainActivity.merchantShown = false;
        }
        if (mainActivity.dealsShown || mainActivity.salesShown || mainActivity.couponsShown) {
            mainActivity.mainLayout.removeView(mainActivity.dealsView);
            mainActivity.mainLayout.removeView(mainActivity.salesView);
            mainActivity.mainLayout.removeView(mainActivity.couponsView);
            mainActivity.dealsShown = false;
            mainActivity.salesShown = false;
            mainActivity.couponsShown = false;
        }
    }

    @Override
    protected final void onProgressUpdate(Object params[]) {
    }
}
