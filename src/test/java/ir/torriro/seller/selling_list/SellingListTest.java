/*
 * Exercises the list of a seller's requests and its detail screen against the local seller server:
 * row texts, the cancel and survey flows, retries after network failures, and thread use on
 * reload. open reaches the list from Home's requests tile and keeps its ListView in the listView
 * field, which row and the waits read. loaded adds the wait for the adapter, so tests that need
 * data use it, while emptyAnswerAndNetworkError uses open alone. Assertions on server.state show
 * what each action sent. The list shows the invoices in reverse of the server's order, so with
 * three invoices row i is invoices.get(2 - i).
 */
package ir.torriro.seller.selling_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.torriro.seller.AppTestBase;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sellerserver.SellerServer;

public class SellingListTest extends AppTestBase {

    /**
     * Set by open and by reloadOnReturnStartsNoNewThreads. row and every wait read it, so it must
     * be assigned before they run.
     */
    private ListView listView;

    /** Home, then the requests tile once Home has loaded; waits for the list. */
    private SellingCardListActivity open(int seller, String phone) {
        MainActivity main = home(seller, phone);
        main.findViewById(R.id.textView_request_main).performClick();
        SellingCardListActivity list = next(main, SellingCardListActivity.class);
        // Captured straight away while its adapter is still null; loaded is the helper that waits
        // for the adapter.
        listView = list.findViewById(R.id.listview_sellingCardList);
        return list;
    }

