/*
 * Fetches the price list for the mode passed by MainActivity and shows it in six category tabs.
 * onCreate resets the fee choice, wires the fee radio group and starts the request. The response
 * is parsed with Gson into the static list, and only then does setupViewPager create the tab
 * fragments, which read that list and the static fee and selling-type fields. Changing the fee
 * rewrites feeType_price and asks the pager to rebuild its pages. A failed request offers a retry
 * that repeats the same call.
 */
package ir.torriro.seller.price_list;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.price_list.tab_fragment.Tab1;
import ir.torriro.seller.price_list.tab_fragment.Tab2;
import ir.torriro.seller.price_list.tab_fragment.Tab3;
import ir.torriro.seller.price_list.tab_fragment.Tab4;
import ir.torriro.seller.price_list.tab_fragment.Tab5;
import ir.torriro.seller.price_list.tab_fragment.Tab6;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Price list for the seller's mode: six category tabs (price_list.tab_fragment) read {@link #list};
 * PriceListAdapter shows the fee picked by {@link #feeType_price}.
 */
public class PriceListActivity extends AppCompatActivity {

    /** "small", "medium" or "large": which fee the rows show. */
    public static String feeType_price = "small";
    /** Read (and compared with "retail") by the tabs; this screen has no selling-type choice. */
    public static String sellingTypeTab_price = "retail";
    /** The server's list; must be loaded before the tabs are created. */
    public static StuffModel2 list;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private final String priceListUrl = "https://www.seller-app.example/App/Seller/get_price_list.php";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("لیست قیمت");

        viewPager = (ViewPager) findViewById(R.id.viewpager_priceList);
        tabLayout = (TabLayout) findViewById(R.id.tabs_priceList);
        tabLayout.setupWithViewPager(viewPager);

        // The static field survives from an earlier visit, so it is reset here to match the small
        // button checked next.
        feeType_price = "small";
        RadioGroup feeGroup = (RadioGroup) findViewById(R.id.radioGroup_fee_priceList);
        // check runs before the listener is set, so this first check does not refresh the pager.
        feeGroup.check(R.id.radioButton_small_priceList);
        feeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButton_medium_priceList) {
                    feeType_price = "medium";
                } else if (checkedId == R.id.radioButton_large_priceList) {
                    feeType_price = "large";
                } else {
                    feeType_price = "small";
                }
                // POSITION_NONE makes the pager rebuild the tab views with the new fee.
                if (viewPager.getAdapter() != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            }
        });

        getPriceList_Request();
    }

    private void getPriceList_Request() {
        final DialogLoading dialogLoading = new DialogLoading(this);
        // The loading dialog is closed in both the success and the error listener.
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, priceListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // Gson leaves fields absent from the JSON as null, so list.data is null if the
                // body has no "data" array.
                list = new Gson().fromJson(response, StuffModel2.class);
                setupViewPager();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                // Each failure opens a new dialog whose negative button calls the request again,
                // so the user can retry until one call succeeds.
                new DialogLoading(PriceListActivity.this) {
                    @Override
                    public void setNegativeButton() {
                        getPriceList_Request();
                    }
                }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                String mode = getIntent().getStringExtra(MainActivity.MODE);
                // Without the MainActivity.MODE extra the server is sent mode "0".
                param.put("mode", mode != null ? mode : "0");
                return param;
            }
        };
        FontCalligraphy.getRequestQueue().add(stringRequest);
    }

    private void setupViewPager() {
        // The array must hold at least six names: category[0] labels Tab1 and category[5] labels
        // Tab6.
        String[] category = getResources().getStringArray(R.array.category);
        // Added last-to-first and opened on the last page, as SendRequestActivity does, so the
        // first category sits at the right.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Tab6(), category[5]);
        adapter.addFragment(new Tab5(), category[4]);
        adapter.addFragment(new Tab4(), category[3]);
        adapter.addFragment(new Tab3(), category[2]);
        adapter.addFragment(new Tab2(), category[1]);
        adapter.addFragment(new Tab1(), category[0]);
        viewPager.setAdapter(adapter);
        // With six pages the current item is 5, which is Tab1.
        viewPager.setCurrentItem(adapter.getCount() - 1);
    }

    /**
     * Keeps fragments and titles in two lists that addFragment fills together, so index i in both
     * refers to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged remove and re-add each page;
            // FragmentPagerAdapter then reattaches the existing fragment, which rebuilds its view.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
