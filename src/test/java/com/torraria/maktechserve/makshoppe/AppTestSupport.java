package com.torraria.maktechserve.makshoppe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

import stubs.ShopServer;

/** Starts the server stand-in once per test run and waits for the app's background work. */
final class AppTestSupport {
    static ShopServer server;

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

    /** Runs the code with the stand-in stopped, as when the server can't be reached. */
    static void withServerDown(Callable<Void> body) throws Exception {
        server().stop();
        try {
            body.call();
        } finally {
            server.start();
        }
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
