/*
 * Drives MainActivity under Robolectric against the SellerServer the base class starts. It covers
 * seller 1 (household mode, with a survey pending), seller 2 (asnaf mode from the server) and
 * seller 99, whom the server does not know. Each test logs a seller in and waits for home to fill.
 * It then taps views or calls drawer items and checks shown texts, started intents with their
 * extras, toasts, dialogs and the server's saved state.
 */
package ir.torriro.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.torriro.seller.asnaf.AsnafActivity;
import ir.torriro.seller.cash_request.CashRequestActivity;
import ir.torriro.seller.price_list.PriceListActivity;
import ir.torriro.seller.selling_list.SellingCardListActivity;
import ir.torriro.seller.send_selling_request.SendRequestActivity;
import ir.torriro.seller.ticket.MessageListActivity;
import ir.torriro.seller.ticket.TicketListActivity;
import ir.torriro.seller.utility.ErrorReporter;
import ir.torriro.seller.utility.table.Message;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sellerserver.SellerServer;

/** Home screen (MainActivity) and the screens its drawer, tiles and header open. */
public class HomeTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Calls the activity's selection handler directly with the menu item, without opening the
     * drawer or tapping.
     */
    private static void menu(MainActivity a, int id) {
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /**
     * Header views sit inside the NavigationView's first header view, so they are looked up there
     * rather than through the activity.
     */
    private static View header(MainActivity a, int id) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    /** The activity a started last; its class is checked. */
    private static Intent started(Activity a, Class<?> type) {
        // Consumes the intent it returns, so the same start is never checked twice.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void tap(View v) {
        // Idling after the click runs posted work such as dialogs and toasts before the test
        // checks them.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeShowsTheSellerAndOpensItsScreens() {
        // Seller 1's home: the date and amounts show Persian digits, while MainActivity.credit
        // keeps the plain number 50000.
        MainActivity a = home(1, "09121111111");
        assertEquals("علی رضایی", text(a, R.id.textView_name_main));
        assertEquals("۱۴۰۲/۱۰/۲۰", text(a, R.id.textView_date_main));
        assertEquals("۵۰۰۰۰ تومان", text(a, R.id.textView_credit_main));
        assertEquals("۳۰۵۰۰ تومان", text(a, R.id.textView_sum_main));
        assertEquals(50000, MainActivity.credit);
        assertEquals("علی رضایی", ((TextView) header(a, R.id.textViewName_main)).getText().toString());

        // Each tile or toolbar tap must start exactly its own screen; started checks the class of
        // the intent it takes.
        tap(a.findViewById(R.id.imageView_request_main));
        started(a, SellingCardListActivity.class);
        tap(a.findViewById(R.id.textView_wallet_main));
        started(a, CashRequestActivity.class);
        tap(a.findViewById(R.id.imageView_fee_main));
        // In household mode the price list is opened with MODE "0".
        assertEquals("0", started(a, PriceListActivity.class).getStringExtra(MainActivity.MODE));
        tap(a.findViewById(R.id.textView_crm_main));
        started(a, TicketListActivity.class);
        tap(a.findViewById(R.id.imageView_toolbar_main));
        started(a, MessageListActivity.class);
        // In household mode the send button opens SendRequestActivity directly, without a choice
        // dialog, with MODE "0" and TIMEING "false".
        tap(a.findViewById(R.id.main_button_send));
        Intent send = started(a, SendRequestActivity.class);
        assertEquals("0", send.getStringExtra(MainActivity.MODE));
        assertEquals("false", send.getStringExtra(MainActivity.TIMEING));
    }

    @Test
    public void surveyPostsTheRatingForTheInvoice() {
        // Seller 1's home shows the survey dialog on start, so dialog() returns it here.
        MainActivity a = home(1, "09121111111");
        android.app.Dialog d = dialog();
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(3.5f);
        ((EditText) d.findViewById(R.id.editText_comment_survay)).setText("سریع بود");
        d.findViewById(R.id.button_survey).performClick();
        // Waiting for the confirmation toast ensures the request has finished before invoice 1 is
        // read; its grade is stored as the text "3.5".
        waitFor("survey saved", () -> "نظر شما ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        SellerServer.Invoice i = server.state.invoices.get(1);
        assertEquals("3.5", i.poll_grade);
        assertEquals("سریع بود", i.comment);

        // Opening home again after rating must not show the survey: either no dialog shows, or one
        // without the survey button.
        home(1, "09121111111");
        assertTrue(dialog() == null || dialog().findViewById(R.id.button_survey) == null);
    }

    /** Taps a label of the mode switch in the drawer header (0 household, 1 asnaf). */
    private static void toggle(MainActivity a, int position) {
        // The switch's children are its labels in order, so position picks the mode.
        tap(((ViewGroup) header(a, R.id.ToggleSwitchtype)).getChildAt(position));
    }

    private static void choose(int item) {
        // Clicks the item at that index in the alert's list, then idles so the started intent is
        // recorded.
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toggleSetsTheModeThatDrivesSendPricesAndAsnaf() {
        MainActivity a = home(1, "09121111111");
        // Dismissed so that dialog() below returns the mode message, not the survey.
        dialog().dismiss(); // the survey
        menu(a, R.id.asnaf_activitys);
        // In household mode the asnaf drawer item only shows this message and starts nothing.
        assertEquals("شما کاربر خانگی هستید، این بخش مخصوص اصناف می باشد", message());
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog().dismiss();

        toggle(a, 1);
        // The wait makes sure the mode change reached the server before the send button is tapped.
        waitFor("mode saved", () -> server.seller("1").mode.equals("1"));
        tap(a.findViewById(R.id.main_button_send));
        // In asnaf mode the send button shows the request-type list; item 0 is a new request.
        choose(0);
        Intent send = started(a, SendRequestActivity.class);
        assertEquals("1", send.getStringExtra(MainActivity.MODE));
        assertEquals("false", send.getStringExtra(MainActivity.TIMEING));
        // The other fee view also opens the price list, now with MODE "1".
        tap(a.findViewById(R.id.textView_fee_main));
        assertEquals("1", started(a, PriceListActivity.class).getStringExtra(MainActivity.MODE));
        menu(a, R.id.asnaf_activitys);
        assertEquals("1", started(a, AsnafActivity.class).getStringExtra(MainActivity.MODE));
    }

    @Test
    public void serverModeAppliesUntilTheToggleOverridesIt() {
        MainActivity a = home(2, "09122222222");
        // Seller 2 has no bought invoice, so the sum shows as zero. Its mode comes from the server
        // as asnaf, so send shows the list and item 1 opens AsnafActivity.
        assertEquals("۰ تومان", text(a, R.id.textView_sum_main)); // no bought invoice: sum is null
        tap(a.findViewById(R.id.main_button_send));
        choose(1);
        assertEquals("1", started(a, AsnafActivity.class).getStringExtra(MainActivity.MODE));

        tap(a.findViewById(R.id.imageView_fee_main));
        assertEquals("1", started(a, PriceListActivity.class).getStringExtra(MainActivity.MODE));

        // The toggle overrides the server's mode: after the save, send opens SendRequestActivity
        // directly with MODE "0".
        toggle(a, 0);
        waitFor("mode saved", () -> server.seller("2").mode.equals("0"));
        tap(a.findViewById(R.id.main_button_send));
        assertEquals("0", started(a, SendRequestActivity.class).getStringExtra(MainActivity.MODE));
    }

    @Test
    public void referrerCodeIsCopiedAndShared() {
        MainActivity a = home(1, "09121111111");
        TextView code = (TextView) header(a, R.id.textView_refferId_main);
        // The referrer code shown is the seller id. Tapping it copies a longer sentence to the
        // clipboard and shows a toast.
        assertEquals("کد معرف شما: 1", code.getText().toString());
        tap(code);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("کد معرف در اپلیکیشن درشو: 1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("کد کپی شد", ShadowToast.getTextOfLatestToast());

        menu(a, R.id.nav_share);
        // The share item starts a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT, and
        // its text ends with the code.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("کد معرف من: 1"));
    }

    @Test
    public void editedProfileIsSavedAndShownOnHome() {
        loggedIn(1, "09121111111");
        // Built through a controller rather than home(), so the same activity can later be stopped
        // and restarted.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        waitFor("home", () -> text(a, R.id.textView_name_main).length() > 0);
        menu(a, R.id.nav_profile);
        EditProfileActivity e = next(a, EditProfileActivity.class);
        EditText fName = (EditText) e.findViewById(R.id.editText_fName_editProfile);
        assertEquals("علی", fName.getText().toString());
        assertEquals("04133334444", ((TextView) e.findViewById(R.id.editText_fixNumber_editProfile)).getText().toString());
        assertEquals("تاریخ عضویت: ۱۴۰۲/۱۰/۲۰", text(e, R.id.textView_registerDate_editProfile));

        // An empty first name is refused with a toast; only a valid save makes the edit screen
        // finish.
        fName.setText("");
        tap(e.findViewById(R.id.button_editProfile));
        assertEquals("لطفا نام و نام خانوادگی خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        fName.setText("حسن");
        ((EditText) e.findViewById(R.id.editText_fixAddress_editProfile)).setText("تبریز، باغمیشه");
        tap(e.findViewById(R.id.button_editProfile));
        // Finishing marks a completed save, so the server's seller record is read only after it.
        waitFor("saved", e::isFinishing);
        assertEquals("حسن", server.seller("1").f_name);
        assertEquals("تبریز، باغمیشه", server.seller("1").fix_address);

        // Restarting home must fetch the seller again and show the new name; waitFor is needed
        // because the answer arrives on another thread.
        c.pause().stop().restart().start().resume();
        waitFor("new name", () -> text(a, R.id.textView_name_main).equals("حسن رضایی"));
    }

    @Test
    public void chargeIsInactive() {
        MainActivity a = home(1, "09121111111");
        menu(a, R.id.nav_charge);
        // The charge item only shows a toast and starts nothing.
        assertEquals("در حال حاضر این سرویس غیر فعال است", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void notificationsListNewestFirst() {
        // Two rows are saved before home starts, the older first, so the list must reverse the
        // save order.
        new Message("قدیمی", "متن اول", "1402/10/20 10:00").save();
        new Message("جدید", "متن دوم", "1402/10/21 11:30").save();
        MainActivity a = home(1, "09121111111");
        tap(a.findViewById(R.id.imageView_toolbar_main));
        MessageListActivity m = next(a, MessageListActivity.class);
        ListView list = (ListView) m.findViewById(R.id.listView_messageList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("جدید", ((TextView) row.findViewById(R.id.textView_title_messageList)).getText().toString());
        assertEquals("متن دوم", ((TextView) row.findViewById(R.id.textView_message_messageList)).getText().toString());
        // The stored time "1402/10/21 11:30" is shown with three spaces between the date and the
        // time.
        assertEquals("1402/10/21   11:30", ((TextView) row.findViewById(R.id.textView_date_messageList)).getText().toString());

        // the Up arrow it shows goes to the manifest's parent
        assertEquals(MainActivity.class.getName(), m.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void pagesOpenTheirUrlUnderTheirTitle() {
        MainActivity a = home(1, "09121111111");
        // Parallel arrays: items[k] opens a web page whose toolbar title is pages[k][0] and whose
        // https URL path is pages[k][1].
        int[] items = {R.id.nav_fqa, R.id.nav_about_us, R.id.nav_call};
        String[][] pages = {{"سوالات متداول", "faq-app"}, {"درباره ما", "about-us-app"}, {"تماس با ما", "contact-us-app"}};
        for (int k = 0; k < 3; k++) {
            menu(a, items[k]);
            WebViewActivity w = next(a, WebViewActivity.class);
            assertEquals(pages[k][0], text(w, R.id.toolbar_title));
            assertEquals("https://www.seller-app.example/" + pages[k][1] + "/",
                    shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void unknownSellerIsToldToLogInAgain() {
        // Seller 99 is unknown to the server, so home asks the user to log in again.
        loggedIn(99, "09129999999");
        MainActivity a = start(MainActivity.class);
        waitFor("toast", () -> "لطفا دوباره لاگین کنید".equals(ShadowToast.getTextOfLatestToast()));
        // what needs the seller's data repeats it and opens nothing
        for (Runnable use : new Runnable[]{() -> tap(a.findViewById(R.id.main_button_send)),
                () -> tap(a.findViewById(R.id.imageView_fee_main)),
                () -> menu(a, R.id.nav_profile), () -> menu(a, R.id.asnaf_activitys)}) {
            // Resetting before each action proves that this action raised the toast, not an
            // earlier one.
            ShadowToast.reset();
            use.run();
            assertEquals("لطفا دوباره لاگین کنید", ShadowToast.getTextOfLatestToast());
        }
        // None of the four actions started a screen or left a dialog showing.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(dialog());
    }

    @Test
    public void networkErrorOffersRetryThatFillsTheScreen() throws Exception {
        // Stopping the server before start makes the home request fail, which brings up the retry
        // dialog.
        server.stop();
        loggedIn(1, "09121111111");
        MainActivity a = start(MainActivity.class);
        waitFor("retry dialog", () -> dialog() instanceof AlertDialog);
        assertEquals("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", message());
        // A new server is started before retry (the negative button) is pressed, so the repeated
        // request gets seller 1's data.
        server = SellerServer.start();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("home", () -> text(a, R.id.textView_name_main).equals("علی رضایی"));
        assertEquals("۵۰۰۰۰ تومان", text(a, R.id.textView_credit_main));
    }

    @Test
    public void crashesAreOfferedInADialogWithTheAppsStrings() {
        // ACRA keeps the first initialisation of the test JVM; each test's application is an ErrorReporter
        assertTrue(RuntimeEnvironment.getApplication() instanceof ErrorReporter);
        // Checks the ACRA setup the app installed: dialog mode, the app's string resources for the
        // title and text, and the mail address.
        ACRAConfiguration config = ACRA.getConfig();
        assertEquals(ReportingInteractionMode.DIALOG, config.mode());
        assertEquals(R.string.crash_title, config.resDialogTitle());
        assertEquals(R.string.crash_report, config.resDialogText());
        assertEquals("androidlog@seller-app.example", config.mailTo());
    }
}
