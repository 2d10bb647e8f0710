/*
 * Robolectric tests for the store's account actions: login, logout, sign-up, rating, and the
 * notification token sent at start. Each test opens the first merchant's store through
 * AppTestSupport.openStore, which starts the local ShopServer and goes through the marketplace.
 * The tests then click buttons in the MaterialDialog forms and read the message line each form
 * writes into. Answers arrive from background requests, so each check on an answer follows
 * waitFor, which idles the main looper until the condition holds. After an account action,
 * storeComesBack checks the restart intent and rebuilds the activity from it.
 */
package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitFor;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.torraria.maktechserve.makshoppe.model.Merchant;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs each test on the JVM against a simulated Android framework, so dialogs,
 * preferences and started intents can be read through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The activity under test. storeComesBack replaces it with the rebuilt instance, so helpers
     * such as menu always read the current store.
     */
    MainActivity store;

    /**
     * The tests read login and logout visibility from this toolbar menu to tell which account
     * state the store started with.
     */
    Menu menu() {
        return ((Toolbar) store.findViewById(R.id.tool_bar)).getMenu();
    }

    /**
     * Selecting the login item shows a MaterialDialog. The tests keep its custom view and read the
     * error line from it even after the store restarts.
     */
    View loginDialog() {
        store.onOptionsItemSelected(menu().findItem(R.id.action_login));
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    /**
     * String.valueOf turns the CharSequence into a String, so assertEquals compares text rather
     * than the span type.
     */
    static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    static void fill(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** The store as it comes back after an account action: the same merchant, with the menu for the new state. */
    MainActivity storeComesBack() {
        // getNextStartedActivity pops the latest started intent. It must reopen MainActivity with
        // the merchant as JSON under MyMerchant, and mid 1 is the merchant that openStore(0)
        // opened.
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, new Gson().fromJson(next.getStringExtra("MyMerchant"), Merchant.class).getMid());
        // The old controller goes through pause, stop and destroy before the new one is built. The
        // new controller goes back into AppTestSupport.store, where the shared helpers look for
        // it.
        AppTestSupport.store.pause().stop().destroy();
        AppTestSupport.store = Robolectric.buildActivity(MainActivity.class, next).setup();
        store = AppTestSupport.store.get();
        // The toolbar title shows that the rebuilt store loaded the same merchant.
        assertEquals("Green Grocer", String.valueOf(((Toolbar) store.findViewById(R.id.tool_bar)).getTitle()));
        return store;
    }

    /**
     * The login flag lives in the msStat preferences under Loggedin, and reads false when it was
     * never written.
     */
    static boolean loggedIn() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("msStat", 0).getBoolean("Loggedin", false);
    }

    /**
     * withEntry adds the user record to the server's users list only while the click runs, so
     * other tests see the data unchanged. The password holds %, / and #, which must survive form
     * encoding to match.
     */
    @Test
    public void loginWithTheRightPasswordThenLogout() throws Exception {
        store = AppTestSupport.openStore(0);
        assertTrue(menu().findItem(R.id.action_login).isVisible());
        final View form = loginDialog();
        fill(form, R.id.loginEmail, "mira+shop@mail.example");
        fill(form, R.id.loginPassword, "50%/off#1");
        AppTestSupport.withEntry("users", "{\"Emailid\": \"mira+shop@mail.example\", \"Pwd\": \"50%/off#1\"}", () -> {
            form.findViewById(R.id.btnLogin).performClick();
            // The same line shows errors and the success message, so any text at all means the
            // answer has arrived.
            waitFor(() -> text(form, R.id.login_error).length() > 0);
            return null;
        });
        assertEquals("You are successfully logged in!", text(form, R.id.login_error));
        assertTrue(loggedIn());
        // A successful login restarts the store; after the rebuild the menu offers logout and
        // hides login.
        storeComesBack();
        assertTrue(menu().findItem(R.id.action_logout).isVisible());
        assertFalse(menu().findItem(R.id.action_login).isVisible());

        // Logout clears the flag and finishes the store at once, without waiting on a request,
        // before starting it again.
        store.onOptionsItemSelected(menu().findItem(R.id.action_logout));
        assertFalse(loggedIn());
        assertTrue(store.isFinishing());
        storeComesBack();
        assertTrue(menu().findItem(R.id.action_login).isVisible());
    }

    /**
     * Checks run in order: blank fields first, then the email's shape, both answered at once. Only
     * a well-formed pair is sent, and the server's refusal shows as Error.
     */
    @Test
    public void loginFormRefusesBlankAndMalformedInputAndReportsEachAnswer() throws Exception {
        store = AppTestSupport.openStore(0);
        final View form = loginDialog();
        form.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please fill the form, don't leave any field blank", text(form, R.id.login_error));
        fill(form, R.id.loginEmail, "asha");
        fill(form, R.id.loginPassword, "secret1");
        form.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter valid email", text(form, R.id.login_error));
        fill(form, R.id.loginEmail, "asha@mail.example");
        fill(form, R.id.loginPassword, "wrong");
        form.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> text(form, R.id.login_error).equals("Error"));
        assertFalse(loggedIn());

        // The handler is driven directly with status codes. 404 and 500 each show their own
        // message, and a body whose success is true sets the form's loggedIn flag.
        LoginForm answered = new LoginForm("a@b.example", "x", form);
        LoginResponseHandler handler = new LoginResponseHandler(answered);
        handler.onFailure(404, null, null, null);
        assertEquals("Requested resource not found", text(form, R.id.login_error));
        handler.onFailure(500, null, null, null);
        assertEquals("Something went wrong at server end", text(form, R.id.login_error));
        handler.onSuccess(200, null, "{\"success\":\"true\"}".getBytes());
        assertTrue(answered.loggedIn);
        // With the server stopped the request fails to connect, and the form shows the
        // unexpected-error text.
        AppTestSupport.withServerDown(() -> {
            form.findViewById(R.id.btnLogin).performClick();
            waitFor(() -> text(form, R.id.login_error).startsWith("Unexpected Error occcured!"));
            return null;
        });
    }

    /**
     * Blank fields and unequal passwords are refused locally. A valid form registers, greets with
     * the email and restarts the store.
     */
    @Test
    public void signUpRegistersOnceAndTheStoreComesBack() throws Exception {
        store = AppTestSupport.openStore(0);
        // The sign-up form opens from the login dialog's sign-up button and becomes the latest
        // dialog.
        loginDialog().findViewById(R.id.btnSignUp).performClick();
        final View form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        form.findViewById(R.id.btnSignUp).performClick();
        assertEquals("Please fill the form, don't leave any field blank", text(form, R.id.signup_error));
        fill(form, R.id.signupEmail, "ravi@mail.example");
        fill(form, R.id.signupMobile, "9123456789");
        fill(form, R.id.signupPassword, "pw1");
        fill(form, R.id.signupConfPassword, "pw2");
        form.findViewById(R.id.btnSignUp).performClick();
        assertEquals("Passwords do not match", text(form, R.id.signup_error));
        fill(form, R.id.signupConfPassword, "pw1");
        form.findViewById(R.id.btnSignUp).performClick();
        waitFor(() -> text(form, R.id.signup_error).startsWith("You are"));
        assertEquals("You are successfully registered in! Welcome ravi@mail.example", text(form, R.id.signup_error));
        storeComesBack();

        // The old form view is still held, so a second click resubmits the same email. The server
        // refuses it because the first sign-up stays in its data.
        form.findViewById(R.id.btnSignUp).performClick();
        waitFor(() -> text(form, R.id.signup_error).equals("Email id already registered"));
    }

    @Test
    public void ratingSendsTheChosenStarsOnly() throws Exception {
        // The rating's customer_id comes from the mobile number in the SMS preferences, so that
        // number is written before the store opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("SMS", 0).edit().putString("mobile", "9876543210").commit();
        store = AppTestSupport.openStore(0);
        // The number of ratings already on the server is the baseline. A submit with no stars must
        // leave the count unchanged, and a real one must land at index sent.
        int sent = AppTestSupport.server().ratings().size();
        store.onOptionsItemSelected(menu().findItem(R.id.action_rateapp));
        View form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Green Grocer", text(form, R.id.merchantNameTV));
        form.findViewById(R.id.ratingSubmtbtn).performClick();
        assertEquals(sent, AppTestSupport.server().ratings().size());

        store.onOptionsItemSelected(menu().findItem(R.id.action_rateapp));
        form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        // Four stars shows the label Great. Gson reads the posted numbers back as doubles, so mid
        // 1 and rating 4 compare as 1.0 and 4.0.
        assertEquals("Great", text(form, R.id.rateMessage));
        form.findViewById(R.id.ratingSubmtbtn).performClick();
        assertTrue(content((MaterialDialog) ShadowDialog.getLatestDialog()).startsWith("Thank you for submiting rating"));
        Map<String, Object> rating = AppTestSupport.server().ratings().get(sent);
        assertEquals(1.0, rating.get("mid"));
        assertEquals(4.0, rating.get("rating"));
        assertEquals("9876543210", rating.get("customer_id"));

        // form is reassigned above and so can't be used inside the lambda; this final copy can.
        // With the server stopped, the same submit shows the unable-to-submit dialog.
        final View again = form;
        AppTestSupport.withServerDown(() -> {
            again.findViewById(R.id.ratingSubmtbtn).performClick();
            assertTrue(content((MaterialDialog) ShadowDialog.getLatestDialog()).startsWith("Unable to submit rating to server"));
            return null;
        });
    }

    /**
     * A token whose refresh flag is Y in the default preferences is posted when the store starts,
     * along with the mobile number. The server records them under api and mob, and the store
     * writes Y to gid in muserextras.
     */
    @Test
    public void aRefreshedTokenIsSentAtTheStoresStart() throws Exception {
        SharedPreferences device = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        device.edit().putString("fb_tkn_refreshed", "Y").putString("firebase_token", "token-42").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("SMS", 0).edit().putString("mobile", "9876543210").commit();
        // The count of keys already on the server is the baseline, so the new post must sit at
        // index sent.
        int sent = AppTestSupport.server().serverKeys().size();
        store = AppTestSupport.openStore(0);
        Map<String, Object> key = AppTestSupport.server().serverKeys().get(sent);
        assertEquals("token-42", key.get("api"));
        assertEquals("9876543210", key.get("mob"));
        assertEquals("Y", store.getSharedPreferences("muserextras", 0).getString("gid", "X"));
        // An AlertDialog is also shown while the store starts with a refreshed token.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
    }
}
