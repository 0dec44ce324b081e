/*
 * Drives the seller wallet screens against a running test server and checks both the screen and
 * the server state. Each test logs in a seller, opens the wallet, bank-info, Taskin or scanner
 * screen, types and clicks, then waits for the asynchronous reply. The static MainActivity.credit
 * is shared by all screens, so some tests set it directly instead of loading the home screen.
 * Seller 1 starts at 50000 credit. Transaction 1 is seller 1's pending 20000 request. New
 * transactions are appended at index 2.
 */
package ir.torriro.seller.cash_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.torriro.seller.AppTestBase;
import ir.torriro.seller.CamScanner;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.TaskinActivity;
import ir.torriro.seller.utility.table.Info;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sellerserver.SellerServer;

/** Wallet: bank details, cash request, cancel, Taskin and the QR scan. */
public class WalletTest extends AppTestBase {

    /** Home for seller 1, then the wallet tile; waits for both tabs' answers. */
    private CashRequestActivity wallet() {
        // The wallet tile is reached from the home screen, so a logged-in seller is needed before
        // MainActivity starts.
        loggedIn(1, "09121111111");
        MainActivity home = start(MainActivity.class);
        // Home fetches the credit asynchronously, and the wallet reads MainActivity.credit, so the
        // test must wait until it matches the server's value before moving on.
        waitFor("home", () -> MainActivity.credit == server.seller("1").wallet_credit);
        home.findViewById(R.id.imageView_wallet_main).performClick();
        return loaded(next(home, CashRequestActivity.class));
    }

    private static CashRequestActivity loaded(CashRequestActivity a) {
        // Both conditions are needed because the list adapter and the bank name field are filled
        // by separate replies. Either one can arrive first.
        waitFor("wallet", () -> ((ListView) a.findViewById(R.id.listView_cashRequest)).getAdapter() != null
                && text(a, R.id.editText_bankName_cashRequest).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the checks that follow see its
        // effect without a waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row n of the transactions list (0 is the header, then the newest first). */
    private static android.view.View row(Activity a, int n) {
        ListView list = (ListView) a.findViewById(R.id.listView_cashRequest);
        // Asking the adapter with a null convertView builds a fresh row from the current data, so
        // no layout pass is needed to read a row.
        return list.getAdapter().getView(n, null, list);
    }

    @Test
    public void bankDetailsSavedThenCashRequestSent() {
        // With the pending request marked paid, the request button opens the amount dialog instead
        // of the pending-request message checked in
        // requestButtonChecksBankDetailsMinimumAndPending.
        server.state.transactions.get(1).deposit_status = "payed"; // no pending request
        CashRequestActivity a = wallet();
        type(a, R.id.editText_bankName_cashRequest, "ملی");
        type(a, R.id.editText_cartNumber_cashRequest, "6037990000000001");
        click(a, R.id.button_bankInfo_cashRequest);
        waitFor("bank saved", () -> "مشخصات بانکی ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ملی", server.seller("1").bank.bank);

        click(a, R.id.button_cashRequest);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.mablagh)).setText("20000");
        d.findViewById(R.id.btn_dialog).performClick();
        // 50000 minus the 20000 typed gives 30000. The request lowers the credit as soon as it is
        // sent.
        waitFor("sent", () -> MainActivity.credit == 30000);
        assertEquals(30000, server.seller("1").wallet_credit);
        SellerServer.Transaction t = server.state.transactions.get(2);
        // The holder name was never typed on this screen. It matches seller 1's stored name, so it
        // comes from stored seller data.
        assertEquals("20000 6037990000000001 علی رضایی ملی",
                t.cash_amount + " " + t.cart_number + " " + t.holder_name + " " + t.bank_name);
        waitFor("admins told", () -> server.state.notes.size() == 1);
        // After sending, the wallet starts itself again, and loaded waits for the new instance's
        // two replies.
        CashRequestActivity again = loaded(next(a, CashRequestActivity.class));
        assertEquals("اعتبار کیف پول: ۳۰۰۰۰ تومان", text(again, R.id.textView_name_profile));
        // Row 1 is the newest transaction, the request just sent, and it shows as still being
        // handled.
        assertEquals("در حال رسیدگی", ((TextView) row(again, 1).findViewById(R.id.textView_status_cashRequest_item)).getText().toString());
    }

