/*
 * Walks the login flow end to end against the test server: the start screen routes by the saved
 * status, the phone form requests an SMS code, the verify screen checks it, and a registration
 * step handles new sellers. The "login" shared preferences carry the state between screens. Status
 * 1 opens verify, 2 opens register and 3 opens home. The verify screen also logs in by itself when
 * a code SMS is broadcast. Network failures show a retry dialog whose negative button sends the
 * request again.
 */
package ir.torriro.seller.first_time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import ir.torriro.seller.AppTestBase;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.utility.PrefManage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sellerserver.SellerServer;

/** Start routing, log in, verify, register, logout. */
public class LoginFlowTest extends AppTestBase {

    @Before
    public void smsAllowed() { // the user allowed SMS reading (asking starts the permission screen)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    private static SharedPreferences login() {
        // These preferences hold status, sellerId, phonenumber and registerstatus, which every
        // screen of the flow reads or writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitStarted(Activity a) {
        // The next screen starts only after the server answers, so the test polls for the started
        // intent instead of checking once.
        waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Phone form → code → verify screen, as far as the next screen's start. */
    private LoginVerfiyActivity phoneForm(String phone) {
        LoginActivity form = start(LoginActivity.class);
        type(form, R.id.editText_phonenumber_login, phone);
        click(form, R.id.button_login_login);
        waitStarted(form);
        // next builds the started screen from the form's pending intent. waitStarted must run
        // first or no intent is there yet.
        return next(form, LoginVerfiyActivity.class);
    }

    private MainActivity home(Activity from) {
        waitStarted(from);
        MainActivity main = next(from, MainActivity.class);
        // The seller's name arrives with a later profile fetch, so an empty name means home has
        // not loaded yet.
        waitFor("home", () -> !text(main, R.id.textViewName_main).isEmpty());
        return main;
    }

    @Test
    public void newSellerFromPhoneThroughCodeAndRegisterToHome() {
        // Persian digits as a Persian keyboard types them
        LoginVerfiyActivity verify = phoneForm("۰۹۱۲۳۳۳۳۳۳۳");
        // Persian digits typed into the phone form reach the verify screen as Latin digits.
        assertEquals("09123333333", text(verify, R.id.editText_phonenumer));
        type(verify, R.id.editText_verifycode, server.lastSmsCode("09123333333"));
        click(verify, R.id.button_login);
        waitStarted(verify);
        RegisterActivity register = next(verify, RegisterActivity.class);
        type(register, R.id.editText_fName_register, "مریم");
        type(register, R.id.editText_lName_register, "احمدی");
        click(register, R.id.radioButton_asnaf_register);
        click(register, R.id.button_register);
        MainActivity main = home(register);

        assertEquals("مریم احمدی", text(main, R.id.textViewName_main));
        // The fixture holds 2 sellers, so the newly registered seller gets id 3.
        SellerServer.Seller s = server.seller("3");
        assertEquals("09123333333 مریم احمدی 1", s.phonenumber + " " + s.f_name + " " + s.l_name + " " + s.mode);
        assertEquals("کد معرف شما: 3", text(main, R.id.textView_refferId_main));
        // Status 3 is the value that routes the start screen to home (see startRoutesByStatus).
        assertEquals(3, login().getInt("status", 0));
        assertEquals(3, login().getInt("sellerId", 0));
    }

    /** An SMS as the radio hands it on: an SMS-DELIVER PDU from "1000", its text in UCS-2. */
    private static byte[] pdu(String body) {
        // UCS-2 text is two bytes per character in big-endian order, which UTF_16BE gives without
        // a byte-order mark.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fixed 15-byte header is written as is, followed by the length and the text.
        out.write(new byte[]{0, 4, 4, (byte) 0x81, 0x01, 0x00, 0, 8, 0x62, 0x21, 0x71, 0, 0, 0, 0}, 0, 15);
        // write(int) keeps only the low eight bits, so the text must fit in 255 bytes, about 127
        // characters.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    @Test
    public void codeSmsSignedInPersianFillsTheCodeAndLogsIn() {
        LoginVerfiyActivity verify = phoneForm("09121111111");
        String code = server.lastSmsCode("09121111111");
        // The broadcast carries the PDU under "pdus" as SMS_RECEIVED does. The app picks the code
        // out of the message text, fills the field and logs in without a button press.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("کد تایید شما: " + code + "\nدرشو")}));
        MainActivity main = home(verify);
        assertEquals(code, text(verify, R.id.editText_verifycode));
        assertEquals("علی رضایی", text(main, R.id.textViewName_main));
    }

    @Test
    public void knownSellerGoesStraightHome() {
        LoginVerfiyActivity verify = phoneForm("09121111111");
        // Sending the phone of a known seller already marks the prefs as registered before the
        // code is checked.
        assertEquals("register", login().getString("registerstatus", ""));
        type(verify, R.id.editText_verifycode, server.lastSmsCode("09121111111"));
        click(verify, R.id.button_login);
        MainActivity main = home(verify);

        assertEquals("علی رضایی", text(main, R.id.textViewName_main));
        assertEquals("کد معرف شما: 1", text(main, R.id.textView_refferId_main));
        assertEquals(3, login().getInt("status", 0));
        // A verified code is consumed on the server, so it cannot be used twice.
        assertNull(server.lastSmsCode("09121111111"));
        assertEquals(2, server.state.sellers.size()); // no seller added
    }

    @Test
    public void logoutThenStartShowsThePhoneForm() {
        loggedIn(1, "09121111111");
        // Status 3 makes the start screen route straight to home.
        MainActivity main = home(start(LoginActivity.class));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Logout asks for confirmation. It goes ahead only on the positive button.
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(main.isFinishing());
        assertEquals(0, login().getInt("status", -1));
        // The phone number is cleared to an empty string, not removed, so the null default is not
        // returned.
        assertEquals("", login().getString("phonenumber", null));
        LoginActivity form = start(LoginActivity.class);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("دریافت کد تایید", text(form, R.id.button_login_login));
    }

    @Test
    public void startRoutesByStatus() {
        // Indexed by status. null means the start screen stays on the phone form, as for the
        // unknown status 4. Status 0 is not tried because the loop starts at 1.
        Class<?>[] routes = {null, LoginVerfiyActivity.class, RegisterActivity.class, MainActivity.class, null};
        for (int status = 1; status < routes.length; status++) {
            login().edit().putInt("status", status).commit();
            // Only create is run, which is enough because routing happens there. The activity then
            // finishes once it has started the next screen.
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).create().get();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (routes[status] == null) {
                assertNull(next);
                assertNotNull(a.findViewById(R.id.editText_phonenumber_login));
            } else {
                assertEquals(routes[status].getName(), next.getComponent().getClassName());
                assertTrue(a.isFinishing());
            }
        }
    }

    @Test
    public void wrongCodeToastsAndEditNumberGoesBack() {
        LoginVerfiyActivity verify = phoneForm("09124444444");
        type(verify, R.id.editText_verifycode, "00000");
        click(verify, R.id.button_login);
        waitFor("toast", () -> "کد وارد شده اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).getNextStartedActivity());
        // A wrong code leaves the status at 1, so the verify screen would still open next time.
        assertEquals(1, login().getInt("status", 0));

        click(verify, R.id.textView_editNumber);
        next(verify, LoginActivity.class);
        // Going back to edit the number resets the status to 0, the phone-form state.
        assertEquals(0, login().getInt("status", -1));
    }

    @Test
    public void emptyPhoneAndEmptyNamesAreRefused() {
        LoginActivity form = start(LoginActivity.class);
        // A phone of only spaces is refused like an empty one, so the input is trimmed before the
        // check.
        type(form, R.id.editText_phonenumber_login, "  ");
        click(form, R.id.button_login_login);
        settle();
        assertEquals("لطفا شماره موبایل خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // Status 2 with seller 2 lets RegisterActivity open directly for an existing seller.
        login().edit().putInt("status", 2).putInt("sellerId", 2).commit();
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editText_fName_register, "حسن");
        click(register, R.id.button_register);
        settle();
        assertEquals("لطفا نام و نام خانوادگی خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        // The refused form sent nothing, so seller 2 keeps the first name stored on the server.
        assertEquals("رضا", server.seller("2").f_name);
    }

    @Test
    public void loginRetriesAfterNetworkError() throws Exception {
        server.stop();
        LoginActivity form = start(LoginActivity.class);
        type(form, R.id.editText_phonenumber_login, "09121111111");
        click(form, R.id.button_login_login);
        waitFor("retry dialog", () -> dialog() instanceof android.support.v7.app.AlertDialog);
        server = SellerServer.start();
        // The negative button retries the code request, this time against the restarted server.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitStarted(form);
        LoginVerfiyActivity verify = next(form, LoginVerfiyActivity.class);
        assertNotNull(server.lastSmsCode("09121111111"));

        server.stop();
        type(verify, R.id.editText_verifycode, "12345");
        click(verify, R.id.button_login);
        waitFor("verify retry dialog", () -> dialog() instanceof android.support.v7.app.AlertDialog);
        // The new server has no record of the code, so the retried verify gets the wrong-code
        // answer instead of logging in.
        server = SellerServer.start(); // fresh state: the retried code is unknown
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("answer", () -> "کد وارد شده اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
    }
}
