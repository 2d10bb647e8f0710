/*
 * Drives MainActivity under Robolectric and checks what the store shows from the served shop data:
 * the title, the tabs, the saved merchant preferences, the home carousel and ad sliders, the
 * category rows, the drawer, search, sharing and the colour chooser. Each test opens the store
 * with AppTestSupport.openStore(0) into the field store. It then reads views, public fields and
 * static fields of the app, waiting with waitFor or idling the main looper so background answers
 * land first. Some tests run a block inside AppTestSupport helpers (withServerDown,
 * withServerHeld, withEntry) to check error dialogs, late answers and rows that were kept.
 */
package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.tap;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitFor;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torraria.maktechserve.makshoppe.util.AppState;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The activity under test. Each test assigns it from openStore, and every helper below reads
     * it, so they may be called only after that.
     */
    MainActivity store;

    /**
     * AppState.productGrids and both HomeFragment ad lists are static and outlive an activity.
     * Without emptying them here, rows or ads filled by one test would still be there in the next
     * and could hide whether that test's own request was made or failed.
     */
    @Before
    public void clearCaches() {
        AppState.productGrids.clear();
        HomeFragment.mainAds.clear();
        HomeFragment.sideAds.clear();
    }

    /**
     * A missing id gives a NullPointerException, and an id of some other view type fails the cast.
     * String.valueOf turns a null text into "null", so the assertion fails instead of throwing.
     */
    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    Toolbar toolbar() {
        return (Toolbar) store.findViewById(R.id.tool_bar);
    }

    /**
     * Asks the pager's adapter for the fragment at page 0, the home tab, so its view and counters
     * can be read.
     */
    HomeFragment home() {
        return (HomeFragment) store.tabPagerAdapter.instantiateItem(store.viewPager, 0);
    }

    /**
     * The pager moves first, and the looper is idled so the page change runs and that page's
     * fragment exists before the adapter is asked for it.
     */
    CategoryFragment category(int position) {
        store.viewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (CategoryFragment) store.tabPagerAdapter.instantiateItem(store.viewPager, position);
    }

    @Test
    public void storeStartsWithTheMerchantsTitleTabsAndPreferences() throws Exception {
        // Whatever merchant openStore(0) selects, the one shown afterwards has MID 1, and the
        // expected title, tabs and preferences below are that merchant's.
        store = AppTestSupport.openStore(0);
        assertEquals("Green Grocer", String.valueOf(toolbar().getTitle()));
        // The tabs are "Home" followed by one tab per category, so two categories give a count of
        // 3.
        assertArrayEquals(new CharSequence[]{"Home", "Fruits", "Dairy"}, store.pageTitles);
        assertEquals(3, store.tabPagerAdapter.getCount());
        // Mode 0 is MODE_PRIVATE. CATEGORY_n and CATEGORYID_n count categories from 0 without
        // Home, "<name>_SUBSECTION_COUNT" holds the number of sub-categories, and SUB_<name>_<n>
        // holds their ids. For example, Fruits has 2 sub-categories, and entry 1 is 102.
        SharedPreferences merchant = store.getSharedPreferences("Merchant", 0);
        assertEquals(1, merchant.getInt("MID", 0));
        assertEquals("Fruits", merchant.getString("CATEGORY_0", null));
        assertEquals(20, merchant.getInt("CATEGORYID_1", 0));
        assertEquals(2, merchant.getInt("Fruits_SUBSECTION_COUNT", 0));
        assertEquals(102, merchant.getInt("SUB_Fruits_1", 0));
        assertArrayEquals(new String[]{"COD - Delivery @Address", "COD - Pickup @Shop", "Pay by Credit/Debit Card, NetBanking, Wallets"}, store.paymentModes);
    }

    @Test
    public void homeTabShowsNewArrivalsAndSlidingAds() throws Exception {
        store = AppTestSupport.openStore(0);
        final HomeFragment fragment = home();
        final View home = fragment.getView();
        // The slider counts are set on the main thread, once each slider is built
        waitFor(() -> ((LinearLayout) home.findViewById(R.id.carousel)).getChildCount() == 2 && fragment.mainAdCount == 2 && fragment.sideAdCount == 1);
        // Child 0 is the first new arrival. Its full price and its discounted price show in
        // separate texts, each with the currency and two decimals.
        View apple = ((LinearLayout) home.findViewById(R.id.carousel)).getChildAt(0);
        assertEquals("Red Apple", text(apple, R.id.txtScroll));
        assertEquals("INR 200.00", text(apple, R.id.txtAmt));
        assertEquals("INR 180.00", text(apple, R.id.txtdisc));
        // mainSliderPager is static on HomeFragment, and its adapter has one page per main ad,
        // matching mainAdCount of 2.
        assertEquals(2, HomeFragment.mainSliderPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mindicator).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sindicator).getVisibility());

        // Tapping an item's image opens that product's page inside the activity, setting
        // productDetailShown and filling productView.
        apple.findViewById(R.id.imageScroll).performClick();
        assertTrue(store.productDetailShown);
        assertEquals("Product: Red Apple", text(store.productView, R.id.prodName));
    }

    @Test
    public void homeSlidersStopWithTheStore() throws Exception {
        store = AppTestSupport.openStore(0);
        final HomeFragment home = home();
        waitFor(() -> home.mainAdCount == 2 && home.sideAdCount == 1);
        // Fifteen seconds of main-looper time lets the timed slides run. After that, the side
        // slider's index reads 1 and the main pager reads page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, home.sideAdIndex);
        assertEquals(0, HomeFragment.mainSliderPager.getCurrentItem());
        // Once the activity is destroyed, a further 15 seconds must leave the main pager on the
        // same page, so its timed slides no longer post changes for the closed store.
        AppTestSupport.store.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, HomeFragment.mainSliderPager.getCurrentItem());
    }

    @Test
    public void homeAnswersThatArriveAfterTheStoreClosedShowNothing() throws Exception {
        store = AppTestSupport.openStore(0);
        // The first store's intent is kept so that the second activity is built with the same
        // start data.
        final Intent again = store.getIntent();
        AppTestSupport.store.pause().stop().destroy();
        // A one-element array lets the lambda hand the fragment out, because a lambda may capture
        // only effectively final locals.
        final HomeFragment[] home = new HomeFragment[1];
        AppTestSupport.withServerHeld(() -> {
            AppTestSupport.store = Robolectric.buildActivity(MainActivity.class, again).setup();
            store = AppTestSupport.store.get();
            home[0] = home();
            AppTestSupport.store.pause().stop().destroy();
            return null;
        });
        // The dialog count is taken before the late answers are handled. The progress bar going
        // GONE marks that the home request finished, and one more idle second must add no dialog
        // for the destroyed store.
        int dialogs = ShadowDialog.getShownDialogs().size();
        waitFor(() -> home[0].progressBar.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The ad requests queued behind still read the merchant after the store closed
        waitFor(() -> HomeFragment.sideAds.size() > 0);
        assertEquals(2, HomeFragment.mainAds.size());
    }

    @Test
    public void newArrivalsThatCantBeReadAreAnError() throws Exception {
        // The block runs with a products entry built by AppTestSupport.product whose units field
        // is removed and whose "101" is changed to "109". The app must report the new arrivals
        // with an ERROR dialog and leave the carousel empty.
        AppTestSupport.withEntry("products", AppTestSupport.product("1010", "Quince", "PIECE", "80.00", "0.00")
                .replace(", \"units\": \"PIECE\"", "").replace("\"101\"", "\"109\""), () -> {
            store = AppTestSupport.openStore(0);
            waitForDialog("ERROR");
            assertEquals(0, ((LinearLayout) home().getView().findViewById(R.id.carousel)).getChildCount());
            return null;
        });
    }

    @Test
    public void aKnownLocationAsksForTheAdsNearIt() throws Exception {
        // The shadow location manager reports a GPS fix at 51.5, -0.1 before the store opens, so
        // the home fragment has a location. With no main ads for that point, the slider ends up
        // GONE and mainAds stays empty.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location farAway = new Location(LocationManager.GPS_PROVIDER);
        farAway.setLatitude(51.5);
        farAway.setLongitude(-0.1);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(farAway);
        store = AppTestSupport.openStore(0);
        assertTrue(home().hasLocation);
        waitFor(() -> HomeFragment.mainSliderPager != null && HomeFragment.mainSliderPager.getVisibility() == View.GONE);
        assertEquals(0, HomeFragment.mainAds.size());
    }

    @Test
    public void categoryTabShowsARowPerSubCategoryAndKeepsThem() throws Exception {
        store = AppTestSupport.openStore(0);
        // Page 1 is the first category, Fruits, because page 0 is Home.
        final CategoryFragment fruits = category(1);
        final LinearLayout rows = (LinearLayout) fruits.getView().findViewById(R.id.CommonlinearLayout);
        // One row is added per sub-category once its products arrive, so Fruits, with 2
        // sub-categories, ends with two rows.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Apples", text(rows.getChildAt(0), R.id.cattextView));
        assertEquals(2, ((ViewGroup) rows.getChildAt(0).findViewById(R.id.carousel)).getChildCount());
        assertEquals("Bananas", text(rows.getChildAt(1), R.id.cattextView));

        ViewGroup banana = (ViewGroup) ((ViewGroup) rows.getChildAt(1).findViewById(R.id.carousel)).getChildAt(0);
        // A tile's overflow button opens a PopupMenu whose first item leads to the cart. With
        // nothing added, the Cart dialog reads as empty.
        banana.findViewById(R.id.opt_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("View Cart", String.valueOf(menu.getMenu().getItem(0).getTitle()));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("Your cart is Empty", content(waitForDialog("Cart")));

        // Tapping a tile's name also opens that product's page.
        banana.findViewById(R.id.txtScroll).performClick();
        assertEquals("Product: Banana", text(store.productView, R.id.prodName));

        // A second fragment for the same page, built with no answers from the server, must still
        // show both rows from what the first load kept. commitNow attaches it at once, before
        // onCreateView is called by hand.
        AppTestSupport.withServerDown(() -> {
            CategoryFragment again = CategoryFragment.newInstance(1);
            store.getSupportFragmentManager().beginTransaction().add(again, "again").commitNow();
            View view = again.onCreateView(store.getLayoutInflater(), null, null);
            assertEquals(2, ((LinearLayout) view.findViewById(R.id.CommonlinearLayout)).getChildCount());
            return null;
        });
    }

    @Test
    public void serverErrorsShowTheirDialogs() throws Exception {
        store = AppTestSupport.openStore(0);
        AppTestSupport.withServerDown(() -> {
            // Opening Dairy (page 2) with no server gives an ERROR dialog. Its negative button
            // must start an ACTION_MAIN intent.
            category(2);
            waitForDialog("ERROR").getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick();
            assertEquals(Intent.ACTION_MAIN, shadowOf(store).getNextStartedActivity().getAction());
            // Adding the fragment again gives a second ERROR, whose positive button starts another
            // activity. A search then fails with ERROR too.
            store.getSupportFragmentManager().beginTransaction().add(CategoryFragment.newInstance(2), "again").commitNow();
            waitForDialog("ERROR").getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
            search("apple");
            waitForDialog("ERROR");
            return null;
        });
        // getNextStartedActivity takes started intents in order. Since the ACTION_MAIN one was
        // already taken, this is the one started later in the block, and building MainActivity
        // from it after the block must bring back the same store title.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        assertEquals("Green Grocer", String.valueOf(((Toolbar) again.findViewById(R.id.tool_bar)).getTitle()));
    }

    /**
     * Passing true makes setQuery submit at once, taking the same path as a user's submit on the
     * toolbar's SearchView.
     */
    void search(String query) {
        ((SearchView) MenuItemCompat.getActionView(toolbar().getMenu().findItem(R.id.action_search))).setQuery(query, true);
    }

    @Test
    public void drawerHeaderRowsAndOrders() throws Exception {
        store = AppTestSupport.openStore(0);
        RecyclerView drawer = (RecyclerView) store.findViewById(R.id.RecyclerView);
        // Row 0 is the header with the merchant's name and mail. Tapping it starts a chooser that
        // wraps a mail intent addressed to that mail.
        tap(drawer, 0);
        View header = drawer.getLayoutManager().findViewByPosition(0);
        assertEquals("Green Grocer Pvt Ltd", text(header, R.id.name));
        assertEquals("orders@greengrocer.example", text(header, R.id.email));
        Intent mail = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"orders@greengrocer.example"}, sendTo.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // After the cart button is pressed, tapping row 3 (Dairy) must still move the pager to
        // page 2 and leave the tabs visible.
        store.findViewById(R.id.btn_cart).performClick();
        tap(drawer, 3);
        assertEquals("Dairy", text(drawer.getLayoutManager().findViewByPosition(3), R.id.rowText));
        assertEquals(2, store.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, store.slidingTabs.getVisibility());

        // Row 4 opens the order list. Its rg_views view exists only once that page is built, hence
        // the wait before productDetailShown's counterpart, orderListShown, is checked.
        tap(drawer, 4);
        assertEquals("My Orders", text(drawer.getLayoutManager().findViewByPosition(4), R.id.my_orders));
        waitFor(() -> store.findViewById(R.id.rg_views) != null);
        assertTrue(store.orderListShown);
    }

    @Test
    public void searchInTheStoreOpensProductsAndBackStepsOut() throws Exception {
        store = AppTestSupport.openStore(0);
        search("apple");
        // The results replace the pager, which goes GONE. "apple" matches two products, and row 1
        // is Green Apple.
        waitFor(() -> AppTestSupport.showsResultsFor(store, "apple"));
        assertEquals(View.GONE, store.viewPager.getVisibility());
        RecyclerView results = store.productSearchRecycler;
        assertEquals(2, results.getAdapter().getItemCount());
        tap(results, 1);
        assertEquals("Product: Green Apple", text(store.productView, R.id.prodName));
        // Back from a product page detaches productView and returns to the results, which stay
        // attached.
        store.onBackPressed();
        assertNull(store.productView.getParent());
        View firstResults = store.searchLayout;
        assertNotNull(firstResults.getParent());

        // A new search drops the earlier results layout. A search made from a product page drops
        // that page and attaches fresh results, and back from results restores the tabs and the
        // pager.
        search("banana");
        waitFor(() -> AppTestSupport.showsResultsFor(store, "banana"));
        assertNull(firstResults.getParent());
        tap(store.productSearchRecycler, 0);
        View productPage = store.productView;
        search("apple");
        waitFor(() -> AppTestSupport.showsResultsFor(store, "apple"));
        assertNull(productPage.getParent());
        assertNotNull(store.searchLayout.getParent());
        store.onBackPressed();
        assertNull(store.searchLayout.getParent());
        assertEquals(View.VISIBLE, store.slidingTabs.getVisibility());
        assertEquals(View.VISIBLE, store.viewPager.getVisibility());

        // A query with no match shows a Search dialog instead of results.
        search("zzz");
        assertEquals("No items found...", content(waitForDialog("Search")));
    }

    @Test
    public void shareHandsATextIntentToTheProvider() throws Exception {
        store = AppTestSupport.openStore(0);
        // The share action's intent is held by the support library's ActivityChooserModel for the
        // history file share_history.xml. It is read here by reflection through that class's
        // static get and its getIntent.
        store.onOptionsItemSelected(toolbar().getMenu().findItem(R.id.action_share));
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Object chooser = model.getMethod("get", Context.class, String.class).invoke(null, store, "share_history.xml");
        Intent intent = (Intent) model.getMethod("getIntent").invoke(chooser);
        assertEquals("text/plain", intent.getType());
        assertEquals("Hey, try out Shop Hub, your own marketplace", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void colourChooserColoursTheBarsAndRemembersThePick() throws Exception {
        store = AppTestSupport.openStore(0);
        store.onOptionsItemSelected(toolbar().getMenu().findItem(R.id.action_colorchooser));
        // Idling runs the fragment transaction that shows the chooser, so findFragmentByTag can
        // find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR");
        GridLayout grid = (GridLayout) chooser.getDialog().findViewById(R.id.grid);
        // Tapping cell 2 must colour the tab bar with entry 2 of R.array.colors and store 2 in
        // MainActivity.preselectedColor. That field is static and is not reset in clearCaches, so
        // it keeps 2 for later tests in the same run.
        grid.getChildAt(2).performClick();
        int pink = store.getResources().obtainTypedArray(R.array.colors).getColor(2, 0);
        assertEquals(pink, ((ColorDrawable) store.slidingTabs.getBackground()).getColor());
        assertEquals(2, MainActivity.preselectedColor);

        store.onOptionsItemSelected(toolbar().getMenu().findItem(R.id.action_colorchooser));
        shadowOf(Looper.getMainLooper()).idle();
        chooser = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("COLOR_SELECTOR");
        grid = (GridLayout) chooser.getDialog().findViewById(R.id.grid);
        // Reopening the chooser marks the remembered pick: cell 2's first child, its mark, is
        // visible, and cell 0's is hidden.
        assertEquals(View.VISIBLE, ((ViewGroup) grid.getChildAt(2)).getChildAt(0).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) grid.getChildAt(0)).getChildAt(0).getVisibility());
    }
}
