package ir.torriro.seller.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.torriro.seller.AppTestBase;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TicketTest extends AppTestBase {

    private ActivityController<TicketListActivity> tickets;
    private ListView listView;

    /** Home's tickets tile; the list kept as a controller so it can be left and come back to. */
    private TicketListActivity open(int seller, String phone) {
        loggedIn(seller, phone);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.textView_crm_main).performClick();
        // setup() runs create, start and resume on the intent that the tile click fired; keeping
        // the controller lets sendTicketSeeItListedAndReply take the list through stop and restart
        // later.
        tickets = Robolectric.buildActivity(TicketListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        listView = tickets.get().findViewById(R.id.list_ticket);
        return tickets.get();
    }

    private TicketResponseActivity thread(int row) {
        shadowOf(listView).performItemClick(row);
        TicketResponseActivity thread = next(tickets.get(), TicketResponseActivity.class);
        ListView replies = thread.findViewById(R.id.listView_ticket_response);
        // The thread's adapter is set only once the replies request has been answered, so waiting
        // for it puts the asserts after the network round trip.
        waitFor("thread", () -> replies.getAdapter() != null);
        return thread;
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row, so rows are read without any
        // layout pass or scrolling.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int mark(View row) {
        // Gives the drawable resource the row's circle background was created from, which tells
        // the status drawables apart.
        return shadowOf(row.findViewById(R.id.circle_view).getBackground()).getCreatedFromResId();
    }

    @Test
    public void sendTicketSeeItListedAndReply() {
        TicketListActivity list = open(1, "09121111111");
        waitFor("tickets", () -> listView.getAdapter() != null);
        list.findViewById(R.id.button_new_ticket).performClick();
        SendTicketActivity send = next(list, SendTicketActivity.class);
        ((EditText) send.findViewById(R.id.editText_title_sendTicket)).setText("واریز");
        ((EditText) send.findViewById(R.id.editText_text_sendTicket)).setText("مبلغ واریز نشد");
        send.findViewById(R.id.button_new_sendTicket).performClick();
        waitFor("sent", send::isFinishing);
        waitFor("admins told", () -> server.state.notes.size() == 1);
        // The server's newTicket answers with the new id (the highest existing id plus one), and
        // the admins' note is expected to carry that id.
        assertEquals("2", server.state.notes.get(0).id);

        // Leaving and coming back makes the list load again; a count of 2 means the seller's one
        // earlier ticket plus the new one, which is listed first.
        tickets.pause().stop().restart().start().resume();
        waitFor("new ticket listed", () -> listView.getAdapter().getCount() == 2);
        View row = row(listView, 0);
        assertEquals("واریز", text(row, R.id.textView_title_ticketList));
        assertEquals(R.drawable.circle_ticket_gray, mark(row));
        assertEquals(R.drawable.circle_ticket_green, mark(row(listView, 1)));

        TicketResponseActivity thread = thread(0);
        ListView replies = thread.findViewById(R.id.listView_ticket_response);
        // The server answers "empty" for a ticket without replies, yet the thread still shows one
        // row: the ticket's own text.
        assertEquals(1, replies.getAdapter().getCount());
        ((EditText) thread.findViewById(R.id.editText_text_ticket_response)).setText("پیگیری کنید");
        thread.findViewById(R.id.imageView_send_ticket_response).performClick();
        waitFor("reply shown", () -> replies.getAdapter().getCount() == 2);
        assertEquals("پیگیری کنید", text(row(replies, 1), R.id.textView_text_responseItem2));
        // The seed holds three replies, as threadLayoutsBySender checks, so the new reply lands at
        // index 3 of the server's list.
        assertEquals("2", server.state.responses.get(3).ticket_id);
        assertEquals("پیگیری کنید", server.state.responses.get(3).text);
    }

    @Test
    public void threadLayoutsBySender() {
        open(1, "09121111111");
        waitFor("tickets", () -> listView.getAdapter() != null);
        assertEquals("1402/11/13 11:00:00", text(row(listView, 0), R.id.textView_date_ticketList));
        TicketResponseActivity thread = thread(0);
        ListView replies = thread.findViewById(R.id.listView_ticket_response);
        // Four rows: the ticket's own text plus its three stored replies.
        assertEquals(4, replies.getAdapter().getCount());
        // the ticket's own text first (the seller's), then the answers: "a" admin, else the seller
        String[] texts = {"راننده دیر آمد", "با عرض پوزش، پیگیری شد.", "ممنون", "راننده تذکر گرفت."};
        for (int i = 0; i < 4; i++) {
            boolean admin = i % 2 == 1;
            View row = row(replies, i);
            assertEquals(texts[i], text(row, admin ? R.id.textView_text_responseItem1 : R.id.textView_text_responseItem2));
            // Each sender gets its own row layout, so the other side's text view is absent rather
            // than empty.
            assertNull(row.findViewById(admin ? R.id.textView_text_responseItem2 : R.id.textView_text_responseItem1));
        }
        // The ticket's own row in the thread shows the same date as the list row, but with Persian
        // digits.
        assertEquals("۱۴۰۲/۱۱/۱۳ ۱۱:۰۰:۰۰", text(row(replies, 0), R.id.textView_date_responseItem2));

        thread.findViewById(R.id.imageView_send_ticket_response).performClick(); // no text: nothing sent
        settle();
        assertEquals(4, replies.getAdapter().getCount());
        // Both counts are unchanged, so no reply was added either in the app or on the server.
        assertEquals(3, server.state.responses.size());
    }

    @Test
    public void emptyTitleAndEmptyList() {
        TicketListActivity list = open(2, "09122222222");
        waitFor("answers", () -> dialog() == null);
        // For a seller without tickets the server answers "empty", and the app then leaves the
        // list without an adapter.
        assertNull(listView.getAdapter()); // "empty": nothing listed
        list.findViewById(R.id.button_new_ticket).performClick();
        SendTicketActivity send = next(list, SendTicketActivity.class);
        ((EditText) send.findViewById(R.id.editText_text_sendTicket)).setText("متن");
        send.findViewById(R.id.button_new_sendTicket).performClick();
        assertEquals("متن یا عنوان تیکت خالی است", ShadowToast.getTextOfLatestToast());
        settle();
        // Only the one seeded ticket remains, so the empty title stopped the send.
        assertEquals(1, server.state.tickets.size());
    }

    @Test
    public void networkErrorOffersRetry() {
        // With the server stopped before the list opens, the first request fails and the app is
        // expected to offer a retry dialog.
        server.stop();
        start(TicketListActivity.class);
        waitFor("retry dialog", () -> dialog() instanceof AlertDialog);
    }
}
