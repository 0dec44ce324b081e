package ir.torriro.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import ir.torriro.seller.utility.PrefManage;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sellerserver.SellerServer;

/**
 * Base of the app's tests: a fresh server stand-in for each test (started after Robolectric's
 * setup), a wait that idles the main looper while the network answers, and small helpers to walk
 * the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected SellerServer server;

    @Before
    public void startServer() throws Exception {
        server = SellerServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        assertEquals("asked over plain HTTP", "[]", server.plainPaths.toString());
    }

    /** Idles the main looper until the condition holds (the network answers on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Dialog showing = dialog();
        TextView message = showing == null ? null : showing.findViewById(android.R.id.message);
        fail("timed out waiting for " + what + (message == null ? "" : "; dialog: " + message.getText())
                + "; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Idles the main looper for a while, for answers whose absence is what a test checks. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Stores the login state the verify step leaves for a registered seller. */
    protected static void loggedIn(int sellerId, String phone) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putInt("status", 3).putInt("sellerId", sellerId)
                .putString("phonenumber", phone).putString("registerstatus", "register").commit();
        new PrefManage(context).setSellerId(sellerId);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home for the logged-in seller, once its answer has filled the name. */
    protected static MainActivity home(int sellerId, String phone) {
        loggedIn(sellerId, phone);
        MainActivity main = start(MainActivity.class);
        TextView name = main.findViewById(R.id.textView_name_main);
        waitFor("home", () -> name.length() > 0);
        return main;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the given one started, started in turn. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(expected, intent);
    }

    /** The newest dialog still showing, or null. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the newest alert dialog. */
    protected static void press(int which) {
        AlertDialog dialog = (AlertDialog) dialog();
        assertNotNull("no alert dialog showing", dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
