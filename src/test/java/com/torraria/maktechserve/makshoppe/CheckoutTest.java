/*
 * Drives the shop's checkout end to end under Robolectric against the stub shop server reached
 * through AppTestSupport. checkoutFromCart stores a mobile number, opens the first store and adds
 * two products through search and the product view. It then builds the CheckOut activity from the
 * intent that the cart's Checkout button started, and each test begins from there. The tests place
 * a cash order and look it up in the order search, check that incomplete delivery details send
 * nothing, and follow a card payment through WebViewActivity and back. The store activity is kept
 * in a field so the first test can return to it after checkout.
 */
package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.tap;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitFor;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    MainActivity store;

    /**
     * Submitting the toolbar search with true runs the query at once, and the wait lets results
     * arrive before row 0 is tapped to open its product view. Idling the main looper before the
     * click delivers the spinner selection to its listener, so add to cart sees the chosen entry.
     */
    void addToCart(String query, int spinnerId, int choice) throws Exception {
        ((SearchView) MenuItemCompat.getActionView(((Toolbar) store.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_search)))
                .setQuery(query, true);
        waitFor(() -> AppTestSupport.showsResultsFor(store, query));
        tap(store.productSearchRecycler, 0);
        ((Spinner) store.productView.findViewById(spinnerId)).setSelection(choice);
        shadowOf(Looper.getMainLooper()).idle();
        store.productView.findViewById(R.id.addtocartbtn).performClick();
    }

    /** Fills the cart as a user does and presses the cart's Checkout. */
    CheckOut checkoutFromCart() throws Exception {
        // The mobile number is stored before the store opens, as on a device that has already
        // finished first run.
        RuntimeEnvironment.getApplication().getSharedPreferences("SMS", 0).edit().putString("mobile", "9876543210").commit();
        store = AppTestSupport.openStore(0);
        addToCart("red", R.id.units_spinner, 0);
        addToCart("banana", R.id.qty_spinner, 1);
        store.findViewById(R.id.btn_cart).performClick();
        waitFor(() -> store.cartShown);
        store.listView.findViewById(R.id.chkout_btn).performClick();
        // Robolectric only records started activities, so the test builds CheckOut itself from the
        // recorded intent.
        return Robolectric.buildActivity(CheckOut.class, shadowOf(store).getNextStartedActivity()).setup().get();
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aCashOrderFromTheCartIsPlacedAndFoundByTheOrderSearch() throws Exception {
        CheckOut checkout = checkoutFromCart();
        // The two lines follow from the addToCart choices: unit entry 0 gives 250 gms of apple at
        // 75.00, and quantity entry 1 gives two bananas at 130.00, so the total is 75.00 + 130.00
        // = 205.00.
        assertEquals("Red Apple x 250 gms: INR 75.00\nBanana x 2: INR 130.00", String.valueOf(((TextView) checkout.findViewById(R.id.checkout_items)).getText()));
        assertEquals("Total: INR 205.00", String.valueOf(((TextView) checkout.findViewById(R.id.checkout_total)).getText()));
        fill(checkout, R.id.delivery_name, "Asha");
        fill(checkout, R.id.delivery_address, "12 Lake Road");
        fill(checkout, R.id.delivery_pincode, "411001");
        checkout.findViewById(R.id.place_order).performClick();
        String confirmation = content(waitForDialog("Order Placed"));
        String orderNo = checkout.placedOrder.getString("order_id");
        assertTrue(confirmation.contains("order no. " + orderNo));
        // Placing the order must leave no cart rows for merchant 1.
        assertEquals(0, new CartProductDbHelper(checkout).getProductsByMerchant(1).size());

        // Going back from checkout and tapping position 4 in the store's list opens the order
        // search panel. There the number just issued must find exactly this order, with both
        // items.
        store.onBackPressed();
        tap((android.support.v7.widget.RecyclerView) store.findViewById(R.id.RecyclerView), 4);
        waitFor(() -> store.findViewById(R.id.rg_views) != null);
        ((RadioGroup) store.findViewById(R.id.rg_views)).check(R.id.rb_orderno);
        store.orderNoInput.setText(orderNo);
        store.findViewById(R.id.submitbtn).performClick();
        waitFor(() -> store.orderViewShown);
        assertEquals(1, store.orders.size());
        assertEquals("COD - Delivery @Address", store.orders.get(0).paymentMode);
        assertEquals("205.00", store.orders.get(0).billedAmount.toString());
        assertEquals(2, store.orderItems.size());
    }

    @Test
    public void missingDeliveryDetailsAreRefused() throws Exception {
        CheckOut checkout = checkoutFromCart();
        // The server's order count is taken before the click, so the check below does not depend
        // on orders placed by earlier tests.
        int orders = AppTestSupport.server().orders().size();
        fill(checkout, R.id.delivery_name, "Asha");
        checkout.findViewById(R.id.place_order).performClick();
        assertEquals("Please fill the delivery details", String.valueOf(((TextView) checkout.findViewById(R.id.checkout_status)).getText()));
        // The pause gives any background request time to reach the server; without it, an order
        // sent late would slip past the count comparison.
        Thread.sleep(300);
        assertEquals(orders, AppTestSupport.server().orders().size());
    }

    @Test
    public void theCardPaymentPostsTheEncryptedAmountAndComesBackUnpaid() throws Exception {
        CheckOut checkout = checkoutFromCart();
        fill(checkout, R.id.delivery_name, "Asha");
        fill(checkout, R.id.delivery_address, "12 Lake Road");
        fill(checkout, R.id.delivery_pincode, "411001");
        ((RadioGroup) checkout.findViewById(R.id.delivery_modes)).check(3);
        checkout.findViewById(R.id.place_order).performClick();
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent payment = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("205.00", payment.getStringExtra("amount"));

        final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, payment).setup().get();
        assertEquals("Green Grocer on MakShoppe", String.valueOf(((Toolbar) page.findViewById(R.id.tool_bar)).getTitle()));
        // The encrypted form is filled in asynchronously, so the test waits for it. The stub
        // server then decrypts it to prove the posted amount matches the 205.00 total.
        waitFor(() -> page.encryptedData != null);
        ShopServer server = AppTestSupport.server();
        assertEquals("amount=205.00&currency=INR", server.decryptPayment(page.encryptedData));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Handing the page's result code and intent back delivers them to CheckOut's result
        // handling, which must report that the payment was not completed.
        shadowOf(checkout).receiveResult(payment, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(content(waitForDialog("Payment")).startsWith("The payment was not completed."));
        Map<String, Object> order = null;
        // The order is found by the id the payment intent carried, and the server must still show
        // it as pending.
        for (Object o : server.orders()) {
            if (String.valueOf(((Map<?, ?>) o).get("order_id")).equals(payment.getStringExtra("order_id"))) {
                order = (Map<String, Object>) o;
            }
        }
        assertEquals("Payment pending", order.get("order_status"));

        // Without the payment key the page goes straight back, and the order stays unpaid
        AppTestSupport.withServerDown(() -> {
            // With the server down, the page must finish by itself with RESULT_CANCELED.
            WebViewActivity noKey = Robolectric.buildActivity(WebViewActivity.class, payment).setup().get();
            waitFor(noKey::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(noKey).getResultCode());
            return null;
        });
    }
}
