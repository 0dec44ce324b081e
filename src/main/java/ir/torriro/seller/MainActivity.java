/*
 * Main seller screen. onCreate binds the toolbar, the navigation drawer with a header holding a
 * two-position toggle switch, and four shortcut tiles. It then posts the seller id from the
 * "login" preferences to the main endpoint. A successful reply is parsed by Gson into info, which
 * fills the name, date, credit and sum views, sets the toggle and may open a survey dialog whose
 * rating is posted back. The mode ("0" or "1") is read from toggleMode once the switch has been
 * flipped and from info otherwise. getDataStatus, cleared in onStop, makes onStart fetch again
 * only after the activity was stopped.
 */
package ir.torriro.seller;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.torriro.seller.asnaf.AsnafActivity;
import ir.torriro.seller.cash_request.CashRequestActivity;
import ir.torriro.seller.maps.AddressesActivity;
import ir.torriro.seller.price_list.PriceListActivity;
import ir.torriro.seller.selling_list.SellingCardListActivity;
import ir.torriro.seller.send_selling_request.SendRequestActivity;
import ir.torriro.seller.ticket.MessageListActivity;
import ir.torriro.seller.ticket.TicketListActivity;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.PersianDigitConvert;
import ir.torriro.seller.utility.PrefManage;
import ir.torriro.seller.utility.SelectDialog;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    /**
     * Intent extra keys for the activities started here; MODE goes to the request, profile,
     * category and price list screens, TIMEING only to SendRequestActivity, and the rest only to
     * EditProfileActivity.
     */
    public static final String F_NAME = "f_name";
    public static final String L_NAME = "l_name";
    public static final String MODE = "mode";
    public static final String FIX_NUMBER = "fixnumber";
    public static final String FIX_ADDRESS = "fix_address";
    public static final String LAT = "latitude";
    public static final String LNG = "longitude";
    public static final String REGISTER_DATE = "register_date";
    public static final String TIMEING ="time";


    /**
     * getMainUrl is posted by onCreate, onStart and the retry button of the error dialog;
     * urlSurvey is used only by the survey dialog.
     */
    private String getMainUrl = "https://www.seller-app.example/SellerApp/Seller/get_main.php";
    private String urlSurvey = "https://www.seller-app.example/SellerApp/Seller/survey.php";

    /**
     * The "login" preferences file; sellerId is read from it here, and the logout dialog writes to
     * it.
     */
    private SharedPreferences sp;
    private PrefManage prefManage;

    /**
     * The int "sellerId" preference turned into a string for the seller_id form field; when the
     * key is absent it becomes "0".
     */
    private String sellerId;

    private ConstraintLayout btn_req;

    private TextView drawerTextView;
    private TextView drawerRefferIdTextView;

    private TextView nameTextView;
    private TextView dateTextView;
    private TextView creditTextView;
    private TextView sumTextView;
    private ImageView walletImageView;
    private ImageView requestImageView;
    private TextView walletTextView;
    private ImageView priceImageView;
    private ImageView crmImageView;
    private TextView requestTextView;
    private TextView priceTextView;
    private TextView crmTextView;
    private ToggleSwitch toggleSwitch;
    private TextView btnTextView;

    private ImageView toolbarImageView;



    /**
     * Null until the first reply that is not "NoUser"; later replies replace it. Readers guard it
     * with mainDataMissing or use toggleMode instead.
     */
    private MainModel info;

    // Mode picked with the toggle switch; takes precedence over the server's mode once set
    private String toggleMode = null;
    /**
     * Drawer header view; it starts null and onCreate runs once per instance, so the header is
     * inflated only once.
     */
    private View hView = null;


    private MenuItem item_asnaf;

    /**
     * True once a main request has been queued for the current visible period; onStop resets it so
     * that onStart fetches again.
     */
    private boolean getDataStatus = false;


    /**
     * Static, so every MainActivity instance shares them. profit is set only when the reply has a
     * non-null sum, and credit is set from every parsed reply.
     */
    public static float profit;
    public static int credit;



    /**
     * The order matters: setWidget binds the views that the response listener writes to, and sp
     * and sellerId are set before the request is queued. The listeners are attached after the
     * first fetch has started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarImageView = (ImageView) findViewById(R.id.imageView_toolbar_main);

        toolbarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this , MessageListActivity.class);
                startActivity(i);
            }
        });

        setWidget();

        // Two seller id sources are used: the int in the "login" preferences feeds the main
        // request, while PrefManage.getSellerId feeds the referral text, the share text and the
        // mode change.
        sp = getSharedPreferences("login",MODE_PRIVATE);
        prefManage = new PrefManage(this);
        sellerId = sp.getInt("sellerId",0) + "";

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the drawer indicator off, the toolbar shows the icon given to setHomeAsUpIndicator.
        // Its clicks go to the navigation click listener below, which opens the drawer from the
        // start edge.
        toggle.setDrawerIndicatorEnabled(false);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        toggle.setHomeAsUpIndicator(R.drawable.ic_align_right);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if(hView==null) {
            hView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        }

        item_asnaf = (MenuItem) hView.findViewById(R.id.asnaf_activitys);

        drawerTextView = (TextView) hView.findViewById(R.id.textViewName_main);

        drawerRefferIdTextView = (TextView) hView.findViewById(R.id.textView_refferId_main);

        // The order of the labels fixes the positions: index 0 and index 1 become the mode strings
        // "0" and "1", both in the toggle listener and in the response, which sets the position
        // from the server mode.
        toggleSwitch = (ToggleSwitch) hView.findViewById(R.id.ToggleSwitchtype);
        ArrayList<String> labels = new ArrayList<>();
        labels.add("خانگی");
        labels.add("اصناف");
        toggleSwitch.setLabels(labels);
        toggleSwitch.setActiveBgColor(getResources().getColor(R.color.btn));





        drawerRefferIdTextView.setText("کد معرف شما: " + prefManage.getSellerId());

        // Tapping the referral line copies a plain-text clip made of a fixed prefix and the
        // PrefManage seller id, then shows a confirmation toast.
        drawerRefferIdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("refferId","کد معرف در اپلیکیشن درشو: " + prefManage.getSellerId());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext() , "کد کپی شد" , Toast.LENGTH_LONG).show();

            }
        });

        // getMain_Request only queues the request, so getDataStatus means "queued", not
        // "received". It stays false only if a JSONException escapes, and then onStart tries
        // again.
        try {
            getMain_Request(getMainUrl);
            getDataStatus = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }



        btn_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendRequest = new Intent(MainActivity.this , SendRequestActivity.class);
                // When toggleMode is set, the mode can be resolved without info, so a missing
                // server reply does not block the button.
                if (toggleMode == null && mainDataMissing()) return;

                // Mode resolution: a toggle choice in toggleMode wins over the server's mode.
                // Otherwise it needs info to hold the main response. Mode "1" opens
                // SelectDialog; any other mode goes straight to SendRequestActivity with mode "0"
                // and no timing.
                if((toggleMode!=null?toggleMode:info.result.get(0).getMode()).equals("1")){

                    SelectDialog selectDialog = new SelectDialog();
                    selectDialog.showDialog(MainActivity.this);

                }else {
                    sendRequest.putExtra(MODE,"0");
                    sendRequest.putExtra(TIMEING,"false");
                    startActivity(sendRequest);
                }

            }
        });

        // The rotation animation from R.anim.rotate_anti_clock is started once on the button label
        // when the screen is created.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anti_clock);
        btnTextView.startAnimation(anim);


        toggleSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {

                RequestEditAc(position);
                // Position 0 is the first label (خانگی) and 1 is the second (اصناف), so
                // toggleMode holds "0" or "1", the same strings as the server mode. It is stored
                // whatever RequestEditAc's server call returns.
                toggleMode = String.valueOf(position);


            }
        });
    }

    /**
     * A back press first closes an open drawer; the activity is left only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Right after onCreate the flag is already true, so this fetch runs only when the activity
     * returns from a stop, for example after another activity, which refreshes credit and sum.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getDataStatus==false){
            try {
                getMain_Request(getMainUrl);
                getDataStatus = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDataStatus = false;
    }

    /**
     * Wraps the base context with CalligraphyContextWrapper so that the Calligraphy library can
     * apply its font settings to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * One branch per drawer item id. The drawer is closed and true returned for every id,
     * including the ones that only show a toast or a dialog.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent ;
        int id = item.getItemId();

        // The profile needs info even when toggleMode is set, because every extra except MODE
        // comes from the server reply. For example, if the server said "0" and the switch was
        // moved to position 1, the profile receives mode "1".
        if (id == R.id.nav_profile && !mainDataMissing()) {

            intent = new Intent(MainActivity.this,EditProfileActivity.class);

            intent.putExtra(F_NAME,info.result.get(0).getF_name());
            intent.putExtra(L_NAME,info.result.get(0).getL_name());
            intent.putExtra(MODE,toggleMode!=null?toggleMode:info.result.get(0).getMode());
            intent.putExtra(FIX_NUMBER,info.result.get(0).getFixnumber());
            intent.putExtra(FIX_ADDRESS,info.result.get(0).getFix_address());
            intent.putExtra(LAT,info.result.get(0).getLatitude());
            intent.putExtra(LNG,info.result.get(0).getLongitude());
            intent.putExtra(REGISTER_DATE,info.result.get(0).getRegisterDate());

            startActivity(intent);


        }else if (id == R.id.selected_addresses) {
           startActivity(new Intent(this , AddressesActivity.class));
        }else if(id == R.id.asnaf_activitys && (toggleMode != null || !mainDataMissing())){

            intent = new Intent(MainActivity.this , AsnafActivity.class);

            // The mode is resolved once; the extra below holds the same value. Only "1" opens
            // AsnafActivity, and any other value shows the alert dialog instead.
            String mode = (toggleMode!=null?toggleMode:info.result.get(0).getMode());

            if (toggleMode!=null){
                intent.putExtra(MODE,toggleMode);
            }else{
                intent.putExtra(MODE,info.result.get(0).getMode());
            }

            if(mode.equals("1")) {
                startActivity(intent);
            }else{
                new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                        .setTitle("مجاز نیستید !")
                        .setMessage("شما کاربر خانگی هستید، این بخش مخصوص اصناف می باشد")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton("قبول", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

        else if (id == R.id.nav_wallet) {
            startActivity(new Intent(this , CashRequestActivity.class));

        } else if (id == R.id.nav_charge) {


            // This item only shows a toast and starts nothing.
            Toast.makeText(this, "در حال حاضر این سرویس غیر فعال است", Toast.LENGTH_LONG).show();

        } else if (id == R.id.nav_taskin) {

            startActivity(new Intent(MainActivity.this,TaskinActivity.class));

        } else if (id == R.id.nav_share) {


            // The shared text carries the referral id from PrefManage, and the chooser lets the
            // user pick the target app for ACTION_SEND.
            String text = "با این اپلیکیشن میتونی پسماندهای خودتون رو به پول نقد و یا شارژ و اینترنت تبدیل کنی " + "\n" + "www.seller-app.example/app" + "\n" + "کد معرف من: " + prefManage.getSellerId();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent .setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT , "درشو");
            shareIntent.putExtra(Intent.EXTRA_TEXT ,text);
            startActivity(Intent.createChooser(shareIntent ,"ارسال از طریق"));


        } else if (id == R.id.nav_ticket) {
            startActivity(new Intent(this , TicketListActivity.class));


        }
        else if (id == R.id.nav_fqa) {
            // The FAQ, about and contact items all open WebViewActivity with a "url" and a "title"
            // extra and differ only in those values.
            Intent intent2 = new Intent(this,WebViewActivity.class);
            intent2.putExtra("url" ,"https://www.seller-app.example/faq-app/");
            intent2.putExtra("title" ,"سوالات متداول");
            startActivity(intent2);


        }
        else if (id == R.id.nav_about_us) {
            Intent intent2 = new Intent(this,WebViewActivity.class);
            intent2.putExtra("url" ,"https://www.seller-app.example/about-us-app/");
            intent2.putExtra("title" ,"درباره ما");
            startActivity(intent2);
        }

        else if(id==R.id.nav_call) {
            Intent intent2 = new Intent(this,WebViewActivity.class);
            intent2.putExtra("url" ,"https://www.seller-app.example/contact-us-app/");
            intent2.putExtra("title" ,"تماس با ما");
            startActivity(intent2);
        }
        else if (id == R.id.nav_logout) {

            // The editor is made before the dialog so that the positive button can use it. It
            // clears status, phonenumber and registerstatus, commits synchronously and finishes
            // this activity; the sellerId key is left as is.
            final SharedPreferences.Editor editor = sp.edit();
            DialogLoading dialogLoading = new DialogLoading(MainActivity.this){
                @Override
                public void setPositiveButton() {
                    super.setPositiveButton();
                    editor.putInt("status",0);
                    editor.putString("phonenumber","");
                    editor.putString("registerstatus", "");
                    editor.commit();
                    finish();
                }

                @Override
                public void setNegativeButton() {
                    super.setNegativeButton();
                }
            };
            dialogLoading.showDialog("آیا میخواهید از حساب کاربری خارج شوید؟" , "خیر" , "بله", true);



        }

        // The drawer is looked up again rather than kept in a field; closing it after every branch
        // keeps it from staying open over a started screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each tile has an image and a label that share a case, and setWidget registers all eight
     * views with this handler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent i;

        switch (id) {
            case R.id.imageView_request_main:
            case R.id.textView_request_main:
                i = new Intent(this, SellingCardListActivity.class);
                startActivity(i);
                break;

            case R.id.imageView_wallet_main:
            case R.id.textView_wallet_main:
                i = new Intent(this, CashRequestActivity.class);
                startActivity(i);
                break;



            case R.id.imageView_fee_main:
            case R.id.textView_fee_main:
                i = new Intent(this, PriceListActivity.class);

                // The intent is built before the check; break drops it, so the price list opens
                // only when a mode is known from toggleMode or info.
                if (toggleMode == null && mainDataMissing()) break;
                if (toggleMode!=null){
                    i.putExtra(MODE,toggleMode);
                }else{
                    i.putExtra(MODE,info.result.get(0).getMode());
                }

                startActivity(i);
                break;

            case R.id.imageView_crm_main:
            case R.id.textView_crm_main:
                i = new Intent(this, TicketListActivity.class);
                startActivity(i);
                break;
        }

    }

    /**
     * Binds the main layout views that the response listener fills and sends all eight tile views
     * to onClick. It must run before the first reply arrives.
     */
    private void setWidget() {

        btn_req = (ConstraintLayout) findViewById(R.id.main_button_send);
        btnTextView = (TextView) findViewById(R.id.textView_btn_main);


        requestImageView = (ImageView) findViewById(R.id.imageView_request_main);
        requestTextView = (TextView) findViewById(R.id.textView_request_main);

        walletImageView  = (ImageView) findViewById(R.id.imageView_wallet_main);
        walletTextView = (TextView) findViewById(R.id.textView_wallet_main);

        priceImageView = (ImageView) findViewById(R.id.imageView_fee_main);
        priceTextView = (TextView) findViewById(R.id.textView_fee_main);

        crmImageView = (ImageView) findViewById(R.id.imageView_crm_main);
        crmTextView = (TextView) findViewById(R.id.textView_crm_main);

        nameTextView = (TextView) findViewById(R.id.textView_name_main);
        dateTextView = (TextView) findViewById(R.id.textView_date_main);
        creditTextView = (TextView) findViewById(R.id.textView_credit_main);
        sumTextView = (TextView) findViewById(R.id.textView_sum_main);

        requestImageView.setOnClickListener(this);
        requestTextView.setOnClickListener(this);

        walletImageView.setOnClickListener(this);
        walletTextView.setOnClickListener(this);

        priceImageView.setOnClickListener(this);
        priceTextView.setOnClickListener(this);

        crmImageView.setOnClickListener(this);
        crmTextView.setOnClickListener(this);


    }

    /**
     * A loading dialog is shown before the request is queued, and both callbacks hide it. The
     * exact reply "NoUser" only shows a toast and leaves info as it was: still null on the first
     * load, or the earlier data on a refresh. Any other reply is parsed, and every read uses the
     * first entry of result.
     */
    public void getMain_Request(String URL) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(MainActivity.this);
        dialogLoading.loading(true);

        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dialogLoading.loading(false);

                Log.i("Res Main",response);
                if (response.equals("NoUser")) {
                    Toast.makeText(getApplicationContext(), "لطفا دوباره لاگین کنید", Toast.LENGTH_LONG).show();
                } else {

                    Gson gson = new Gson();
                    info = gson.fromJson(response, MainModel.class);

                    // The name, date and credit strings pass through PersianDigitConvert before
                    // display; the drawer name on the line after the toggle is set without
                    // conversion.
                    nameTextView.setText(PersianDigitConvert.PersianNumber(info.result.get(0).getF_name() + " " + info.result.get(0).getL_name()));
                    dateTextView.setText(PersianDigitConvert.PersianNumber(info.result.get(0).getRegisterDate()));
                    creditTextView.setText(PersianDigitConvert.PersianNumber(info.result.get(0).getWallet_credit() + " تومان"));

                    // The server mode ("0" or "1") selects the toggle position. toggleMode is not
                    // changed here, so an earlier switch choice still wins over a refreshed server
                    // mode.
                    toggleSwitch.setCheckedTogglePosition(Integer.valueOf(info.result.get(0).getMode()));
                    drawerTextView.setText(info.result.get(0).getF_name() + " " + info.result.get(0).getL_name());

                    // A null sum shows zero and leaves the static profit at its earlier value,
                    // which is 0f if no sum has been seen yet.
                    if(info.result.get(0).getSum()==null){
                        sumTextView.setText(PersianDigitConvert.PersianNumber("0 تومان"));
                    }else{
                        sumTextView.setText(PersianDigitConvert.PersianNumber(info.result.get(0).getSum()+ " تومان"));
                        profit = Float.parseFloat(info.result.get(0).getSum());

                    }


                    // The survey opens only when poll_state is exactly "true". The empty catch
                    // swallows any exception from this check, such as a null poll_state, so the
                    // credit line below still runs.
                    try {
                        if(info.result.get(0).getPoll_state().equals("true") ){
                            showDialogSurvey();
                        }
                    }catch (Exception e){}


                    // The wallet credit text is parsed as an int; for example, "15000" gives
                    // 15000. The same text was shown above with a currency suffix.
                    credit = Integer.parseInt(info.result.get(0).getWallet_credit());

                }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP errors hide the first loading dialog and offer a retry; the toast in
            // the catch is shown only if building or showing that dialog throws.
            @Override
            public void onErrorResponse(VolleyError e) {

                dialogLoading.loading(false);

                try {

                    // The negative button of this dialog is the retry. It sends the whole request
                    // again, with a new loading dialog.
                    DialogLoading dialogLoading = new DialogLoading(MainActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                getMain_Request(getMainUrl);
                            } catch (JSONException e1) {}
                        }
                    };
                    dialogLoading.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید" , "تلاش مجدد" , false);

                } catch (Exception e1) {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }) {

            // Volley calls getParams when it sends the request, so it reads sellerId as it is at
            // that moment; the value is sent as the form field seller_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("seller_id", sellerId);
                return params;
            }

        };

        // Both requests use the shared queue returned by FontCalligraphy.getRequestQueue.
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(postRequest);

    }


    /**
     * True while info holds no main response, which only "NoUser" leaves open to taps (loading and
     * errors keep a dialog up). It then repeats that toast, and what reads info stays closed.
     */
    private boolean mainDataMissing() {
        if (info == null)
            Toast.makeText(getApplicationContext(), "لطفا دوباره لاگین کنید", Toast.LENGTH_LONG).show();
        return info == null;
    }

    /**
     * The survey dialog has no title and does not close on an outside touch. Its button sends the
     * survey and dismisses the dialog right away, without waiting for the reply.
     */
    private void showDialogSurvey() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.survey_dialog);
        dialog.setCanceledOnTouchOutside(false);


        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        final Button button = dialog.findViewById(R.id.button_survey);
        final EditText commentEditText = dialog.findViewById(R.id.editText_comment_survay);

        dialog.show();


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is sent as its float string; for example, 3.5 stars become "3.5" and
                // 4 stars become "4.0".
                Float rating = ratingBar.getRating();


                try {
                    // The invoice id comes from info, which is set whenever this dialog opens,
                    // because only a parsed reply calls showDialogSurvey.
                    setSurvey_Request(urlSurvey,info.result.get(0).getInvoice_id() , rating+"" , commentEditText.getText().toString());
                } catch (JSONException e) {}
                dialog.dismiss();

            }
        });


    }

    /**
     * The parameters are final so that getParams and the retry button reuse the same values. Only
     * the exact reply "error" counts as a failure; any other reply shows the success toast.
     */
    private void setSurvey_Request(final String url, final String invoice_id, final String poll, final String comment) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(MainActivity.this);
        dialogLoading.loading(true);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);

                if (response.equals("error")) {
                    Toast.makeText(MainActivity.this, "در هنگام ثبت نظر مشکلی رخ داده است", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this, "نظر شما ثبت شد", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                dialogLoading.loading(false);

                try {


                    // The negative button sends the same survey again with the same invoice,
                    // rating and comment, through a new loading dialog.
                    new DialogLoading(MainActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                setSurvey_Request(url, invoice_id , poll , comment);
                            } catch (JSONException ignored) {

                            }
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);


                } catch (Exception e1) {
                    Toast.makeText(MainActivity.this, "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("invoice_id", invoice_id);
                params.put("poll" , poll);
                params.put("comment" , comment);
                // poll_state is always sent as "false" together with the answer.
                params.put("poll_state" , "false");

                return params;
            }

        };

        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(postRequest);

    }

    /**
     * Sends the toggle position as the new mode, with the id from PrefManage. The success callback
     * ignores the reply and errors are only logged, so the local toggleMode can differ from the
     * server after a failure.
     */
    private void RequestEditAc(int i) {
        Webserivce webserivce = new Webserivce();

        Map<String,String> map = new HashMap<>();

        map.put("mode",String.valueOf(i));
        // The id comes from PrefManage, not from the "sellerId" preference used by the main
        // request.
        map.put("id",String.valueOf(prefManage.getSellerId()));

        // The last argument is the coordinatorLayout view passed to Webserivce with the request;
        // the success callback is empty, so the reply map is not read.
        webserivce.NewRequest(this, "https://www.seller-app.example/api/seller/ChnageTypeAc/", map, new ListenerWebservice() {
            @Override
            public void Error(VolleyError volleyError) {
                Log.i("Error",volleyError.toString());
            }

            @Override
            public void Succsess(Map<String,Object> map) {

            }

        } ,findViewById(R.id.coordinatorLayout));


    }


}
