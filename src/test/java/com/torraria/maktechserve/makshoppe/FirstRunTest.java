package com.torraria.maktechserve.makshoppe;

import static com.torraria.maktechserve.makshoppe.AppTestSupport.content;
import static com.torraria.maktechserve.makshoppe.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void splashShowsTheStandInsTermsAndAgreeOpensCustomer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MaterialDialog terms = waitForDialog("Terms & Conditions");
        assertEquals(AppTestSupport.server().termsText(), content(terms));
        terms.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Customer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