    @Test
    public void cancelReturnsTheMoneyAndReloads() {
        CashRequestActivity a = wallet();
        row(a, 1).findViewById(R.id.textView_status_cashRequest_item2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Cancelling refunds the pending 20000: 50000 plus 20000 gives 70000.
        waitFor("canceled", () -> MainActivity.credit == 70000);
        assertEquals("درخواست با موفقیت لغو شد", ShadowToast.getTextOfLatestToast());
        assertEquals("canceled", server.state.transactions.get(1).deposit_status);
        assertEquals(70000, server.seller("1").wallet_credit);
        CashRequestActivity again = loaded(next(a, CashRequestActivity.class));
        assertEquals("لغو شده", ((TextView) row(again, 1).findViewById(R.id.textView_status_cashRequest_item)).getText().toString());
    }

    @Test
    public void taskinLowersTheCredit() {
        CashRequestActivity a = wallet();
        click(a, R.id.floatingActionButtontaskin);
        TaskinActivity t = next(a, TaskinActivity.class);
        type(t, R.id.editText_amount_taskin, "۵۰۰۰");
        click(t, R.id.button_taskin);
        // 50000 minus 5000 gives 45000.
        waitFor("taskin", () -> MainActivity.credit == 45000);
        assertEquals(45000, server.seller("1").wallet_credit);
        assertEquals("5000", server.state.taskin.get(0).amount);
        assertTrue(t.isFinishing());
    }

    @Test
    public void qrResultShown() {
        CashRequestActivity a = wallet();
        click(a, R.id.floatingActionButtonQR);
        CamScanner c = next(a, CamScanner.class);
        // CamScanner starts the scanner app for a result at once, and the test reads that pending
        // intent to check its action.
        Intent scan = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scan result is fed back as if the scanner app had returned it. The activity then
        // shows the text in an AlertDialog.
        shadowOf(c).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "torriro:42"));
        AlertDialog d = (AlertDialog) dialog();
        assertEquals("torriro:42", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void noScannerAppToasts() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // installed activity handles. That makes the scanner app look absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CamScanner c = start(CamScanner.class);
        assertEquals("برنامه اسکنر بارکد روی گوشی شما نصب نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }

    @Test
    public void requestButtonChecksBankDetailsMinimumAndPending() {
        loggedIn(1, "09121111111");
        MainActivity.credit = 50000;
        CashRequestActivity a = loaded(start(CashRequestActivity.class));
        click(a, R.id.button_cashRequest);
        // At 50000 with the fixture's request still pending, the pending-request message shows.
        assertEquals("شما یک تسویه حساب درحال رسیدگی دارید", message());
        MainActivity.credit = 9999;
        click(a, R.id.button_cashRequest);
        // At 9999 the minimum message shows even though a request is still pending, so the minimum
        // check runs before the pending check.
        assertEquals("حداقل مبلغ کیف پول برای تسویه حساب 10،000 تومان می باشد", message());
        Info.deleteAll(Info.class);
        click(a, R.id.button_cashRequest);
        // Once the locally stored bank details are deleted, the bank-details toast shows at 9999.
        // So that check comes before the other two.
        assertEquals("مشخصات بانکی خود را ثبت کنید", ShadowToast.getTextOfLatestToast());
    }

    private static String message() {
        AlertDialog d = (AlertDialog) dialog();
        String m = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // The dialog is dismissed so the next dialog() call finds the next dialog, not this one.
        d.dismiss();
        return m;
    }

    @Test
    public void amountIsGroupedAndCheckedAgainstMinimumAndBalance() {
        server.state.transactions.get(1).deposit_status = "payed";
        loggedIn(1, "09121111111");
        MainActivity.credit = 50000;
        CashRequestActivity a = loaded(start(CashRequestActivity.class));
        click(a, R.id.button_cashRequest);
        Dialog d = dialog();
        EditText amount = (EditText) d.findViewById(R.id.mablagh);
        amount.setText("۱۲۳۴");
        // append goes through the same formatting as setText: "۱۲۳۴" then "5" becomes "12,345".
        amount.append("5");
        assertEquals("12,345", amount.getText().toString());
        amount.setText("9999");
        d.findViewById(R.id.btn_dialog).performClick();
        // 9999 is below the 10000 minimum, and the dialog refuses it with a toast.
        assertEquals("حداقل 10 هزار تومان جهت واریز انتخاب کنید", ShadowToast.getTextOfLatestToast());
        amount.setText("50001");
        d.findViewById(R.id.btn_dialog).performClick();
        // 50001 is one more than the 50000 credit.
        assertEquals("مبلغ درخواستی بیش از موجودی کیف پول شماست", ShadowToast.getTextOfLatestToast());
        amount.setText("12345678901");
        // An 11-digit amount is replaced by "0".
        assertEquals("0", amount.getText().toString());
        amount.setText("."); // a lone separator
        assertEquals("0", amount.getText().toString());
        amount.setText("10000");
        assertEquals("10,000", amount.getText().toString());
        d.findViewById(R.id.btn_dialog).performClick();
        waitFor("sent", () -> MainActivity.credit == 40000);
        // Only the final 10000 request reached the server: 2 fixture transactions plus 1.
        assertEquals(3, server.state.transactions.size()); // the refused ones were not sent
        assertEquals("10000", server.state.transactions.get(2).cash_amount);
    }

    @Test
    public void bankInfoFormRequestsForTheLoggedInSeller() {
        loggedIn(2, "09122222222");
        BankInfoActivity a = start(BankInfoActivity.class);
        type(a, R.id.editText_price_bankInfo, "5000");
        type(a, R.id.editText_cartNumber_bankInfo, "6037991234567890");
        type(a, R.id.editText_holderName_bankInfo, "رضا کریمی");
        type(a, R.id.editText_bankName_bankInfo, "ملی");
        click(a, R.id.button_bankInfo);
        waitFor("sent", a::isFinishing);
        // The bank-info form files its request under the logged-in seller, here seller 2, not
        // seller 1.
        assertEquals("2", server.state.transactions.get(2).seller_id);
        assertEquals(3000, server.seller("2").wallet_credit);
    }

    @Test
    public void cancelRefusedByTheServerToastsItsError() {
        CashRequestActivity a = wallet();
        // The status changes on the server after the list loaded, so the screen still offers
        // cancel and the server refuses it.
        server.state.transactions.get(1).deposit_status = "payed";
        row(a, 1).findViewById(R.id.textView_status_cashRequest_item2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("error", () -> "این درخواست قابل لغو نیست".equals(ShadowToast.getTextOfLatestToast()));
        // A refused cancel leaves the local credit at 50000.
        assertEquals(50000, MainActivity.credit);
    }

    @Test
    public void taskinRefusesBadAmountsAndNoCash() {
        loggedIn(1, "09121111111");
        MainActivity.credit = 50000;
        TaskinActivity t = start(TaskinActivity.class);
        String[][] tries = {{"", "لطفا مبلغ را به درستی وارد کنید"}, {"0", "مبلغ باید بیشتر از صفر باشد"},
                {"50001", "موجودی کافی نمی باشد"}};
        for (String[] x : tries) {
            type(t, R.id.editText_amount_taskin, x[0]);
            click(t, R.id.button_taskin);
            // These three refusals come straight after the click with no wait, so they are checked
            // on the device before any request goes out.
            assertEquals(x[1], ShadowToast.getTextOfLatestToast());
        }
        // The server's credit is now below 5000 while the local credit stays 50000. The local
        // check passes and the server refuses.
        server.seller("1").wallet_credit = 1000;
        // The reset clears the identical toast left by the 50001 try, so the waitFor below can
        // only match the server's refusal.
        ShadowToast.reset();
        type(t, R.id.editText_amount_taskin, "5000");
        click(t, R.id.button_taskin);
        waitFor("noCash", () -> "موجودی کافی نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50000, MainActivity.credit);
        assertTrue(server.state.taskin.isEmpty());
    }

    @Test
    public void taskinRetriesAfterNetworkError() throws Exception {
        loggedIn(1, "09121111111");
        MainActivity.credit = 50000;
        TaskinActivity t = start(TaskinActivity.class);
        server.stop();
        type(t, R.id.editText_amount_taskin, "5000");
        click(t, R.id.button_taskin);
        // With the server stopped, the request fails and a retry dialog appears.
        waitFor("retry dialog", () -> dialog() instanceof AlertDialog);
        server = SellerServer.start();
        // The negative button retries, and the retry reaches the restarted server.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("taskin", () -> MainActivity.credit == 45000);
        assertEquals(45000, server.seller("1").wallet_credit);
    }

    @Test
    public void transactionsRetryAfterNetworkError() throws Exception {
        loggedIn(1, "09121111111");
        server.stop();
        CashRequestActivity a = start(CashRequestActivity.class);
        waitFor("retry dialog", () -> dialog() instanceof AlertDialog);
        server = SellerServer.start();
        press(DialogInterface.BUTTON_NEGATIVE);
        ListView list = (ListView) a.findViewById(R.id.listView_cashRequest);
        // A count of 3 includes the header row that row() skips.
        waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }
}
