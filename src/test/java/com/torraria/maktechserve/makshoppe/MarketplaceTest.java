/*
 * Exercises the marketplace screen MultiMerchant, whose ViewPager holds merchant, deals, sale and
 * coupon tabs, along with its cross-merchant product search and share action. Before each test a
 * mobile number is stored and the activity is built from AppTestSupport's marketplace intent. The
 * intent is kept in a field so tests can rebuild the activity with the server down or held. page
 * switches the pager and idles the looper so the fragment is attached before its fields are read.
 * withEntry changes stub server entries for the length of a callable, and withServerDown and
 * withServerHeld simulate failures.
 */
package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.product;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.tap;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitFor;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.withEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;
import com.torraria.maktechserve.makshoppe.model.Merchant;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {
    MultiMerchant market;
    Intent marketIntent;

    @Before
    public void openMarketplace() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SMS", 0).edit().putString("mobile", "9000000001").commit();
        marketIntent = AppTestSupport.marketplaceIntent();
        market = Robolectric.buildActivity(MultiMerchant.class, marketIntent).setup().get();
    }

    /**
     * Switching without smooth scroll and then idling creates the page; instantiateItem is then
     * asked for the fragment at that position.
     */
    Fragment page(int position) {
        ViewPager pager = (ViewPager) market.findViewById(R.id.merchantpager);
        pager.setCurrentItem(position, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (Fragment) market.adapter.instantiateItem(pager, position);
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    @Test
    public void merchantsTabListsRefreshesAndOpensAStore() throws Exception {
        final MerchantsFragment merchants = (MerchantsFragment) page(0);
        RecyclerView list = merchants.recyclerView;
        // Tapping the first merchant opens its store. The first row shows that merchant's fields,
        // and the second merchant's rating field is blank.
        tap(list, 0);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Green Grocer", text(first, R.id.merchant_name));
        assertEquals("Fresh fruit and vegetables", text(first, R.id.merchant_subtitle));
        assertEquals("Pune", text(first, R.id.merchant_location));
        assertEquals("4.5", text(first, R.id.merchant_rating));
        assertEquals("", text(list.getLayoutManager().findViewByPosition(1), R.id.merchant_rating));
        Intent store = shadowOf(market).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, new com.google.gson.Gson().fromJson(store.getStringExtra("MyMerchant"), Merchant.class).getMid());
        // Opening a store must also replace the stored mobile number, which openMarketplace set to
        // a different value.
        assertEquals("9000000002", market.getSharedPreferences("SMS", 0).getString("mobile", null));

        RecyclerView.Adapter before = list.getAdapter();
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection and the refresh is fired directly instead of by a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        final SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(merchants.refreshLayout);
        refresh.onRefresh();
        // A successful refresh installs a new adapter, so waiting for a different instance shows
        // the reload has finished.
        waitFor(() -> merchants.recyclerView.getAdapter() != before);
        assertEquals(2, merchants.recyclerView.getAdapter().getItemCount());
        tap(merchants.recyclerView, 0);
        store = shadowOf(market).getNextStartedActivity();
        assertEquals(1, new com.google.gson.Gson().fromJson(store.getStringExtra("MyMerchant"), Merchant.class).getMerchantType());

        // A refresh that fails, or whose answer can't be read, stops its spinner and keeps the list shown
        RecyclerView.Adapter shown = merchants.recyclerView.getAdapter();
        // Each pull sets the spinner first and then waits for it to stop. The check therefore
        // holds whether the refresh failed on the connection or on reading the answer.
        Callable<Void> pull = () -> {
            merchants.refreshLayout.setRefreshing(true);
            refresh.onRefresh();
            waitFor(() -> !merchants.refreshLayout.isRefreshing());
            return null;
        };
        withEntry("merchants", "{\"mid\": 3, \"displayName\": \"Half Written\"}", pull);
        AppTestSupport.withServerDown(pull);
        // Both failed refreshes must leave the same adapter instance, with its two merchants, in
        // place.
        assertSame(shown, merchants.recyclerView.getAdapter());
        assertEquals(2, shown.getItemCount());
    }

    @Test
    public void dealsSaleAndCouponTabsShowCardsThatOpenTheirLinks() throws Exception {
        final DealsFragment deals = (DealsFragment) page(1);
        waitFor(() -> deals.recyclerView != null);
        // The adapters' click listeners are static fields, so clicks are sent through them by
        // position rather than through card views.
        assertEquals(2, deals.recyclerView.getAdapter().getItemCount());
        DealsAdapter.listener.onItemClick(0);
        Intent browse = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // A card with a link starts an ACTION_VIEW intent for it.
        assertEquals("http://api.shop.example:32780/deals/1", browse.getDataString());
        DealsAdapter.listener.onItemClick(1);
        assertNull(shadowOf(market).getNextStartedActivity());

        final SalesFragment sale = (SalesFragment) page(2);
        waitFor(() -> sale.recyclerView != null);
        assertEquals(1, sale.recyclerView.getAdapter().getItemCount());
        SaleListAdapter.listener.onItemClick(0);
        assertEquals("http://api.shop.example:32780/sales/1", shadowOf(market).getNextStartedActivity().getDataString());

        final CouponsFragment coupons = (CouponsFragment) page(3);
        waitFor(() -> coupons.couponsRecyclerView != null);
        assertEquals(1, coupons.couponsRecyclerView.getAdapter().getItemCount());
        CouponAdapter.clickListener.onCouponClick(0);
        assertEquals("http://api.shop.example:32780/coupons/1", shadowOf(market).getNextStartedActivity().getDataString());
    }

    @Test
    public void withTheServerDownTheTabsShowTheirEmptyViews() throws Exception {
        AppTestSupport.withServerDown(() -> {
            market = Robolectric.buildActivity(MultiMerchant.class, marketIntent).setup().get();
            // With the server down, none of the three tabs creates its list.
            assertNull(((DealsFragment) page(1)).recyclerView);
            assertNull(((SalesFragment) page(2)).recyclerView);
            assertNull(((CouponsFragment) page(3)).couponsRecyclerView);
            return null;
        });
    }

    @Test
    public void aStalledServerDoesNotHoldUpTheTabs() throws Exception {
        AppTestSupport.withServerHeld(() -> {
            long start = System.currentTimeMillis();
            market = Robolectric.buildActivity(MultiMerchant.class, marketIntent).setup().get();
            page(2);
            // A held server delays its answers. Building the activity and opening the sale tab
            // must still finish within five seconds of real time, so neither step may wait on an
            // answer.
            assertTrue(System.currentTimeMillis() - start < 5000);
            return null;
        });
    }

    @Test
    public void tabsAutoScrollOnlyWhileTheirPageLives() throws Exception {
        // One extra sale entry and one extra coupon entry give those tabs at least two cards, so
        // an auto-scroll has somewhere to move.
        withEntry("sales", "{\"sale_image\": \"/images/sale-2.png\", \"sale_link\": \"\"}", () -> {
            withEntry("coupons", "{\"coupons_image\": \"/images/coupon-2.png\", \"coupons_link\": \"\"}", this::scrollThroughTheTabs);
            return null;
        });
    }

    Void scrollThroughTheTabs() throws Exception {
        ActivityController<MultiMerchant> controller = Robolectric.buildActivity(MultiMerchant.class, marketIntent).setup();
        market = controller.get();
        final DealsFragment deals = (DealsFragment) page(1);
        waitFor(() -> deals.recyclerView != null);
        // Five seconds of looper time must bring deals to card 1 while its page is shown.
        fiveSeconds();
        assertEquals(1, deals.currentPosition);
        final SalesFragment sales = (SalesFragment) page(2);
        final CouponsFragment coupons = (CouponsFragment) page(3);
        waitFor(() -> sales.recyclerView != null && coupons.couponsRecyclerView != null);
        int sale = sales.currentPosition;
        int coupon = coupons.scrollPosition;
        // After the pager has moved to the coupon tab, deals stays at card 1 while sales and
        // coupons keep moving.
        fiveSeconds();
        assertEquals(1, deals.currentPosition);
        assertNotEquals(sale, sales.currentPosition);
        assertNotEquals(coupon, coupons.scrollPosition);
        // Pausing, stopping and destroying the activity must stop both timers, so another five
        // seconds change neither position.
        controller.pause().stop().destroy();
        sale = sales.currentPosition;
        coupon = coupons.scrollPosition;
        fiveSeconds();
        assertEquals(sale, sales.currentPosition);
        assertEquals(coupon, coupons.scrollPosition);
        return null;
    }

    static void fiveSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * The search view is the action view of the toolbar's product search item.
     */
    SearchView search() {
        MenuItem item = ((Toolbar) market.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_search_products);
        return (SearchView) MenuItemCompat.getActionView(item);
    }

    @Test
    public void searchAcrossMerchantsOpensTheProductsStore() throws Exception {
        search().setQuery("apple", true);
        // A submitted search hides the pager and shows a result list, and the stub data has two
        // products matching the query.
        waitFor(() -> market.searchShown);
        assertEquals(View.GONE, market.pager.getVisibility());
        RecyclerView results = (RecyclerView) market.findViewById(R.id.productsearch_recycler_view);
        assertEquals(2, results.getAdapter().getItemCount());
        tap(results, 0);
        View row = results.getLayoutManager().findViewByPosition(0);
        assertEquals("Red Apple", text(row, R.id.product_name));
        assertEquals("INR 180.00", text(row, R.id.product_discamount));
        assertEquals("Green Grocer", text(row, R.id.merchant_name));
        Intent store = shadowOf(market).getNextStartedActivity();
        // The store intent carries the product's category and type, plus the product itself as a
        // serializable extra.
        assertEquals("Fruits", store.getStringExtra("pscatg"));
        assertEquals("01", store.getStringExtra("psptype"));
        assertEquals("1001", ((ArraysClass) store.getSerializableExtra("pdata")).getId());

        // Back closes the search, removes the result list and shows the pager again.
        market.onBackPressed();
        assertTrue(!market.searchShown && market.findViewById(R.id.productsearch_recycler_view) == null);
        assertEquals(View.VISIBLE, market.pager.getVisibility());
    }

    @Test
    public void searchWithoutMatchOrServerSaysSo() throws Exception {
        search().setQuery("zzz", true);
        // No match gives a Search dialog, and an unreachable server gives an ERROR dialog.
        assertEquals("No items found...", content(waitForDialog("Search")));
        AppTestSupport.withServerDown(() -> {
            search().setQuery("apple", true);
            waitForDialog("ERROR");
            return null;
        });
    }

    @Test
    public void searchPricesAreKeptToCentsAndAnUnreadablePriceIsAnError() throws Exception {
        // Search prices must be kept to two places with halves rounded up: 12.345 shows as 12.35
        // and 0.005 as 0.01.
        withEntry("products", product("1009", "Plum", "PIECE", "12.345", "0.005"), () -> {
            search().setQuery("plum", true);
            waitFor(() -> market.searchShown);
            assertEquals("12.35", market.productSearchArray.get(0).getData().getProduct_price());
            assertEquals("0.01", market.productSearchArray.get(0).getData().getShipping_chrgs());
            return null;
        });
        market.onBackPressed();
        // An empty price can't be read, so the whole search ends in an ERROR dialog.
        withEntry("products", product("1009", "Plum", "PIECE", "", "0.00"), () -> {
            search().setQuery("plum", true);
            waitForDialog("ERROR");
            return null;
        });
    }

    @Test
    public void shareHandsATextIntentToTheProvider() throws Exception {
        MenuItem share = ((Toolbar) market.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_share);
        // The share item is selected directly. Its chooser model is then read by reflection from
        // the support library's hidden ActivityChooserModel under the default share_history.xml,
        // and it must hold a plain-text intent with the invite text.
        market.onOptionsItemSelected(share);
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Object chooser = model.getMethod("get", Context.class, String.class).invoke(null, market, "share_history.xml");
        Intent intent = (Intent) model.getMethod("getIntent").invoke(chooser);
        assertNotNull(intent);
        assertEquals("text/plain", intent.getType());
        assertEquals("Hey, try out ShopSpot, your own marketplace", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
