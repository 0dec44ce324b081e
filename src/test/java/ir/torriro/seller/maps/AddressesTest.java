/*
 * Checks the saved-address list, map picker and address dialog against the test server's address
 * table. The list screen fetches a seller's addresses each time it resumes and installs a new
 * adapter for each reply, which is how rows() tells a fresh answer from the old one. Rows are laid
 * out by hand so view holders exist to click and read. Adding and editing go through MapsActivity:
 * a tap on the map picks the point, and the confirm button opens the dialog that sends it. Seller
 * 1 starts with 2 addresses, ids 1 and 2, and seller 2 has none.
 */
package ir.torriro.seller.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ir.torriro.seller.AppTestBase;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.maps.Adapter.AddressesAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sellerserver.SellerServer.Address;

public class AddressesTest extends AppTestBase {

    /**
     * Kept as a controller, not an activity, so tests can pause and resume it to make the list
     * fetch again.
     */
    private ActivityController<AddressesActivity> list;

    private void open(int seller) {
        // Builds seller 1's phone as "09120000001". Only one-digit seller numbers give eleven
        // digits.
        loggedIn(seller, "0912000000" + seller);
        list = Robolectric.buildActivity(AddressesActivity.class).setup();
    }

    /** The list once the server's answer replaced the given adapter, its rows laid out. */
    private RecyclerView rows(Object old) {
        RecyclerView rv = list.get().findViewById(R.id.recyclerView_addresses);
        // Comparing against the adapter passed in waits for the next reply, since each reply
        // replaces the adapter. Pass null for the first load.
        waitFor("addresses", () -> rv.getAdapter() != old);
        lay(rv);
        return rv;
    }

    private static void lay(RecyclerView rv) {
        // Robolectric runs no layout pass on its own, and without measure and layout the
        // RecyclerView creates no view holders for at() to find.
        rv.measure(View.MeasureSpec.EXACTLY | 1000, View.MeasureSpec.EXACTLY | 2000);
        rv.layout(0, 0, 1000, 2000);
    }

