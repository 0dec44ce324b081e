/*
 * Shows one invoice from the static list that SellingCardListActivity fills, and lets the seller
 * ask the server to cancel it. The "invoiceId" extra is a position in that list. It is not a
 * server id. setWidget fills the header fields from the invoice at that position, and the adapter
 * shows its items. The cancel button opens a confirm dialog whose positive button calls
 * cancel_Request, which posts the cancellation and closes the screen on an "ok" reply.
 * SellingCardListActivity.list must already hold the loaded invoices when this screen starts.
 */
package ir.torriro.seller.selling_list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.torriro.seller.R;
import ir.torriro.seller.selling_list.adapter.SellingCardDetailAdapter;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SellingCardDetailActivity extends AppCompatActivity {

    private TextView invoiceIdTextView, driverIdTextView, dateTextView , peymentTypeTextView, totalPriceTextView, totalWeightTextView;
    private ListView listView;
    private SellingCardDetailAdapter adapter;
    private Button cancelButton;
    /**
     * List position of the invoice on show, used both as the list index and as the invoice index;
     * -1 means the extra was missing.
     */
    private int invoiceId;
    private DateConvert dateConvert = new DateConvert();
    /**
     * Endpoint that receives the cancellation POST built in cancel_Request.
     */
    private String cancelUrl = "https://www.shop.example/App/Seller/request_cancel.php";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets the Calligraphy fonts
        // apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selling_card_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("جزئیات درخواست");

        // -1 is the fallback when no position was passed; the screen finishes before setWidget
        // would index the list with it.
        invoiceId = getIntent().getIntExtra("invoiceId",-1);
        if (invoiceId == -1) {
            finish();
            return;
        }

        // setWidget must run first because it assigns listView and cancelButton, which the next
        // lines use.
        setWidget();
        // The adapter gets the whole shared list plus the position and picks out this invoice's
        // items itself.
        adapter = new SellingCardDetailAdapter(this, SellingCardListActivity.list,invoiceId);
        listView.setAdapter(adapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button keeps the default DialogLoading behaviour; only the positive
                // button sends the cancel request.
                new DialogLoading(SellingCardDetailActivity.this){
                    @Override
                    public void setNegativeButton() {
                        super.setNegativeButton();
                    }

                    @Override
                    public void setPositiveButton() {
                        try {
                            cancel_Request(cancelUrl);
                        } catch (JSONException e) {
                        }
                    }
                }.showDialog("آیا میخواهید درخواست را لغو کنید؟","خیر","بله",false);
            }
        });
    }

    private void setWidget(){
        invoiceIdTextView = (TextView)findViewById(R.id.textView_invoiceId_SellingCardDetail);
        driverIdTextView = (TextView)findViewById(R.id.textView_driverId_SellingCardDetail);
        dateTextView = (TextView)findViewById(R.id.textView_date_SellingCardDetail);
        peymentTypeTextView = (TextView)findViewById(R.id.textView_paymentType_SellingCardDetail);
        totalPriceTextView = (TextView)findViewById(R.id.textView_totalPrice_SellingCardDetail);
        totalWeightTextView = (TextView)findViewById(R.id.textView_totalWeight_SellingCardDetail);
        cancelButton = (Button)findViewById(R.id.button_SellingCardDetail);

        listView = (ListView)findViewById(R.id.listview_SellingCardDetail);

        // A null driver_id, for example before a driver is assigned, is shown as "_" instead of a
        // number.
        if (SellingCardListActivity.list.get(0).invoice.get(invoiceId).driver_id == null){
            driverIdTextView.setText("_");
        }else{
            driverIdTextView.setText(PersianDigitConvert.PersianNumber(SellingCardListActivity.list.get(0).invoice.get(invoiceId).driver_id));
        }

        // Only "cash" and "wallet" get a label; any other payment_type shows "_".
        if (SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).payment_type.equals("cash")){
                peymentTypeTextView.setText("نقدی");
            }else if (SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).payment_type.equals("wallet")){
                peymentTypeTextView.setText("کیف پول");
            }else{
            peymentTypeTextView.setText("_");
        }
        invoiceIdTextView.setText(PersianDigitConvert.PersianNumber(SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).id));
        // The Gregorian date is converted to the Persian calendar, its digits to Persian digits,
        // and each single space is widened to four spaces.
        dateTextView.setText(PersianDigitConvert.PersianNumber(dateConvert.GregorianToPersian(SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).date)).replaceAll(" ","    "));

        // Sums the item weights, which arrive as strings: items "2.5" and "1" give 3.5. A weight
        // that is not a number makes Float.parseFloat throw.
        float weightSum = 0;
        for (int i = 0 ;i < SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).selling_card.size() ; i ++){
            weightSum = weightSum + Float.parseFloat(SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).selling_card.get(i).weight);
        }
        // For registered or assigned invoices, both totals show an in-progress label instead of
        // numbers.
        if (SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).status.equals("registered") || SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).status.equals("assigned")){
            totalWeightTextView.setText("در حال انجام");
            totalPriceTextView.setText(" در حال انجام ");
        }
        // A request that is already bought, not bought or cancelled can no longer be cancelled, so
        // the button is hidden.
        if (SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).status.equals("notbought") ||
                SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).status.equals("cancel_purchase") ||
                SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).status.equals("bought"))
            cancelButton.setVisibility(View.GONE);

        // Real totals appear only for bought invoices. Statuses outside these checks leave both
        // total fields as the layout set them.
        if (SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).status.equals("bought")){
            totalWeightTextView.setText(PersianDigitConvert.PersianNumber(weightSum + " کیلو گرم "));
            totalPriceTextView.setText(PersianDigitConvert.PersianNumber(SellingCardListActivity.list.get(invoiceId).invoice.get(invoiceId).total_price + " تومان "));
        }
    }

    /**
     * Shows a loading dialog and queues a POST. An "ok" body shows a toast and closes the screen.
     * Any other body shows a try-again toast and keeps the screen open. A network error opens a
     * dialog that can resend the same request.
     */
    public void cancel_Request(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(SellingCardDetailActivity.this);
        dialogLoading.loading(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        if (response.equals("ok")) {
                            Toast.makeText(getApplicationContext(), "درخواست شما لغو شد", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "لطفا دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);
                        try{
                            // The dialog's single button calls cancel_Request again with the same
                            // url, so each retry queues a new request and a new loading dialog.
                            new DialogLoading(SellingCardDetailActivity.this){
                                @Override
                                public void setNegativeButton() {
                                    try {
                                        cancel_Request(url);
                                    } catch (JSONException e) {
                                    }
                                }
                            }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید","تلاش مجدد",false);

                        }catch (Exception e){
                            // Used when building or showing the retry dialog throws, so the user
                            // still sees an error.
                            Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید." , Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // The server id of the invoice is sent, not the list position. The fixed status
                // and activation values mark the request as cancelled.
                params.put("id", SellingCardListActivity.list.get(0).invoice.get(invoiceId).id+"");
                params.put("activation", "false");
                params.put("status", "cancel_purchase");
                return params;
            }
        };

        // Uses the app-wide queue from FontCalligraphy. Volley delivers the listeners above on the
        // main thread, so they can touch views directly.
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
