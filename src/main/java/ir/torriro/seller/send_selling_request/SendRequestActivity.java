/*
 * Builds the new-request screen. onCreate posts to the stuff endpoint, and the response is split
 * into a product list, an address and a default region. These are stored in static fields and
 * saved as local Stuff rows before the category tabs are built. Static fields such as
 * sellingTypeTab, list, address and ModeForTrnsAction are shared, so RequestDetailActivity and
 * later steps read what this activity set. The send button counts stored rows marked "true" for
 * the current selling type and, when there are any, opens AddressesActivity with the mode and time
 * extras. A failed fetch offers a retry that reruns the same request.
 */
package ir.torriro.seller.send_selling_request;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import ir.torriro.seller.R;
import ir.torriro.seller.maps.AddressesActivity;
import ir.torriro.seller.send_selling_request.adapter.SendRequestAdapter;
import ir.torriro.seller.send_selling_request.model.InvoiceModel;
import ir.torriro.seller.send_selling_request.model.SellingCardModel;
import ir.torriro.seller.send_selling_request.model.Stuff;
import ir.torriro.seller.send_selling_request.model.StuffModel;
import ir.torriro.seller.send_selling_request.tab_fragment.Tab1;
import ir.torriro.seller.send_selling_request.tab_fragment.Tab2;
import ir.torriro.seller.send_selling_request.tab_fragment.Tab3;
import ir.torriro.seller.send_selling_request.tab_fragment.Tab4;
import ir.torriro.seller.send_selling_request.tab_fragment.Tab5;
import ir.torriro.seller.send_selling_request.tab_fragment.Tab6;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SendRequestActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private View v;
    LocationManager locationManager;
    private MarkerOptions markerOptions;
    private GoogleMap mMap;
    private Marker marker = null;
    private SupportMapFragment mapFragment = null;
    private String markerTitle = "Your Home";
    private Dialog dialog;
    private Button button;
    private double Latitude = -200, Longitude = -200;
    /**
     * Static, so it keeps its last value for the life of the process and carries over when this
     * screen is opened again; it starts as "retail".
     */
    public static String sellingTypeTab = "retail";
    private ImageView retailImageView, wholesaleImageView;
    private TextView retailTextView, wholesaleTextView;
    private AlertDialog.Builder builder;
    private View viewTitleDialog;
    private ArrayList<SellingCardModel> listSellingCard;
    private ArrayList<InvoiceModel> listInvoice;
    private String sellingType;
    private SellingCardModel sellingCardModel;
    private InvoiceModel invoiceModel;
    private String invoiceJson, sellingCardJson;
    private EditText editTextBulk, editTextWeight;
    private CheckBox checkBox;
    private final String KEY_SellingCard = "selling_card", KEY_Invoice = "invoice";
    private SendRequestAdapter adapter;
    private SharedPreferences sp;
    private ProgressDialog loading;
    private String sellerId;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Filled from the first response part and read statically elsewhere, so it is null until a
     * fetch succeeds.
     */
    public static StuffModel list;
    public static String address, regionDefulte;
    LatLng latLng;
    private DateConvert date = new DateConvert();
    private String RegionStr = "-1";
    private Region region;
    /**
     * Set inside getParams when Volley builds the request body, so it is null until a request has
     * been sent; the send button falls back to "man" in that case.
     */
    public static String ModeForTrnsAction;
    Boolean statusDialog = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_request);
        // Must run after setContentView, because it looks up the retail and wholesale views that
        // onCreate uses below.
        setView();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("درخواست جدید");
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The pager has no adapter yet, so the tabs stay empty until setupViewPager runs from the
        // response callback.
        tabLayout.setupWithViewPager(viewPager);

        button = (Button) findViewById(R.id.button);
        dialog = new Dialog(SendRequestActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.map_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        listSellingCard = new ArrayList<>();
        listInvoice = new ArrayList<>();
        builder = new AlertDialog.Builder(getApplicationContext());

        sp = getSharedPreferences("login", MODE_PRIVATE);
        // The stored int becomes a string; with nothing saved it becomes "0".
        sellerId = "" + sp.getInt("stuffId", 0);

        try {
            // This call only queues the asynchronous fetch; the pager is built later, in the
            // response callback.
            getStuff_Request(getStuffUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Highlights whichever selling-type control matches the static value, which may still hold
        // the choice from an earlier visit.
        if (sellingTypeTab.equals("retail")) {
            retailImageView.setBackgroundResource(R.drawable.tab_line);
            wholesaleImageView.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            wholesaleImageView.setBackgroundResource(R.drawable.tab_line);
            retailImageView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // With the selling-type controls hidden, the type normally stays at whatever
        // sellingTypeTab already holds.
        findViewById(R.id.sellingType_layout).setVisibility(View.GONE);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queries local rows whose status is "true" for the current type on every click,
                // so the result reflects the database at click time.
                List<Stuff> stuff = Stuff.find(Stuff.class, "status = ? and sellingtype = ?", "true", sellingTypeTab);
                if (stuff.size() == 0) {
                    // The empty override means the negative action does nothing further here,
                    // whereas RequestDetailActivity finishes itself in the same case.
                    DialogLoading dialogLoading = new DialogLoading(SendRequestActivity.this) {
                        @Override
                        public void setNegativeButton() {
                        }
                    };
                    dialogLoading.showDialog("لیست درخواست خالی است.", "قبول", true);
                } else {
                    Intent intent = new Intent(SendRequestActivity.this, AddressesActivity.class);
                    intent.putExtra("Order", "On");
                    // Falls back to "man" when no request has set the mode yet, which matches the
                    // default in getParams.
                    if (ModeForTrnsAction != null) {
                        intent.putExtra("mode", ModeForTrnsAction);
                    } else {
                        intent.putExtra("mode", "man");
                    }
                    // Copies the time extra this activity received; getExtras() must be non-null,
                    // so this screen has to be started with extras.
                    intent.putExtra("time", getIntent().getExtras().getString("time"));
                    startActivity(intent);

                    // Only the in-memory card list is cleared; the saved Stuff rows are left as
                    // they are.
                    listSellingCard.clear();
                }

            }
        });
    }

    private String getStuffUrl = "https://www.seller-service.example/App/Seller/get_stuff.php";
    private String sendRequestUrl = "https://www.seller-service.example/App/Seller/send_request.php";

    /**
     * Posts the mode and phone number to url and shows a loading dialog until one of the callbacks
     * runs. Volley delivers both callbacks on the main thread, so they can touch views directly.
     */
    public void getStuff_Request(final String url) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(SendRequestActivity.this);
        dialogLoading.loading(true);
        final StringRequest stringRequest;
        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("ResSend", response);
                dialogLoading.loading(false);

                // Every stored row is deleted before the response is checked, so a malformed reply
                // leaves the table empty and the pager unbuilt.
                Stuff.deleteAll(Stuff.class);

                // response holds the stuff JSON, the address and the default region, separated by ☺
                String[] responseParts = response.split("☺");
                // Example: "a☺b" splits into two parts and is rejected, while "json☺addr☺3" yields
                // parts 0 to 2; any parts after index 2 are ignored.
                if (responseParts.length < 3) {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                    return;
                }
                SendRequestActivity.address = responseParts[1];
                SendRequestActivity.regionDefulte = responseParts[2];
                // Gson maps part 0 onto StuffModel; its result list must be non-null, or the loop
                // below throws.
                SendRequestActivity.list = new Gson().fromJson(responseParts[0], StuffModel.class);
                for (int i = 0; i < SendRequestActivity.list.result.size(); i++) {
                    // Each item is saved with status "false", so nothing is selected after a fresh
                    // fetch; only rows later set to "true" count for the send button.
                    new Stuff(list.result.get(i).id, list.result.get(i).name, list.result.get(i).image, list.result.get(i).fee, list.result.get(i).selling_type,
                            list.result.get(i).category, "false", "", "", list.result.get(i).description).save();
                }
                // Built only after the rows are saved, so any page that reads Stuff rows finds
                // them.
                setupViewPager(viewPager);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    // The dialog's negative action reruns the fetch against getStuffUrl, so the
                    // user can retry any number of times.
                    DialogLoading dialogLoading = new DialogLoading(SendRequestActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                getStuff_Request(getStuffUrl);
                            } catch (JSONException e) {
                            }
                        }
                    };
                    dialogLoading.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();

                // Example: a mode extra of "1" sends "shop", "2" sends "man", and a missing extra
                // also sends "man".
                if (intent.hasExtra("mode")) {
                    if (extras.getString("mode").equals("1")) {
                        param.put("mode", "shop");
                    } else {
                        param.put("mode", "man");
                    }
                } else {
                    param.put("mode", "man");
                }
                // Side effect: records the chosen mode in the static field that the send button
                // forwards.
                ModeForTrnsAction = param.get("mode");


                // Sends an empty string when no phone number was saved under the login
                // preferences.
                param.put("phonenumber", sp.getString("phonenumber", ""));
                return param;
            }
        };
        // The request goes on a shared queue obtained from FontCalligraphy.
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * A new adapter is created on every call, so switching the selling type rebuilds all six tab
     * fragments.
     */
    private void setupViewPager(ViewPager viewPager) {
        String[] category = getResources().getStringArray(R.array.category);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tabs are added in reverse order, from Tab6 with category[5] down to Tab1 with
        // category[0]; the category array needs at least six entries, or this throws.
        viewPagerAdapter.addFragment(new Tab6(), category[5]);
        viewPagerAdapter.addFragment(new Tab5(), category[4]);
        viewPagerAdapter.addFragment(new Tab4(), category[3]);
        viewPagerAdapter.addFragment(new Tab3(), category[2]);
        viewPagerAdapter.addFragment(new Tab2(), category[1]);
        viewPagerAdapter.addFragment(new Tab1(), category[0]);
        viewPager.setAdapter(viewPagerAdapter);
        // With six pages, getCount()-1 is 5, so the pager opens on its last page, which holds
        // Tab1.
        viewPager.setCurrentItem(viewPagerAdapter.getCount()-1);
        // Must come after setAdapter, because the tab views whose fonts change exist only once the
        // pager has pages.
        changeTabFont();
    }

    /**
     * Each selling-type control has an image and a text view, and all four views send their clicks
     * to this activity; onClick tells them apart by ID.
     */
    private void setView() {
        retailImageView = (ImageView) findViewById(R.id.View_retail_sendRequest1);
        wholesaleImageView = (ImageView) findViewById(R.id.View_wholeSale_sendRequest1);
        retailTextView = (TextView) findViewById(R.id.View_retail_sendRequest);
        wholesaleTextView = (TextView) findViewById(R.id.View_wholeSale_sendRequest);
        retailImageView.setOnClickListener(this);
        wholesaleImageView.setOnClickListener(this);
        retailTextView.setOnClickListener(this);
        wholesaleTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Both IDs of a type share one case. The static type is set before the pager is rebuilt,
        // so anything the new pages read from sellingTypeTab already has the new type.
        switch (view.getId()) {
            case R.id.View_wholeSale_sendRequest:
            case R.id.View_wholeSale_sendRequest1:
                Log.d("tab2", "clicked");
                sellingTypeTab = "wholesale";
                wholesaleImageView.setBackgroundResource(R.drawable.tab_line);
                retailImageView.setBackgroundColor(Color.parseColor("#00000000"));
                setupViewPager(viewPager);
                break;
            case R.id.View_retail_sendRequest:
            case R.id.View_retail_sendRequest1:
                Log.d("tab1", "clicked");
                sellingTypeTab = "retail";
                retailImageView.setBackgroundResource(R.drawable.tab_line);
                wholesaleImageView.setBackgroundColor(Color.parseColor("#00000000"));
                setupViewPager(viewPager);
                break;
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled only by addFragment, so index i in
     * both lists refers to the same page. registeredFragments holds only the fragments currently
     * instantiated, keyed by position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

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
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds for this position
            // rather than the one in mFragmentList; the map records whichever one is actually
            // shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

    }

    /**
     * Walks the TabLayout's first child, the strip holding one view group per tab, and gives every
     * TextView inside a tab the bundled asset font at 15 dip. Both levels are cast to ViewGroup,
     * so the tab views must have that nesting.
     */
    private void changeTabFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
            }
        }
    }


}
