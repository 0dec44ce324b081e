/*
 * Drives the price list screen in Robolectric against the local seller server and checks what its
 * tabs show. open reaches the screen from Home's prices tile and waits until the view pager has an
 * adapter. tab and rows then read the list inside one pager page's fragment and flatten every row
 * into name, fee and an info marker, so a single string comparison checks a whole tab. The tests
 * rely on the server's seeded data for sellers 1 and 2 and on the AppTestBase helpers home, next,
 * waitFor, dialog and press.
 */
package ir.torriro.seller.price_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.torriro.seller.AppTestBase;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;

import org.junit.Test;

import sellerserver.SellerServer;

public class PriceListTest extends AppTestBase {

    /** Home, then the prices tile once Home has loaded (the tile passes the seller's mode). */
    private PriceListActivity open(int seller, String phone) {
        MainActivity main = home(seller, phone);
        main.findViewById(R.id.textView_fee_main).performClick();
        PriceListActivity prices = next(main, PriceListActivity.class);
        // A non-null adapter is taken as the sign that the prices have arrived; tab casts and
        // reads that adapter, so no caller may read rows before this wait ends.
        waitFor("prices", () -> pager(prices).getAdapter() != null);
        return prices;
    }

    private static ViewPager pager(PriceListActivity prices) {
        return prices.findViewById(R.id.viewpager_priceList);
    }

    private static ListView tab(PriceListActivity prices, int page) {
        // getView() is dereferenced directly, so this works only for a page whose fragment comes
        // back from the adapter with its view already created.
        return ((FragmentPagerAdapter) pager(prices).getAdapter()).getItem(page).getView().findViewById(R.id.listView_fragment2);
    }

    /** "name fee[ i];" per row of the tab at this page; " i" when the info button shows. */
    private static String rows(PriceListActivity prices, int page) {
        ListView list = tab(prices, page);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with a null convertView rather than read from the screen,
            // so rows scrolled out of sight are included too.
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.textView_stuffName_priceList)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.textView_price_priceList)).getText())
                    .append(row.findViewById(R.id.infobtn2).getVisibility() == View.VISIBLE ? " i;" : ";");
        }
        return b.toString();
    }

    @Test
    public void switchFeeType() {
        PriceListActivity prices = open(1, "09121111111");
        TabLayout tabs = prices.findViewById(R.id.tabs_priceList);
        String[] category = prices.getResources().getStringArray(R.array.category);
        assertEquals(6, tabs.getTabCount());
        // Tabs run in the reverse of the category array: tab 0 shows category[5] and tab 5 shows
        // category[0]. The pager then starts on the last tab, index 5.
        for (int i = 0; i < 6; i++) assertEquals(category[5 - i], tabs.getTabAt(i).getText());
        assertEquals(5, pager(prices).getCurrentItem());
        assertEquals("نان خشک ۲۵۰۰;روغن سوخته ۲۰۰۰;", rows(prices, 5));

        prices.findViewById(R.id.radioButton_large_priceList).performClick();
        // Idling the main looper runs the work the click posted, including the list refresh,
        // before the rows are read again.
        shadowOf(Looper.getMainLooper()).idle();
        // The radio button writes the chosen size into a static field of the activity, so the
        // value is shared by every instance in the process.
        assertEquals("large", PriceListActivity.feeType_price);
        // In this data each size moves both fees by the same amount: the default shows 2500 and
        // 2000, large shows 2900 and 2400, and medium shows 2700 and 2200.
        assertEquals("نان خشک ۲۹۰۰;روغن سوخته ۲۴۰۰;", rows(prices, 5));
        prices.findViewById(R.id.radioButton_medium_priceList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("نان خشک ۲۷۰۰;روغن سوخته ۲۲۰۰;", rows(prices, 5));
    }

    @Test
    public void asnafFeesAndInfoButton() {
        PriceListActivity prices = open(2, "09122222222");
        // Seller 2 sees different items on page 4. Only the first row carries a visible info
        // button, marked by the trailing i.
        assertEquals("کتاب و دفتر ۱۷۰۰ i;کارتن ۱۴۰۰;کاغذ عمده ۱۶۰۰;", rows(prices, 4));
        ListView list = tab(prices, 4);
        // The info button of row 0 opens a dialog whose message is that item's longer description.
        list.getAdapter().getView(0, null, list).findViewById(R.id.infobtn2).performClick();
        TextView message = dialog().findViewById(android.R.id.message);
        assertEquals("کتاب، دفتر و کاغذ باطله خشک", message.getText().toString());
    }

    @Test
    public void networkErrorRetries() throws Exception {
        // Stopping the server before the start makes the first load fail. The screen is then
        // opened directly instead of through Home.
        server.stop();
        PriceListActivity prices = start(PriceListActivity.class);
        waitFor("retry dialog", () -> dialog() instanceof AlertDialog);
        // The server is restarted before the negative button is pressed because that button
        // retries at once; pressing it first would fail again.
        server = SellerServer.start();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("prices", () -> pager(prices).getAdapter() != null);
        assertEquals("نان خشک ۲۵۰۰;روغن سوخته ۲۰۰۰;", rows(prices, 5));
    }
}
