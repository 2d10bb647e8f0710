/*
 * Robolectric tests for the product page and the cart. Each test searches for a product, opens its
 * page, picks units or a quantity from the spinners, then checks the totals, the local cart
 * database and the checkout intent. openProduct submits the toolbar SearchView, waits until the
 * results match the query, and taps the first row. choose sets a spinner and idles the main looper
 * so the selection is handled before anything is read. Cart rows are read straight from
 * CartProductDbHelper by merchant id. Totals add shipping once to price times the chosen amount:
 * 250 gms of the 180.00 apple with 30.00 shipping is 45 + 30 = 75.00.
 */
package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.tap;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitFor;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torraria.maktechserve.makshoppe.model.ArraysClass;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * The store opened for the current test, from which openProduct and the cart checks read views
     * and flags.
     */
    MainActivity store;

    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** Finds a product with the store's search and opens its page, as a user does. */
    View openProduct(String query) throws Exception {
        ((SearchView) MenuItemCompat.getActionView(((Toolbar) store.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_search)))
                .setQuery(query, true);
        // Waiting for this query's results, not just any results, keeps the tap off rows left over
        // from an earlier search.
        waitFor(() -> AppTestSupport.showsResultsFor(store, query));
        tap(store.productSearchRecycler, 0);
        // A condition that is already true still idles the main looper once, which lets the tap's
        // click work finish before the page is read.
        waitFor(() -> true);
        return store.productView;
    }

    /**
     * The spinner's selection listener runs only when the looper is idled, so totals and
     * selectedUnits are current only after this call.
     */
    static void choose(View page, int spinnerId, int position) {
        ((Spinner) page.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fresh helper on the application context reads the rows the store saved, so the checks see
     * what the app actually wrote.
     */
    static List<ArraysClass> cart(int merchantId) {
        return new CartProductDbHelper(RuntimeEnvironment.getApplication()).getProductsByMerchant(merchantId);
    }

    /**
     * The original price 200.00 is struck through, and the sale price 180.00 drives the totals.
     * The first unit, 250 gms, gives 0.25 × 180 + 30 = 75.00, and the second gives 180 + 30 =
     * 210.00.
     */
    @Test
    public void productPageShowsPricesImagesAndPricesUnitsPerThousand() throws Exception {
        store = AppTestSupport.openStore(0);
        final View page = openProduct("red");
        assertEquals("Product: Red Apple", text(page, R.id.prodName));
        assertEquals(View.GONE, store.viewPager.getVisibility());
        TextView price = (TextView) page.findViewById(R.id.prodPrice);
        assertEquals("Original Price: INR 200.00", String.valueOf(price.getText()));
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Sale Price: INR 180.00", text(page, R.id.discPrice));
        assertEquals("Product Code: FR-1001 - Sweet red apples", text(page, R.id.prodDesc));
        assertEquals("Shipping Charges: INR 30.00", text(page, R.id.shippingChrgs));
        assertEquals("Color: Red", text(page, R.id.color));
        // A weighed product hides size and the quantity spinner and shows the units spinner
        // instead.
        assertEquals(View.GONE, page.findViewById(R.id.size).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.qtylayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.unitslayout).getVisibility());
        assertEquals("Add to Cart", text(page, R.id.addtocartbtn));

        choose(page, R.id.units_spinner, 0);
        assertEquals("250 gms", store.selectedUnits);
        assertEquals("Total Amount: INR 75.00", text(page, R.id.item_amt));
        choose(page, R.id.units_spinner, 1);
        assertEquals("Total Amount: INR 210.00", text(page, R.id.item_amt));

        // Thumbnails arrive in the background, so the test waits for three in the carousel before
        // tapping the main image to open the zoom dialog.
        waitFor(() -> ((LinearLayout) page.findViewById(R.id.carousel_pv)).getChildCount() == 3);
        page.findViewById(R.id.prodImage).performClick();
        MaterialDialog zoom = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.getCustomView().findViewById(R.id.imageZoom) != null);
    }

    /**
     * A product sold in pieces shows a quantity spinner of ten entries. The first entry hides the
     * total, and the third gives 190.00.
     */
    @Test
    public void piecesGetTheQuantitySpinnerAndATotalAboveOne() throws Exception {
        store = AppTestSupport.openStore(0);
        View page = openProduct("banana");
        assertEquals(View.VISIBLE, page.findViewById(R.id.qtylayout).getVisibility());
        assertEquals(10, ((Spinner) page.findViewById(R.id.qty_spinner)).getCount());
        choose(page, R.id.qty_spinner, 0);
        assertEquals(View.GONE, page.findViewById(R.id.item_amt).getVisibility());
        choose(page, R.id.qty_spinner, 2);
        assertEquals("Total Amount: INR 190.00", text(page, R.id.item_amt));
    }

    /**
     * Choosing 250 gms stores user_qty 0.25 with units gms. Reopening the product shows Added to
     * Cart, and a second click is refused with a toast, so the cart keeps one row.
     */
    @Test
    public void addToCartStoresTheChosenQuantityOnce() throws Exception {
        store = AppTestSupport.openStore(0);
        View page = openProduct("red");
        choose(page, R.id.units_spinner, 0);
        page.findViewById(R.id.addtocartbtn).performClick();
        assertEquals("Product Added to Cart", ShadowToast.getTextOfLatestToast());
        // Adding to the cart closes the product page.
        assertFalse(store.productDetailShown);
        List<ArraysClass> items = cart(1);
        assertEquals(1, items.size());
        assertEquals("0.25", items.get(0).getUser_qty());
        assertEquals("gms", items.get(0).getUser_units());

        page = openProduct("red");
        assertEquals("Added to Cart", text(page, R.id.addtocartbtn));
        page.findViewById(R.id.addtocartbtn).performClick();
        assertEquals("Product exist in Cart", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart(1).size());
    }

    /**
     * The unit tables are static on MainActivity and persist from test to test, so they are
     * emptied to force a fresh load that includes the extra unit.
     */
    static void forgetUnits() {
        MainActivity.unitsLoaded = 0;
        MainActivity.kgUnits.clear();
        MainActivity.otherUnits.clear();
    }

    /**
     * The kiwi is 45.50 per KG with no shipping. For 250 gms, 45.50 × 0.25 = 11.375, shown as
     * 11.38. The added 300 gms unit must yield a quantity written exactly as 0.3 both for buy-now
     * and for add-to-cart.
     */
    @Test
    public void weighedPricesAndQuantitiesStayExact() throws Exception {
        forgetUnits();
        AppTestSupport.withEntry("units", "{\"id\": 5, \"unit_id\": \"KG\", \"measure_quantity\": 300, \"measure_type\": \"gms\"}", () -> {
            AppTestSupport.withEntry("products", AppTestSupport.product("1011", "Kiwi", "KG", "45.50", "0.00"), () -> {
                store = AppTestSupport.openStore(0);
                View page = openProduct("kiwi");
                choose(page, R.id.units_spinner, 0);
                assertEquals("Total Amount: INR 11.38", text(page, R.id.item_amt));
                choose(page, R.id.units_spinner, 2);
                assertEquals("300 gms", store.selectedUnits);
                page.findViewById(R.id.btnBuy).performClick();
                assertEquals("0.3", ((ArraysClass) shadowOf(store).getNextStartedActivity().getSerializableExtra("product")).getUser_qty());

                page = openProduct("kiwi");
                choose(page, R.id.units_spinner, 2);
                page.findViewById(R.id.addtocartbtn).performClick();
                // Add-to-cart keeps the chosen product in MainActivity.selectedProduct, so its
                // quantity is read from there.
                assertEquals("0.3", MainActivity.selectedProduct.getUser_qty());
                return null;
            });
            return null;
        });
        // Clearing the tables again keeps the added 300 gms unit out of later tests.
        forgetUnits();
    }

    /**
     * The merchant at row 1 answers both add-to-cart and buy-now with the Information dialog
     * holding the service_upgrade text. Nothing is saved for merchant 2, and no activity starts.
     */
    @Test
    public void aMerchantOfTypeZeroGetsTheUpgradeNotice() throws Exception {
        store = AppTestSupport.openStore(1);
        View page = openProduct("shirt");
        page.findViewById(R.id.addtocartbtn).performClick();
        assertEquals(store.getString(R.string.service_upgrade), content(waitForDialog("Information")));
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.btnBuy).performClick();
        waitForDialog("Information");
        assertEquals(0, cart(2).size());
        assertNull(shadowOf(store).getNextStartedActivity());
    }

    /**
     * With an empty cart, buy-now opens CheckOut in mode 0 with the currency, the payment modes
     * and one product: the third quantity entry, 3 PIECE.
     */
    @Test
    public void buyNowChecksOutOneProductOrJoinsAnExistingCart() throws Exception {
        store = AppTestSupport.openStore(0);
        View page = openProduct("green");
        choose(page, R.id.qty_spinner, 2);
        page.findViewById(R.id.btnBuy).performClick();
        Intent checkout = shadowOf(store).getNextStartedActivity();
        assertEquals(CheckOut.class.getName(), checkout.getComponent().getClassName());
        assertEquals(0, checkout.getIntExtra("mode", -1));
        assertEquals("INR", checkout.getStringExtra("bscurr"));
        assertArrayEquals(store.paymentModes, checkout.getStringArrayExtra("delmodes"));
        ArraysClass product = (ArraysClass) checkout.getSerializableExtra("product");
        assertEquals("3", product.getUser_qty());
        assertEquals("PIECE", product.getUser_units());

        // Once the cart holds an item, buy-now adds the product to the cart and shows the cart
        // with both rows, without starting CheckOut.
        page = openProduct("banana");
        page.findViewById(R.id.addtocartbtn).performClick();
        page = openProduct("green");
        page.findViewById(R.id.btnBuy).performClick();
        waitFor(() -> store.cartShown);
        assertEquals(2, cart(1).size());
        assertEquals(2, store.recyclerView.getAdapter().getItemCount());
    }

    /**
     * The apple at 250 gms costs 75.00 and the banana at its second quantity costs 130.00, so the
     * cart shows two items for 205.00.
     */
    @Test
    public void cartListsItemsAndSwipesThemAway() throws Exception {
        store = AppTestSupport.openStore(0);
        View page = openProduct("red");
        choose(page, R.id.units_spinner, 0);
        ((Button) page.findViewById(R.id.addtocartbtn)).performClick();
        page = openProduct("banana");
        choose(page, R.id.qty_spinner, 1);
        page.findViewById(R.id.addtocartbtn).performClick();

        store.onOptionsItemSelected(((Toolbar) store.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_cart));
        waitFor(() -> store.cartShown);
        assertEquals(View.GONE, store.viewPager.getVisibility());
        assertEquals("Cart Items: 2", text(store.listView, R.id.cart_items_no));
        assertEquals("Cart Amount: INR 205.00", text(store.listView, R.id.cart_items_amt));
        RecyclerView list = store.recyclerView;
        // tap measures and lays out the list so rows exist. Row 0 is the apple, billed 75.00.
        tap(list, 0);
        View apple = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Quantity: 250 gms", text(apple, R.id.product_quantity));
        assertEquals("Billing Price: INR 75.00", text(apple, R.id.product_billamt));
        // A row bound again for another item shows that item's own tick
        CartViewHolder row = (CartViewHolder) list.findViewHolderForAdapterPosition(0);
        // The tick must follow the item when a view holder is bound to another item. Binding this
        // holder to row 1 clears it, and binding back to row 0 restores it.
        row.checkBox.performClick();
        list.getAdapter().onBindViewHolder(row, 1);
        assertFalse(row.checkBox.isChecked());
        list.getAdapter().onBindViewHolder(row, 0);
        assertTrue(row.checkBox.isChecked());


        // ItemTouchHelper keeps its callback in the private mCallback field, so reflection reads
        // it. The helper itself is found among the list's item decorations.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(helper);
        // Calling onSwiped directly stands for a finished left swipe. It deletes the apple from
        // the database and cuts the totals to 1 item and 130.00.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals("Cart Items: 1", text(store.listView, R.id.cart_items_no));
        assertEquals("Cart Amount: INR 130.00", text(store.listView, R.id.cart_items_amt));
        assertEquals(1, cart(1).size());
        // The list is laid out again so position 0 has a holder after the removal.
        tap(list, 0);
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Removing the last item shows the Cart dialog with the empty message, closes the cart and
        // brings back the pager. The cart menu item gives the same dialog when the cart is empty.
        assertEquals("Your cart is Empty", content(waitForDialog("Cart")));
        assertFalse(store.cartShown);
        assertEquals(View.VISIBLE, store.viewPager.getVisibility());
        assertEquals(0, cart(1).size());

        store.onOptionsItemSelected(((Toolbar) store.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_cart));
        assertEquals("Your cart is Empty", content(waitForDialog("Cart")));
    }
}
