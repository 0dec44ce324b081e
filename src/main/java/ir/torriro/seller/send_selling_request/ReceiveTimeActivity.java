/*
 * Finishes a selling request: it fetches the open pick-up slots for a region, lets the seller
 * choose one, and posts the request with it. onCreate takes the items JSON, invoice JSON and
 * region id from the intent and loads the slots into receiveTime. showBottomSheetDialog flattens
 * the open morning and afternoon slots into one list and stores the tapped one in date, nobat and
 * serviceId. sendRequestbtn refuses to send until a slot is chosen; send_Request posts everything
 * and, on an "ok" reply, returns to MainActivity and opens the request list. Each network step has
 * its own loading dialog and retry dialog.
 */
package ir.torriro.seller.send_selling_request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import butterknife.ButterKnife;

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.selling_list.SellingCardListActivity;
import ir.torriro.seller.send_selling_request.model.ReceiveTimeModel;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Last step of a request: pick a pick-up day and slot from the server's times for the region, then
 * send the invoice and items (built by AddressActivity) with that slot. Views are bound by
 * ReceiveTimeActivity_ViewBinding.
 */
public class ReceiveTimeActivity extends AppCompatActivity {

    /**
     * Not assigned in this class; ButterKnife.bind in onCreate fills it, so it can only be used
     * after that call.
     */
    TextView resultTextView;
    Button sendButton;

    /**
     * Copied from the intent once in onCreate and sent unchanged with every attempt, retries
     * included.
     */
    private String sellingCardJson, invoiceJson, regionId;
    /**
     * Null until the first slot response is parsed; the slot list checks for that.
     */
    private ReceiveTimeModel receiveTime;
    // the chosen slot; date null = none chosen yet
    private String date, nobat, serviceId;
    private final String receiveTimeUrl = "https://www.seller-app.example/App/Seller/get_receive_time.php";
    private final String sendRequestUrl = "https://www.seller-app.example/App/Seller/send_request.php";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_time);
        // bind must run right after setContentView so the bound views exist before any handler
        // uses them.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("زمان دریافت");

        Intent intent = getIntent();
        sellingCardJson = intent.getStringExtra("sellingCardJson");
        invoiceJson = intent.getStringExtra("invoiceJson");
        regionId = intent.getStringExtra("regionId");

        getReceiveTime_Request();
    }

    private void getReceiveTime_Request() {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.loading(true);
        StringRequest request = new StringRequest(Request.Method.POST, receiveTimeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                receiveTime = new Gson().fromJson(response, ReceiveTimeModel.class);
                // A status other than "true" only shows the server's error text; receiveTime is
                // still kept, so any slots it carries can still be listed.
                if (!"true".equals(receiveTime.status)) {
                    Toast.makeText(getApplicationContext(), receiveTime.error, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                new DialogLoading(ReceiveTimeActivity.this) {
                    @Override
                    public void setNegativeButton() {
                        // Retrying sends the same region again and replaces receiveTime when it
                        // succeeds.
                        getReceiveTime_Request();
                    }
                }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // The region id from the intent is the only parameter.
                param.put("region", regionId);
                return param;
            }
        };
        FontCalligraphy.getRequestQueue().add(request);
    }

    /** Lists every open morning/afternoon slot; a tap picks it. */
    void showBottomSheetDialog() {
        // each row: {date, nobat, service id, label}
        final List<String[]> slots = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Before the first response, or when there is no data, nothing is listed and the
        // no-free-slot toast shows instead.
        if (receiveTime != null && receiveTime.data != null) {
            for (ReceiveTimeModel.DataReceiveTimeModel day : receiveTime.data) {
                // A slot is open only when its status is exactly "true". For each day the morning
                // row comes before the afternoon row, so two fully open days give four rows.
                if ("true".equals(day.nobat.sobh.status)) {
                    slots.add(new String[]{day.date, "sobh", day.nobat.sobh.ServiceId, day.jdate + " صبح"});
                }
                if ("true".equals(day.nobat.asr.status)) {
                    slots.add(new String[]{day.date, "asr", day.nobat.asr.ServiceId, day.jdate + " عصر"});
                }
            }
        }
        if (slots.isEmpty()) {
            Toast.makeText(this, "زمان خالی برای دریافت وجود ندارد", Toast.LENGTH_LONG).show();
            return;
        }
        // Labels follow the order of slots, so a tapped position indexes the same entry in slots.
        for (String[] slot : slots) labels.add(slot[3]);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_sheet_receive_time);
        ListView listView = (ListView) dialog.findViewById(R.id.listView_bottomSheet_receiveTime);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.bottom_sheet_receive_time_item, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing again overwrites all three fields, so only the last tap is sent.
                String[] slot = slots.get(position);
                date = slot[0];
                nobat = slot[1];
                serviceId = slot[2];
                resultTextView.setText(slot[3]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void sendRequestbtn() {
        // date stands for the whole selection, because all three fields are set together.
        if (date == null) {
            Toast.makeText(this, "لطفا زمان دریافت را انتخاب کنید", Toast.LENGTH_LONG).show();
            return;
        }
        send_Request();
    }

    private void send_Request() {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.loading(true);
        StringRequest request = new StringRequest(Request.Method.POST, sendRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // as AddressActivity.send_Request: back to Main, then the requests list
                if (response.equals("ok")) {
                    Toast.makeText(getApplicationContext(), "درخواست شما ثبت شد", Toast.LENGTH_LONG).show();
                    Intent mainIntent = new Intent(ReceiveTimeActivity.this, MainActivity.class);
                    // CLEAR_TOP closes the screens above MainActivity if it is already in the
                    // task; the list is then opened on top of it.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    Intent listIntent = new Intent(ReceiveTimeActivity.this, SellingCardListActivity.class);
                    listIntent.putExtra("item_state", true);
                    startActivity(listIntent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "ثبت درخواست انجام نشد", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                new DialogLoading(ReceiveTimeActivity.this) {
                    @Override
                    public void setNegativeButton() {
                        // The retry resends the same invoice, items and slot.
                        send_Request();
                    }
                }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the slot fields are read at
                // send time.
                Map<String, String> param = new HashMap<>();
                param.put("invoice", invoiceJson);
                param.put("sc", sellingCardJson);
                param.put("date", date);
                param.put("nobat", nobat);
                param.put("service_id", serviceId);
                return param;
            }
        };
        FontCalligraphy.getRequestQueue().add(request);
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
