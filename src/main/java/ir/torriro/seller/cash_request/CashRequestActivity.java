/*
 * Shows the seller's wallet credit and profit above a two-tab pager, plus a floating action menu.
 * The menu's buttons open a QR scanner, open TaskinActivity, or show a disabled-service notice.
 * onCreate must call setWidget first, because setupViewPager and the text updates use the views it
 * looks up. setupViewPager fills ViewPagerAdapter with Tab2 and Tab1, selects the last page, then
 * restyles the tab labels through changeTabFont. Credit and profit are read from static fields of
 * MainActivity once, at creation, so they do not change while the screen stays open.
 */
package ir.torriro.seller.cash_request;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import ir.torriro.seller.CamScanner;
import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.TaskinActivity;
import ir.torriro.seller.cash_request.adapter.CashRequestAdapter;
import ir.torriro.seller.cash_request.model.CashRequestModel;
import ir.torriro.seller.cash_request.tab.Tab1;
import ir.torriro.seller.cash_request.tab.Tab2;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CashRequestActivity extends AppCompatActivity {
    private TextView walletCreditTextView,profitTextView;
    private CashRequestAdapter adapter;
    private ListView listView;
    private CashRequestModel list;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_request);
        setWidget();
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("تسویه حساب");
        Typeface iranSans = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");

        final FloatingActionsMenu menuMultipleActions = (FloatingActionsMenu) findViewById(R.id.floatingActionButton2);
        // The shake animation starts once on the whole floating menu, each time the activity is
        // created.
        Animation animShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        menuMultipleActions.startAnimation(animShake);


        FloatingActionButton chargeButton = (FloatingActionButton) findViewById(R.id.floatingActionButtoncharge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button starts nothing; it only shows a notice that the service is currently
                // inactive.
                Toast.makeText(CashRequestActivity.this, "در حال حاضر این سرویس غیر فعال است", Toast.LENGTH_LONG).show();
            }
        });
        FloatingActionButton qrButton = (FloatingActionButton) findViewById(R.id.floatingActionButtonQR);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CashRequestActivity.this, CamScanner.class);
                startActivity(intent);
            }
        });

        FloatingActionButton taskinButton = (FloatingActionButton) findViewById(R.id.floatingActionButtontaskin);
        taskinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CashRequestActivity.this, TaskinActivity.class);
                startActivity(intent);
            }
        });

        // This relies on setWidget having already run; otherwise the viewPager field would still
        // be null here.
        setupViewPager(viewPager);

        // The whole label, not just the number, is passed through
        // PersianDigitConvert.PersianNumber before it is displayed.
        walletCreditTextView.setText(PersianDigitConvert.PersianNumber("اعتبار کیف پول: " + MainActivity.credit + " تومان"));
        profitTextView.setText(PersianDigitConvert.PersianNumber("مبلغ سود شما: " + MainActivity.profit + " تومان"));

    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void setWidget() {
        walletCreditTextView = (TextView) findViewById(R.id.textView_name_profile);
        profitTextView = (TextView) findViewById(R.id.textView_profit_cashRequest);
        listView = (ListView) findViewById(R.id.listView_cashRequest);
        viewPager = (ViewPager) findViewById(R.id.viewpager_cashRequest);
        tabLayout = (TabLayout) findViewById(R.id.tabs_cashRequest);
        // The pager is linked here before it has an adapter; the tab titles come from
        // ViewPagerAdapter.getPageTitle once setupViewPager sets it.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls fixes the positions: Tab2 is page 0 and Tab1 is page 1.
        viewPagerAdapter.addFragment(new Tab2(), "مشخصات بانکی");
        viewPagerAdapter.addFragment(new Tab1(), "لیست تراکنش ها");
        viewPager.setAdapter(viewPagerAdapter);
        // getCount() - 1 picks the last page. With two pages that is index 1, so the pager opens
        // on the Tab1 page.
        viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1);
        // This runs after the adapter is set and only restyles tab TextViews that exist at this
        // moment; tabs created later keep the default font.
        changeTabFont();
    }

    /**
     * Fragments and titles are kept in two parallel lists indexed by page position. addFragment
     * appends to both, so a title always sits at the same index as its fragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Maps each page position to its currently instantiated fragment. instantiateItem adds
         * entries and destroyItem removes them.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet. After that, the stored instance is reused.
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
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the manager restored, rather than the instance
            // in mFragmentList, so the map records the fragment actually attached.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before delegating, so the map never keeps a position whose
            // fragment has been destroyed.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    private void changeTabFont() {

        // Treats the TabLayout's first child as a ViewGroup holding one ViewGroup per tab. Every
        // TextView directly inside a tab gets the IRANSans font at 15dp.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    //Put your font in assets folder
                    //assign name of the font here (Must be case sensitive)
                    Typeface iranSans = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");
                    ((TextView) tabViewChild).setTypeface(iranSans);
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                }
            }
        }
    }
}
