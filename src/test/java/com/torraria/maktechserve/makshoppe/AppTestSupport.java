package com.torraria.maktechserve.makshoppe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShopServer;

/** Starts the server stand-in once per test run and waits for the app's background work. */
final class AppTestSupport {
    static ShopServer server;
    static ActivityController<MainActivity> store;

    static synchronized ShopServer server() throws Exception {
        if (server == null) {
            server = new ShopServer("stubs/data.json");
            try {
                server.start();
            } catch (BindException alreadyRunning) {
                // the README's start command may have one running
            }
        }
        return server;
    }

    /** Starts the activity the manifest names as the launcher, as the home screen does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> type = (Class<T>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Runs the code with the stand-in stopped, as when the server can't be reached. */
    static void withServerDown(Callable<Void> body) throws Exception {
        server().stop();
        try {
            body.call();
        } finally {
            server.start();
        }
    }

    /** Runs the code while the shop's port takes connections and answers none, as a stalled server does. */
    static void withServerHeld(Callable<Void> body) throws Exception {
        server().stop();
        ServerSocket held = new ServerSocket(ShopServer.PORT, 50, InetAddress.getByName("127.0.0.1"));
        try {
            body.call();
        } finally {
            // the stalled requests fail only once the server is back, so none queued behind them is refused
            List<Socket> stalled = new ArrayList<>();
            held.setSoTimeout(100);
            try {
                while (true) {
                    stalled.add(held.accept());
                }
            } catch (SocketTimeoutException none) {
                // every stalled request is taken
            }
            held.close();
            server.start();
            for (Socket request : stalled) {
                request.close();
            }
        }
    }

    /** Runs the code while the stand-in's data also holds this entry (JSON) in the named list. */
    @SuppressWarnings("unchecked")
    static void withEntry(String list, String json, Callable<Void> body) throws Exception {
        List<Object> entries = (List<Object>) server().data.get(list);
        Object entry = new Gson().fromJson(json, Map.class);
        synchronized (server) {
            entries.add(entry);
        }
        try {
            body.call();
        } finally {
            synchronized (server) {
                entries.remove(entry);
            }
        }
    }

    /** A product among the first merchant's apples, as the stand-in's data holds them. */
    static String product(String id, String name, String units, String price, String shipping) {
        return "{\"merchant_id\": 1, \"category\": \"Fruits\", \"category_id\": \"10\", \"id\": \"" + id + "\", \"product_type\": \"01\","
                + " \"image\": \"/images/product-" + id + ".png\", \"currency\": \"INR\", \"product_desc\": \"" + name + "\","
                + " \"product_discount_price\": \"0.00\", \"product_name\": \"" + name + "\", \"product_price\": \"" + price + "\","
                + " \"sub_category\": \"Apples\", \"sub_category_id\": \"101\", \"color\": \"\", \"size\": \"\", \"shipping_charges\": \"" + shipping + "\","
                + " \"stock_quantity\": 5, \"product_code\": \"FR-" + id + "\", \"units\": \"" + units + "\"}";
    }

    /** Runs the main looper until the condition holds, while background tasks and the stand-in work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Loads the merchants as GetMerchantDetails does and answers the intent it opens MultiMerchant with. */
    static Intent marketplaceIntent() throws Exception {
        server();
        final GetMerchantDetails loader = Robolectric.buildActivity(GetMerchantDetails.class).setup().get();
        waitFor(() -> loader.isFinishing());
        return shadowOf(loader).getNextStartedActivity();
    }

    /** Opens the store of the marketplace's merchant at the given row, as a tap on it does. */
    static MainActivity openStore(int row) throws Exception {
        MultiMerchant market = Robolectric.buildActivity(MultiMerchant.class, marketplaceIntent()).setup().get();
        ViewPager pager = (ViewPager) market.findViewById(R.id.merchantpager);
        tap(((MerchantsFragment) market.adapter.instantiateItem(pager, 0)).recyclerView, row);
        store = Robolectric.buildActivity(MainActivity.class, shadowOf(market).getNextStartedActivity()).setup();
        waitFor(() -> HomeFragment.mainAds.size() + HomeFragment.sideAds.size() > 0 || ShadowDialog.getLatestDialog() != null);
        return store.get();
    }

    /** Whether the store's search list shows the answer to this query, not an earlier one. */
    static boolean showsResultsFor(MainActivity store, String query) {
        RecyclerView list = store.productSearchRecycler;
        return store.searchActive && list != null && list.getAdapter() instanceof ProductSearchAdapter
                && ((ProductSearchAdapter) list.getAdapter()).products.get(0).getData().getProduct_name().toLowerCase().contains(query);
    }

    /** Taps a row of a RecyclerView as a finger would. */
    static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static MaterialDialog waitForDialog(final String title) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && title.equals(String.valueOf(((MaterialDialog) d).getTitleView().getText()));
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String content(MaterialDialog dialog) {
        return String.valueOf(dialog.getContentView().getText());
    }
}