    private SellingCardListActivity loaded() {
        SellingCardListActivity list = open(1, "09121111111");
        waitFor("requests", () -> listView.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row(int i) {
        // Each call inflates a fresh row with a null convertView. A button on that row still runs
        // the adapter's click handler, which surveyFromList relies on.
        return listView.getAdapter().getView(i, null, listView);
    }

    @Test
    public void cancelFromDetail() {
        SellingCardListActivity list = loaded();
        // Row 0 shows invoice 3, the last of the server's three, which is what ties row 0 to
        // invoices.get(2) below.
        assertEquals("فاکتور شماره: ۳", text(row(0), R.id.textView_stuffId_sellingList));
        shadowOf(listView).performItemClick(0);
        SellingCardDetailActivity detail = next(list, SellingCardDetailActivity.class);
        View cancel = detail.findViewById(R.id.button_SellingCardDetail);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The cancel button asks for confirmation first; only the positive button sends the
        // cancel.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("cancel", detail::isFinishing);
        assertEquals("درخواست شما لغو شد", ShadowToast.getTextOfLatestToast());
        // invoices.get(2) is the invoice behind row 0, so its new status proves the cancel reached
        // the server.
        assertEquals("cancel_purchase", server.state.invoices.get(2).status);
    }

    @Test
    public void surveyFromList() {
        SellingCardListActivity list = loaded();
        // Here only row 1 offers a survey, while row 2's button is hidden.
        assertEquals(View.GONE, row(2).findViewById(R.id.buttonSurvey).getVisibility());
        View survey = row(1).findViewById(R.id.buttonSurvey);
        assertEquals(View.VISIBLE, survey.getVisibility());
        survey.performClick();
        // The survey dialog is a plain Dialog, not an AlertDialog, so it is fetched from
        // ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) dialog.findViewById(R.id.editText_comment_survay)).setText("عالی");
        dialog.findViewById(R.id.button_survey).performClick();
        waitFor("survey", list::isFinishing);
        assertEquals("نظر شما ثبت شد", ShadowToast.getTextOfLatestToast());
        // The rating reaches the server as float text, so 5 arrives as "5.0". It lands on
        // invoices.get(1) because that invoice is behind row 1.
        assertEquals("5.0", server.state.invoices.get(1).poll_grade);
        assertEquals("عالی", server.state.invoices.get(1).comment);
    }

    @Test
    public void cancelRetriesAfterNetworkError() throws Exception {
        SellingCardListActivity list = loaded();
        shadowOf(listView).performItemClick(0);
        SellingCardDetailActivity detail = next(list, SellingCardDetailActivity.class);
        // Stopping the server only after the detail has opened makes the cancel request the one
        // that fails.
        server.stop();
        detail.findViewById(R.id.button_SellingCardDetail).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("retry dialog", () -> dialog() instanceof AlertDialog);
        // The server is restarted before the retry press because the retry sends the cancel again
        // at once.
        server = SellerServer.start();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("cancel", detail::isFinishing);
        assertEquals("cancel_purchase", server.state.invoices.get(2).status);
    }

    @Test
    public void rowStatusesSurveyRuleAndTexts() {
        List<SellerServer.Invoice> invoices = server.state.invoices;
        // Two copies of invoice 3 are appended through a Gson round trip, which yields separate
        // objects. Their ids become 4 and 5 and their statuses "notbought" and "". Because the
        // list is newest first, id 5 becomes row 0 and id 4 row 1.
        for (String status : new String[]{"notbought", ""}) {
            SellerServer.Invoice copy = new Gson().fromJson(new Gson().toJson(invoices.get(2)), SellerServer.Invoice.class);
            copy.id = "" + (invoices.size() + 1);
            copy.status = status;
            invoices.add(copy);
        }
        invoices.get(0).poll_grade = ""; // an older bought invoice lacks its poll, the newest has one
        invoices.get(1).poll_grade = "3.0";
        // With five invoices, row i is invoices.get(4 - i), so this wholesale invoice is row 3 and
        // invoices.get(0) is row 4.
        invoices.get(1).selling_type = "wholesale";
        // The edits must come before loaded because the list reads the server state when it loads.
        loaded();
        String[] status = {"ارسال شده", "لغو شده", "در حال انجام", "انجام شده", "انجام شده"};
        // All five rows hide the survey button, and rows 3 and 4 show the same status text.
        for (int i = 0; i < 5; i++) {
            assertEquals(status[i], text(row(i), R.id.textView_status_sellingList));
            assertEquals(View.GONE, row(i).findViewById(R.id.buttonSurvey).getVisibility());
        }
        View bought = row(3);
        // Row 3's date, weight and total are shown in Persian digits. Its wholesale selling type
        // gets a different label from row 4's.
        assertEquals("۱۴۰۲/۱۲/۰۱ ۱۱:۰۰:۰۰", text(bought, R.id.textView_date_sellingList));
        assertEquals("وزن کل: ۲.۱", text(bought, R.id.textView_weight_sellingList));
        assertEquals("۱۸۵۰۰", text(bought, R.id.textView_totalPrice_sellingList));
        assertEquals("عمده", text(bought, R.id.textView_sellingType_sellingList));
        assertEquals("خرده", text(row(4), R.id.textView_sellingType_sellingList));
    }

    @Test
    public void detailTableOfBoughtAndOpenRequests() {
        SellingCardListActivity list = loaded();
        // Row 2 is invoices.get(0). Its detail hides the cancel button and fills in the driver and
        // payment fields.
        shadowOf(listView).performItemClick(2);
        SellingCardDetailActivity bought = next(list, SellingCardDetailActivity.class);
        assertEquals(View.GONE, bought.findViewById(R.id.button_SellingCardDetail).getVisibility());
        assertEquals("۷", text(bought.getWindow().getDecorView(), R.id.textView_driverId_SellingCardDetail));
        assertEquals("کیف پول", text(bought.getWindow().getDecorView(), R.id.textView_paymentType_SellingCardDetail));
        ListView table = bought.findViewById(R.id.listview_SellingCardDetail);
        // The table has a header row, one row per item and a total row, so two items give four
        // rows. The total row sums weights 4 + 2 as 6.0 and prices 6000 + 6000 as 12000.
        assertEquals(4, table.getAdapter().getCount());
        String[][] rows = {
                {"ردیف", "نام کالا", "وزن", "قیمت(تومان)"},
                {"۱", "کتاب و دفتر", "۴ کیلو ", "۶۰۰۰"},
                {"۲", "بطری پت", "۲ کیلو ", "۶۰۰۰"},
                {"", "جمع کل", "۶.۰ کیلو ", "۱۲۰۰۰ تومان "}};
        int[] ids = {R.id.TextView_row_sellingCardList_item, R.id.textView_name_sellingCardList_item,
                R.id.textView_weight_sellingCardList_item, R.id.TextView_price_sellingCardList_item};
        for (int r = 0; r < 4; r++) {
            View row = table.getAdapter().getView(r, null, table);
            for (int c = 0; c < 4; c++) assertEquals(rows[r][c], text(row, ids[c]));
        }

        // Row 0 is invoices.get(2), which is still open: driver and payment show an underscore,
        // and each item row shows a status text where a price would be.
        shadowOf(listView).performItemClick(0);
        SellingCardDetailActivity open = next(list, SellingCardDetailActivity.class);
        assertEquals("_", text(open.getWindow().getDecorView(), R.id.textView_driverId_SellingCardDetail));
        assertEquals("_", text(open.getWindow().getDecorView(), R.id.textView_paymentType_SellingCardDetail));
        ListView openTable = open.findViewById(R.id.listview_SellingCardDetail);
        // Rows 1 and 2 are the item rows; row 0 is the header.
        for (int r = 1; r < 3; r++)
            assertEquals("در حال انجام", text(openTable.getAdapter().getView(r, null, openTable), R.id.TextView_price_sellingCardList_item));
    }

    private static long dispatcherThreads() {
        // Counts the live Volley NetworkDispatcher threads. Each RequestQueue that is started adds
        // its own dispatchers, so a rise in the count means a new queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void reloadOnReturnStartsNoNewThreads() {
        loggedIn(1, "09121111111");
        // The activity is built through a controller so the test can drive pause, stop, start and
        // resume itself.
        ActivityController<SellingCardListActivity> screen = Robolectric.buildActivity(SellingCardListActivity.class).setup();
        listView = screen.get().findViewById(R.id.listview_sellingCardList);
        waitFor("requests", () -> listView.getAdapter() != null);
        // The baseline is taken after the first load, so the threads of that load's queue are
        // already counted.
        long threads = dispatcherThreads();
        for (int i = 0; i < 2; i++) {
            screen.pause().stop().start().resume(); // back from another screen
            // Waiting for three rows again confirms that each reload finished before the next
            // cycle begins.
            waitFor("reload", () -> listView.getAdapter().getCount() == 3);
        }
        // An unchanged count after two returns means the reloads started no further dispatcher
        // threads.
        assertEquals(threads, dispatcherThreads());
    }

    @Test
    public void emptyAnswerAndNetworkError() {
        open(2, "09122222222");
        // Seller 2 has no requests. The answer only raises a toast and leaves the adapter unset.
        waitFor("empty toast", () -> "درخواستی ثبت نشده است".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(listView.getAdapter());

        server.stop();
        // A second screen started while the server is down shows the retry dialog instead.
        start(SellingCardListActivity.class);
        waitFor("retry dialog", () -> dialog() instanceof AlertDialog);
    }
}