    private static View at(RecyclerView rv, int row, int id) {
        // Only rows that are laid out and on screen have a holder; any other position gives null
        // here.
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static TextView field(Dialog d, int id) {
        return (TextView) d.findViewById(id);
    }

    private Address stored(int i) {
        return server.state.addresses.get(i);
    }

    @Test
    public void addByTapOnMapFromDrawer() {
        loggedIn(1, "09121111111");
        MainActivity main = start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.selected_addresses, 0);
        // The drawer item only starts an intent, so the list is built from that intent.
        list = Robolectric.buildActivity(AddressesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView rv = rows(null);
        assertEquals(2, rv.getChildCount());
        list.get().findViewById(R.id.button_add_addresses).performClick();
        MapsActivity map = next(list.get(), MapsActivity.class);
        map.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        map.findViewById(R.id.button_confirm_maps).performClick();
        Dialog d = dialog();
        field(d, R.id.editText).setText("انبار");
        field(d, R.id.editText5).setText("تبریز، خیابان آزادی");
        field(d, R.id.pelaktext).setText("7");
        d.findViewById(R.id.button2).performClick();
        waitFor("saved", map::isFinishing);
        assertEquals("ثبت آدرس با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        Address a = stored(2);
        // Fields left blank in the dialog are stored as the text "null", and a new address starts
        // with status "0".
        assertEquals("انبار|تبریز، خیابان آزادی|7|null|null|0|38.073|46.281",
                String.join("|", a.title, a.address, a.pelak, a.vahed, a.help, a.status, a.lat, a.lng));
        // Pausing and resuming makes the list fetch again and show the new, third address.
        list.pause().resume();
        rv = rows(rv.getAdapter());
        assertEquals(3, rv.getChildCount());
        assertEquals("انبار", text(at(rv, 2, R.id.title)));
    }

    @Test
    public void selectKeepsOneSelected() {
        open(1);
        RecyclerView rv = rows(null);
        at(rv, 1, R.id.layout_main).performClick();
        // Clicking row 1 selects address id 2.
        waitFor("selected", () -> "2".equals(((AddressesAdapter) rv.getAdapter()).getSelectedAddress().getId()));
        assertEquals("1", stored(1).status);
        // Selecting one address clears the status of the other, so only one has status "1".
        assertEquals("0", stored(0).status);
        // Laying out again rebinds the rows, so the checkboxes show the new selection.
        lay(rv);
        assertFalse(((CheckBox) at(rv, 0, R.id.checkBox3)).isChecked());
        assertTrue(((CheckBox) at(rv, 1, R.id.checkBox3)).isChecked());
    }

    @Test
    public void nullFieldsNotShownAlsoOnReusedRows() {
        for (int i = 0; i < 20; i++) {
            Address a = new Address();
            a.id = "" + (10 + i);
            a.user_id = "1";
            a.title = a.address = a.lat = a.lng = a.status = "0";
            // These addresses store "null" as text in pelak, vahed and help, like the blanks saved
            // by the dialog.
            a.pelak = a.vahed = a.help = "null";
            server.state.addresses.add(a);
        }
        open(1);
        RecyclerView rv = rows(null);
        // The fixture's first address shows its plate number joined onto the street text.
        assertEquals("تبریز، خیابان امام، کوچه لاله ،پلاک12", text(at(rv, 0, R.id.textview2)));
        for (int p = 2; p < 22; p++) {
            // Scrolling through all 20 rows makes the list reuse holders first bound to rows that
            // had a plate number and help text.
            rv.scrollToPosition(p);
            lay(rv);
            assertEquals("0", text(at(rv, p, R.id.textview2)));
            // A "null" help field binds as empty text, even on a reused holder.
            assertEquals("", text(at(rv, p, R.id.helping)));
        }
    }

    @Test
    public void deleteAsksFirst() {
        open(1);
        RecyclerView rv = rows(null);
        at(rv, 0, R.id.delete).performClick();
        // The negative button cancels. The settle and the unchanged count of 2 show no request was
        // sent.
        press(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals(2, server.state.addresses.size());
        at(rv, 0, R.id.delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> server.state.addresses.size() == 1);
        waitFor("toast", () -> "حذف آدرس با موفقیت انجام شد".equals(ShadowToast.getTextOfLatestToast()));
        // Address id 1 was deleted, and the one left is id 2.
        assertEquals("2", stored(0).id);
        lay(rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("محل کار", text(at(rv, 0, R.id.title)));
    }

    @Test
    public void editStartsOnStoredPoint() {
        open(1);
        RecyclerView rv = rows(null);
        at(rv, 0, R.id.edit).performClick();
        MapsActivity map = next(list.get(), MapsActivity.class);
        map.findViewById(R.id.button_confirm_maps).performClick();
        Dialog d = dialog();
        // In edit mode the dialog's button reads as edit, and the fields are filled from the
        // stored address.
        assertEquals("ویرایش", text(d.findViewById(R.id.button2)));
        assertEquals("خانه", text(field(d, R.id.editText)));
        assertEquals("12", text(field(d, R.id.pelaktext)));
        // A stored "null" vahed shows as empty.
        assertEquals("", text(field(d, R.id.vahed)));
        assertEquals("روبروی نانوایی", text(field(d, R.id.editText4)));
        field(d, R.id.editText).setText("منزل");
        d.findViewById(R.id.button2).performClick();
        waitFor("saved", map::isFinishing);
        assertEquals("ویرایش آدرس با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        Address a = stored(0);
        assertEquals("منزل|تبریز، خیابان امام، کوچه لاله|12|null|1|38.1012|46.2713",
                String.join("|", a.title, a.address, a.pelak, a.vahed, a.status, a.lat, a.lng));
        // Saving an edit updates address 1 in place, so the count stays 2.
        assertEquals(2, server.state.addresses.size());
    }

    @Test
    public void emptyTitleOrAddressRefused() {
        loggedIn(1, "09121111111");
        MapsActivity map = start(MapsActivity.class);
        map.findViewById(R.id.button_confirm_maps).performClick();
        // Confirming before any tap on the map is refused with a toast asking for a point.
        assertEquals("لطفا مکان آدرس را روی نقشه انتخاب کنید", ShadowToast.getTextOfLatestToast());
        map.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        map.findViewById(R.id.button_confirm_maps).performClick();
        Dialog d = dialog();
        field(d, R.id.editText5).setText("تبریز");
        d.findViewById(R.id.button2).performClick();
        // The first send had an address but no title. This second one has a title but no address.
        field(d, R.id.editText5).setText("");
        field(d, R.id.editText).setText("انبار");
        d.findViewById(R.id.button2).performClick();
        settle();
        // refused in the dialog: nothing reached the server
        assertEquals("لطفا مکان آدرس را روی نقشه انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.state.addresses.size());
        assertTrue(d.isShowing());
        assertFalse(map.isFinishing());
    }

    @Test
    public void emptyListAndNetworkError() {
        open(2);
        // Seller 2 has no addresses, so the list shows its empty view.
        waitFor("empty view", () -> list.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        server.stop();
        list.pause().resume();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The refetch after resume fails with the server stopped, which gives the connection-error
        // toast while the empty view stays visible.
        assertEquals("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_view).getVisibility());
    }
}
