/*
 * Tests the order history panel in the first store. Before each test a mobile number is stored,
 * the store is opened, and the entry at position 4 of its list is tapped until the search radio
 * group appears. Orders are found by a date range or by number, shown in a list, and opened into a
 * details view. Back steps then leave through details, order list and search panel in that order.
 * openOrder wraps the number search and opens the single result; other tests check the pickup
 * layout, a date with a colon offset and fractional kilograms, empty input, and a search with no
 * match.
 */
package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.tap;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitFor;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    MainActivity store;

    @Before
    public void openThePanel() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SMS", 0).edit().putString("mobile", "9876543210").commit();
        store = AppTestSupport.openStore(0);
        tap((RecyclerView) store.findViewById(R.id.RecyclerView), 4);
        waitFor(() -> store.findViewById(R.id.rg_views) != null);
    }

    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    void choose(int radio) {
        ((RadioGroup) store.findViewById(R.id.rg_views)).check(radio);
    }

    void submit() {
        store.findViewById(R.id.submitbtn).performClick();
    }

    /** Searches by order number and opens the one order found. */
    View openOrder(String number) throws Exception {
        // Picking the number mode, filling the field and submitting shows the order list. Tapping
        // row 0 then fills store.orderDetailsView, which is returned for the caller to read.
        choose(R.id.rb_orderno);
        store.orderNoInput.setText(number);
        submit();
        waitFor(() -> store.orderViewShown);
        tap((RecyclerView) store.findViewById(R.id.custorder_recycler_view), 0);
        return store.orderDetailsView;
    }

    @Test
    public void searchByDateRangeAndOpenAnOrdersDetails() throws Exception {
        // The submit button stays hidden until a search mode is picked.
        assertEquals(View.GONE, store.findViewById(R.id.submitbtn).getVisibility());
        choose(R.id.rb_datewise);
        assertEquals(View.VISIBLE, store.findViewById(R.id.submitbtn).getVisibility());
        // Both date fields start at today in yyyy-MM-dd form, the same pattern typed in below.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, store.fromDateInput.getText().toString());
        assertEquals(today, store.toDateInput.getText().toString());
        store.fromDateInput.setText("2026-12-01");
        store.toDateInput.setText("2026-12-03");
        submit();
        waitFor(() -> store.orderViewShown);
        RecyclerView list = (RecyclerView) store.findViewById(R.id.custorder_recycler_view);
        // Exactly one stub order, the one with reference REF501, falls in the three-day range.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        assertEquals("Ref.No: REF501", text(list.getLayoutManager().findViewByPosition(0), R.id.reference_no));

        View details = store.orderDetailsView;
        assertTrue(store.orderDetailsShown);
        assertEquals("Merchant Name: Green Grocer", text(details, R.id.merchant_name));
        assertEquals("Order ID/Txn Ref.No: 501 / REF501", text(details, R.id.order_id));
        assertEquals("Payment & Delivery Mode: COD - Delivery @Address", text(details, R.id.paymentmode));
        assertEquals(View.VISIBLE, details.findViewById(R.id.delivery_to).getVisibility());
        assertEquals("Address: 12 Lake Road", text(details, R.id.delivery_address));
        TableLayout table = (TableLayout) details.findViewById(R.id.maintable);
        // Two rows come before the items, so the apple is child 2 and the banana child 3. Each
        // item row has its quantity in column 1 and a check box in column 3.
        assertEquals(4, table.getChildCount());
        TableRow apple = (TableRow) table.getChildAt(2);
        assertEquals("250 gms", String.valueOf(((TextView) apple.getChildAt(1)).getText()));
        assertTrue(((CheckBox) apple.getChildAt(3)).isChecked());
        TableRow banana = (TableRow) table.getChildAt(3);
        assertEquals("2", String.valueOf(((TextView) banana.getChildAt(1)).getText()));
        assertFalse(((CheckBox) banana.getChildAt(3)).isChecked());
        assertEquals("Order Status: Delivered", text(details, R.id.order_stats));

        // Each back step removes one view. The details button drops the details, the first back
        // press drops the order list but keeps the search panel, and the second drops the panel
        // and shows the sliding tabs again.
        details.findViewById(R.id.btnback).performClick();
        assertNull(details.getParent());
        assertTrue(store.orderViewShown);
        store.onBackPressed();
        assertNull(store.orderView.getParent());
        assertTrue(store.ordersView.getParent() != null);
        store.onBackPressed();
        assertNull(store.ordersView.getParent());
        assertFalse(store.orderListShown);
        assertEquals(View.VISIBLE, store.slidingTabs.getVisibility());
    }

    @Test
    public void searchByNumberShowsAPickupOrderWithoutDeliveryRows() throws Exception {
        View details = openOrder("502");
        assertEquals("Payment & Delivery Mode: COD - Pickup @Shop", text(details, R.id.paymentmode));
        assertEquals(View.GONE, details.findViewById(R.id.delivery_to).getVisibility());
        // A pickup order hides both the delivery-to row and the viewdel view.
        assertEquals(View.GONE, details.findViewById(R.id.viewdel).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOrderDatedWithAColonOffsetAndAFractionOfAKiloOpens() throws Exception {
        Gson gson = new Gson();
        // Round-tripping the second server order through Gson gives a separate map, so editing it
        // leaves the served order unchanged.
        Map<String, Object> order = gson.fromJson(gson.toJson(AppTestSupport.server().orders().get(1)), Map.class);
        order.put("order_id", 599);
        // A colon offset such as +05:30 must still parse. Only the start of the text, through the
        // day, is checked, and the full text is the failure message.
        order.put("order_date", "2026-12-07T10:00:00+05:30");
        Map<String, Object> item = ((List<Map<String, Object>>) order.get("orderitems")).get(0);
        item.put("order_id", 599);
        // A quantity of 1.5 with units KG must show as 1.5 kg in the item row.
        item.put("quantity", "1.5");
        item.put("units", "KG");
        AppTestSupport.withEntry("orders", gson.toJson(order), () -> {
            View details = openOrder("599");
            assertTrue(text(details, R.id.order_date), text(details, R.id.order_date).startsWith("Order Date: 07-Dec-2026"));
            TableRow kiwi = (TableRow) ((TableLayout) details.findViewById(R.id.maintable)).getChildAt(2);
            assertEquals("1.5 kg", String.valueOf(((TextView) kiwi.getChildAt(1)).getText()));
            return null;
        });
    }

    @Test
    public void emptyInputIsRefusedAndNoMatchSaysSo() throws Exception {
        choose(R.id.rb_datewise);
        store.fromDateInput.setText("");
        submit();
        // An empty from-date shows str_err_dt in the status line, and an empty order number shows
        // str_err_orderno. Neither search loads any order.
        assertEquals(store.getString(R.string.str_err_dt), text(store.ordersView, R.id.posting_status));
        choose(R.id.rb_orderno);
        submit();
        assertEquals(store.getString(R.string.str_err_orderno), text(store.ordersView, R.id.posting_status));
        assertEquals(0, store.orders.size());

        choose(R.id.rb_datewise);
        store.fromDateInput.setText("2020-01-01");
        store.toDateInput.setText("2020-01-02");
        submit();
        // A range with no orders shows a dialog with an empty title and leaves the order list
        // hidden.
        assertEquals("No orders found for this request", content(waitForDialog("")));
        assertFalse(store.orderViewShown);
    }
}
