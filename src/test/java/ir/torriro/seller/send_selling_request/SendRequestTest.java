/*
 * Walks the request-sending flow and its side screens against the local seller server: checking
 * items, choosing a saved or map address, choosing a receive time, and managing saved timings.
 * items, mapPicking and the start calls open each screen with the extras it needs, and later
 * screens are reached through next, so a test follows the same screen order as a user. The final
 * send is checked in server.state.invoices and in the intents it starts. The helpers idle the main
 * looper around clicks because the click handlers post work to it. A Geocoder shadow and simulated
 * GPS fixes keep the map tests off real location services.
 */
package ir.torriro.seller.send_selling_request;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import ir.torriro.seller.AppTestBase;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.asnaf.AsnafActivity;
import ir.torriro.seller.maps.AddressesActivity;
import ir.torriro.seller.selling_list.SellingCardListActivity;
import ir.torriro.seller.send_selling_request.tab_fragment.Tab1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import sellerserver.SellerServer;

public class SendRequestTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Home's send button for a household seller; waits for the items of the first tab. */
    private static SendRequestActivity items() {
        // Both extras are strings, mode "0" and time "false", and the seeded server answers seller
        // 1's item request.
        loggedIn(1, "09121111111");
        SendRequestActivity send = start(SendRequestActivity.class, new Intent(app(), SendRequestActivity.class)
                .putExtra("mode", "0").putExtra("time", "false"));
        waitFor("items", () -> grid(send) != null);
        return send;
    }

    private static AbsListView grid(SendRequestActivity send) {
        // Scans the attached fragments for a Tab1 that has a view. The result stays null until
        // then, and that is what the wait in items polls.
        for (Fragment f : send.getSupportFragmentManager().getFragments())
            if (f instanceof Tab1 && f.getView() != null) return (AbsListView) f.getView().findViewById(R.id.listView_fragment);
        return null;
    }

    private static void click(Activity a, int id) {
        // Idling before the click lets pending layout and posted work finish. Idling after it runs
        // what the click posts, such as a dialog or the start of an activity.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void checkedItemGoesWithTheSelectedAddressAndASlotToTheServer() {
        SendRequestActivity send = items();
        AbsListView grid = grid(send);
        View row = grid.getAdapter().getView(0, null, grid); // "نان خشک", id 8, the first tab's item
        // Clicking the row checks the item; button then moves on with the checked items.
        row.performClick();
        click(send, R.id.button);

        AddressesActivity addresses = next(send, AddressesActivity.class);
        RecyclerView list = addresses.findViewById(R.id.recyclerView_addresses);
        waitFor("addresses", () -> list.getAdapter() != null);
        // Continue succeeds without a tap on the list because seller 1 has a saved address. The
        // address-less seller in continueWithoutASelectedAddressAsksForOne gets a toast instead.
        click(addresses, R.id.button_continue_addresses);

        RequestDetailActivity detail = next(addresses, RequestDetailActivity.class);
        ListView items = detail.findViewById(R.id.requestDetail_listView);
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("نان خشک", ((TextView) item.findViewById(R.id.textView_name_requestDetail_item)).getText().toString());
        click(detail, R.id.main_button_send);

        AddressActivity address = next(detail, AddressActivity.class);
        click(address, R.id.button_address);
        // The address button asks for confirmation, and the positive button accepts it.
        press(BUTTON_POSITIVE);

        ReceiveTimeActivity time = next(address, ReceiveTimeActivity.class);
        // The wait ends once no dialog is showing, which is taken to mean the slots have loaded.
        waitFor("times", () -> dialog() == null);
        click(time, R.id.btn_bottom_sheet_dialog);
        ListView slots = dialog().findViewById(R.id.listView_bottomSheet_receiveTime);
        // populateItems lays out the bottom sheet's list so that performItemClick can reach its
        // rows.
        shadowOf(slots).populateItems();
        shadowOf(slots).performItemClick(0);
        // Slot 0 is a morning slot: its text ends in the morning word, and its service id below
        // carries sobh.
        assertTrue(time.resultTextView.getText().toString().endsWith(" صبح"));
        click(time, R.id.button_recieveTime);

        // The server is seeded with three invoices, so a fourth one at index 3 is the request just
        // sent.
        waitFor("the request", () -> server.state.invoices.size() == 4);
        SellerServer.Invoice invoice = server.state.invoices.get(3);
        assertEquals("1", invoice.seller_id);
        assertEquals("1", invoice.region);
        assertEquals("تبریز، خیابان امام، کوچه لاله", invoice.delivery_address);
        assertEquals("8", invoice.selling_card.get(0).stuff_id);
        assertEquals(1, invoice.selling_card.size());
        // The service id is the seller id, eight digits, the slot name and 0. Slot 0 gives sobh
        // here, and slot 1 gives asr in the test below.
        assertTrue(invoice.service_id.matches("1-\\d{8}-sobh-0"));
        waitFor("home", () -> time.isFinishing());
        assertEquals("درخواست شما ثبت شد", ShadowToast.getTextOfLatestToast());
        Intent listIntent = shadowOf(time).getNextStartedActivity(); // the newest first
        assertEquals(SellingCardListActivity.class.getName(), listIntent.getComponent().getClassName());
        assertTrue(listIntent.getBooleanExtra("item_state", false));
        // Home was started before the list, so it is the second intent popped.
        assertEquals(MainActivity.class.getName(), shadowOf(time).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingCheckedShowsListEmpty() {
        SendRequestActivity send = items();
        click(send, R.id.button);
        // With nothing checked, the dialog reports an empty list and no next screen is started.
        assertEquals("لیست درخواست خالی است.", message());
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    @Test
    public void continueWithoutASelectedAddressAsksForOne() {
        loggedIn(2, "09122222222"); // the asnaf seller has no address
        AddressesActivity addresses = start(AddressesActivity.class, new Intent(app(), AddressesActivity.class).putExtra("Order", "On"));
        RecyclerView list = addresses.findViewById(R.id.recyclerView_addresses);
        waitFor("addresses", () -> list.getAdapter() != null);
        click(addresses, R.id.button_continue_addresses);
        // The address-less seller has nothing selected, so continue only toasts.
        assertEquals("لطفا یک آدرس را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(addresses).getNextStartedActivity());
    }

    @Test
    public void sendWithoutASlotAsksForOneAndANetworkErrorOffersARetry() throws Exception {
        loggedIn(1, "09121111111");
        // The screen is opened directly with minimal JSON extras: one invoice for region 1 and one
        // card entry with stuffId 2.
        ReceiveTimeActivity time = start(ReceiveTimeActivity.class, new Intent(app(), ReceiveTimeActivity.class).putExtra("regionId", "1")
                .putExtra("invoiceJson", "[{\"seller_id\":\"1\",\"region\":\"1\",\"delivery_address\":\"null\"}]")
                .putExtra("sellingCardJson", "[{\"stuffId\":\"2\"}]"));
        waitFor("times", () -> dialog() == null);
        // Sending before choosing a slot only toasts, and no request goes out.
        click(time, R.id.button_recieveTime);
        assertEquals("لطفا زمان دریافت را انتخاب کنید", ShadowToast.getTextOfLatestToast());

        click(time, R.id.btn_bottom_sheet_dialog);
        ListView slots = dialog().findViewById(R.id.listView_bottomSheet_receiveTime);
        shadowOf(slots).populateItems();
        // Slot 1 is picked, so the service id checked below ends in asr-0 rather than sobh-0.
        shadowOf(slots).performItemClick(1);
        // The server stops after the slot is chosen, so only the send fails.
        server.stop();
        click(time, R.id.button_recieveTime);
        waitFor("the retry dialog", () -> dialog() instanceof AlertDialog);
        assertEquals("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", message());
        // The server is restarted before the negative press because that button resends at once;
        // the fourth invoice then appears.
        server = SellerServer.start();
        press(BUTTON_NEGATIVE);
        waitFor("the request", () -> server.state.invoices.size() == 4);
        assertTrue(server.state.invoices.get(3).service_id.matches("1-\\d{8}-asr-0"));
    }

    /** A geocoder that places every point in Tehran province, with one result. */
    @Implements(Geocoder.class)
    public static class TehranGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> list = new ArrayList<>();
            list.add(new Address(Locale.ROOT));
            list.get(0).setAdminArea("استان تهران");
            return list;
        }
    }

    @Test
    @Config(shadows = TehranGeocoder.class)
    public void aTapOutsideEveryRegionAsksToRegisterTheRegion() {
        // mapPicking has already granted permission and switched GPS on; the fix below arrives
        // after the screen is open.
        AddressActivity address = mapPicking(true);
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.70); // Tehran: the camera moves there
        fix.setLongitude(51.40);
        shadowOf(location).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the camera alone raises no dialog; the region is checked only by the tap below.
        assertNull(dialog());
        tap(address);
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped point, near the fix, lies in no served region, so the register-region
        // question appears. The negative button then closes the screen.
        assertEquals(address.getString(R.string.dialog_register_region), message());
        press(BUTTON_NEGATIVE);
        assertTrue(address.isFinishing());
    }

    @Test
    public void anAnswerWithoutItsPartsToastsTheError() {
        // Replacing the reply of get_stuff.php with an HTML page leaves the items answer without
        // the parts the screen reads. The screen must toast and build no items list.
        server.replies.put("/App/Seller/get_stuff.php", "<html>502 Bad Gateway</html>");
        loggedIn(1, "09121111111");
        SendRequestActivity send = start(SendRequestActivity.class, new Intent(app(), SendRequestActivity.class)
                .putExtra("mode", "0").putExtra("time", "false"));
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", ShadowToast.getTextOfLatestToast());
        // No Tab1 has a view, so grid returns null.
        assertNull(grid(send));
    }

    /** The map screen with location allowed and GPS on, switched to picking on the map. */
    private static AddressActivity mapPicking(boolean allowed) {
        loggedIn(1, "09121111111");
        // When allowed is false the permissions stay ungranted, so a test can grant them later
        // through onRequestPermissionsResult.
        if (allowed)
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is switched on in both cases, so only the permission differs between the callers.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AddressActivity address = start(AddressActivity.class);
        click(address, R.id.radioButton_deliveryAddress);
        return address;
    }

    /** A tap on the middle of the map: its camera starts on region 4. */
    private static void tap(AddressActivity address) {
        // The map fragment is looked up each time, so this works only once that fragment has a
        // view.
        address.getSupportFragmentManager().findFragmentById(R.id.map_delivery).getView().performClick();
    }

    /** The address confirmed; the times screen's intent. */
    private static Intent confirm(AddressActivity address) {
        click(address, R.id.button_address);
        press(BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent it returns, so each call to confirm yields the
        // intent of that confirm.
        return shadowOf(address).getNextStartedActivity();
    }

    @Test
    public void aTapBeforeTheFirstFixStaysTheChosenPointAndAConfirmAgainSendsOneInvoice() throws Exception {
        AddressActivity address = mapPicking(true);
        // The tap comes before any fix, and the later fix must not move the chosen point. The
        // region stays 4 and the latitude stays 38.073 rather than the fix's 35.70.
        tap(address);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.70);
        fix.setLongitude(51.40);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 2; i++) { // back from the times screen, confirmed again
            Intent time = confirm(address);
            assertEquals("4", time.getStringExtra("regionId"));
            org.json.JSONArray invoices = new org.json.JSONArray(time.getStringExtra("invoiceJson"));
            // Each confirm carries exactly one invoice, so a second confirm does not add to the
            // invoices of the first pass.
            assertEquals(1, invoices.length());
            assertEquals(38.073, invoices.getJSONObject(0).getDouble("latitude"), 0.0001);
        }
    }

    @Test
    public void locationAllowedWhenTheMapAsksLetsATapPickThePoint() {
        AddressActivity address = mapPicking(false);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Calls the permission callback directly with request code 100 and two results of 0, which
        // is PERMISSION_GRANTED, as the system would after the user allowed both permissions.
        address.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0, 0});
        tap(address);
        // The tap now picks the point, and the confirm sends region 4.
        assertEquals("4", confirm(address).getStringExtra("regionId"));
    }

    /** The delete button of the timing row at position i, pressed. */
    private static void delete(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. That is
        // why the test deleting position 2 sets a tall screen.
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h1500dp") // all four rows on the screen
    public void deletesAnsweredWhileOthersAreAskedRemoveTheRowsTapped() {
        // Three more timings for user 1 are added to the seeded one, giving ids 1 to 4. Empty
        // strings keep every row field non-null.
        for (String id : new String[]{"2", "3", "4"}) {
            SellerServer.Timing t = new SellerServer.Timing();
            t.id = id;
            t.user_id = "1";
            t.address = t.lat = t.lng = t.times = "";
            server.state.timings.add(t);
        }
        loggedIn(1, "09121111111");
        AsnafActivity asnaf = start(AsnafActivity.class, new Intent(app(), AsnafActivity.class).putExtra("mode", "1"));
        RecyclerView list = asnaf.findViewById(R.id.place_rec);
        waitFor("timings", () -> list.getChildCount() == 4);
        // settle waits out the second list load, so the taps land on the final rows.
        settle();
        synchronized (server) { // the server answers once the taps are done
            delete(list, 0);
            press(BUTTON_POSITIVE);
            delete(list, 2); // its dialog stays open while the first delete is answered
        }
        waitFor("the first delete", () -> list.getAdapter().getItemCount() == 3);
        // The first delete removes id 1 and leaves 2, 3, 4. The confirmed second delete must
        // remove id 3, which was tapped at position 2, not whatever now sits there; this leaves 2
        // and 4.
        press(BUTTON_POSITIVE);
        waitFor("the second delete", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("2 4", server.state.timings.get(0).id + " " + server.state.timings.get(1).id);

        synchronized (server) { // two confirmed before either answer, the later on the last row
            delete(list, 0);
            press(BUTTON_POSITIVE);
            delete(list, 1);
            press(BUTTON_POSITIVE);
        }
        // The first answer shifts the list, yet the delete tapped at position 1 must still remove
        // id 4, so both rows go and the list ends empty.
        waitFor("both deletes", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(server.state.timings.isEmpty());
    }

    @Test
    public void timingsListDeleteAndNew() {
        loggedIn(1, "09121111111");
        AsnafActivity asnaf = start(AsnafActivity.class, new Intent(app(), AsnafActivity.class).putExtra("mode", "1"));
        RecyclerView list = asnaf.findViewById(R.id.place_rec);
        waitFor("timings", () -> list.getChildCount() == 1);
        settle(); // the list loads twice (onCreate and onResume)
        View row = list.getChildAt(0);
        // Seeded timing 1 shows its id in the title and its times text in the helper line.
        assertEquals("زمان بندی کد 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("شنبه ها صبح 8 تا 10", ((TextView) row.findViewById(R.id.helping)).getText().toString());
        row.findViewById(R.id.delete).performClick();
        press(BUTTON_POSITIVE);
        // Deleting the only row empties both the adapter and the server's list of timings.
        waitFor("the delete", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(server.state.timings.isEmpty());
        assertEquals("حذف زمان بندی با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());

        click(asnaf, R.id.button4);
        Intent intent = shadowOf(asnaf).getNextStartedActivity();
        assertEquals(SendRequestActivity.class.getName(), intent.getComponent().getClassName());
        // button4 opens SendRequestActivity for a new timing, with time "true" and the mode this
        // screen was given, "1".
        assertEquals("true", intent.getStringExtra("time"));
        assertEquals("1", intent.getStringExtra("mode"));
    }
}
