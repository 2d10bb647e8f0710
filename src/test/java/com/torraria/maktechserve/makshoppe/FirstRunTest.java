/*
 * Walks the first-run flow: SplashActivity shows the server's terms, Customer takes a mobile
 * number and records onboarding in the SMS and ONETIME preferences, and GetMerchantDetails loads
 * the merchants and passes them as JSON to MultiMerchant. Each screen is built by hand from the
 * intent the one before it started, since Robolectric does not launch them. Other tests cover
 * declining the terms, server and network failures, later runs that skip the terms, and an empty
 * number. Preference values set in one step decide where the next splash goes, so their order
 * inside a test matters.
 */
package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitFor;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torraria.maktechserve.makshoppe.model.Merchant;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the shared stub server once, before any test in the class, so the first test's
        // requests find it running.
        AppTestSupport.server();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Returns the class name of the next started activity, or its action when the intent names no
     * component, or null when nothing was started. This lets explicit and implicit launches be
     * checked the same way.
     */
    static String nextActivity(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void agreeToTermsGiveANumberAndTheMerchantsOpen() throws Exception {
        SplashActivity splash = AppTestSupport.launch();
        MaterialDialog terms = waitForDialog("Terms & Conditions");
        // The dialog must show the terms text exactly as the server serves it.
        assertEquals(AppTestSupport.server().termsText(), content(terms));
        terms.getActionButton(DialogAction.POSITIVE).performClick();
        Intent toCustomer = shadowOf(splash).getNextStartedActivity();
        assertEquals(Customer.class.getName(), toCustomer.getComponent().getClassName());

        Customer customer = Robolectric.buildActivity(Customer.class, toCustomer).setup().get();
        ((EditText) customer.findViewById(R.id.mobile)).setText("9876543210");
        customer.findViewById(R.id.continue_btn).performClick();
        // Continuing stores the number, sets onboard to 1 and clears isFirstRun before moving on
        // to the merchant loader.
        assertEquals("9876543210", prefs("SMS").getString("mobile", null));
        assertEquals(1, prefs("SMS").getInt("onboard", 0));
        assertFalse(prefs("ONETIME").getBoolean("isFirstRun", true));
        Intent toMerchants = shadowOf(customer).getNextStartedActivity();
        assertEquals(GetMerchantDetails.class.getName(), toMerchants.getComponent().getClassName());

        final GetMerchantDetails loader = Robolectric.buildActivity(GetMerchantDetails.class, toMerchants).setup().get();
        // The loader finishes once the merchants have arrived and it has started the marketplace.
        waitFor(() -> loader.isFinishing());
        Intent toMarket = shadowOf(loader).getNextStartedActivity();
        assertEquals(MultiMerchant.class.getName(), toMarket.getComponent().getClassName());
        // The merchant list travels as a JSON extra and is read back with a Gson TypeToken. The
        // stub server serves two merchants, and the first has three sub-categories.
        List<Merchant> merchants = new Gson().fromJson(toMarket.getStringExtra("MyMerchant"), new TypeToken<List<Merchant>>() { }.getType());
        assertEquals(2, merchants.size());
        assertEquals("Green Grocer", merchants.get(0).getDisplayname());
        assertEquals(3, merchants.get(0).getSub_category_details().size());
    }

    @Test
    public void disagreeClosesTheApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForDialog("Terms & Conditions").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheErrorAndCloseFinishes() throws Exception {
        // Inside withServerDown, both the splash and the loader show an ERROR dialog whose
        // negative button closes that screen.
        AppTestSupport.withServerDown(() -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitForDialog("ERROR").getActionButton(DialogAction.NEGATIVE).performClick();
            assertTrue(splash.isFinishing());
            final GetMerchantDetails loader = Robolectric.buildActivity(GetMerchantDetails.class).setup().get();
            waitForDialog("ERROR").getActionButton(DialogAction.NEGATIVE).performClick();
            assertTrue(loader.isFinishing());
            return null;
        });
    }

    @Test
    public void withoutANetworkTheRetryDialogShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MaterialDialog dialog = waitForDialog("ERROR");
        assertEquals("Please check your Internet Connection...", content(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button retries by starting SplashActivity again.
        assertEquals(SplashActivity.class.getName(), nextActivity(splash));

        GetMerchantDetails loader = Robolectric.buildActivity(GetMerchantDetails.class).setup().get();
        waitForDialog("ERROR").getActionButton(DialogAction.NEGATIVE).performClick();
        // The loader's negative button starts an implicit ACTION_MAIN intent, which nextActivity
        // reports by its action.
        assertEquals(Intent.ACTION_MAIN, nextActivity(loader));
    }

    static void splashShown() {
        // Advances the main looper's clock by three seconds so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void laterRunsGoOnByThemselves() throws Exception {
        // With isFirstRun false and no onboard flag, the splash goes straight to the merchant
        // loader without showing the terms.
        prefs("ONETIME").edit().putBoolean("isFirstRun", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashShown();
        assertEquals(GetMerchantDetails.class.getName(), nextActivity(splash));

        // Once onboard is 1, the splash goes to Customer instead. Customer then forwards to the
        // loader and finishes by itself, without waiting for input.
        prefs("SMS").edit().putInt("onboard", 1).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashShown();
        assertEquals(Customer.class.getName(), nextActivity(splash));
        Customer customer = Robolectric.buildActivity(Customer.class).setup().get();
        assertEquals(GetMerchantDetails.class.getName(), nextActivity(customer));
        assertTrue(customer.isFinishing());
    }

    @Test
    public void anEmptyNumberIsRefusedAndNothingStored() {
        Customer customer = Robolectric.buildActivity(Customer.class).setup().get();
        customer.findViewById(R.id.continue_btn).performClick();
        // An empty field gets a toast, leaves both SMS keys unset and starts no activity.
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("SMS").contains("mobile"));
        assertFalse(prefs("SMS").contains("onboard"));
        assertEquals(null, shadowOf(customer).getNextStartedActivity());
    }
}
