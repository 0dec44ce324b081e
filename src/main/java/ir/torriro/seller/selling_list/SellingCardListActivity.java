/*
 * Fetches the seller's invoices, stores them in the static list that the detail screen reads, and
 * shows them in a list. The seller id from the "login" preferences is posted to the server. The
 * Gson-parsed model has its invoices reversed and is added once per invoice, so list position i
 * and invoice i name the same invoice. Fetching runs in onCreate, and again in onStart after each
 * onStop, with getDataStatus preventing a double fetch on first start. A row tap opens
 * SellingCardDetailActivity with its position, or presses the row's survey button when the
 * activity was started with "ForComment".
 */
package ir.torriro.seller.selling_list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.torriro.seller.R;
import ir.torriro.seller.selling_list.adapter.SellingCardListAdapter;
import ir.torriro.seller.selling_list.model.SellingListModel;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SellingCardListActivity extends AppCompatActivity {
    private String getInvoiceListUrl ="https://www.shop.example/App/Seller/get_selling_card_list.php";
    private SharedPreferences sp;
    private String sellerId,invoiceId;
    private ListView listView;
    private View viewTitleDialog;
    /**
     * Static so SellingCardDetailActivity can read it; replaced in onCreate and cleared before
     * each refetch in onStart.
     */
    public static ArrayList<SellingListModel> list;
    private SellingCardListAdapter adapter;
    private AlertDialog.Builder builder;
    /**
     * True while the current data is fresh; onStop resets it so the next onStart fetches again.
     */
    private boolean getDataStatus = false;
    private ProgressDialog loading;
    private Intent intent;
    /**
     * From the "item_state" extra; when true, the first invoice's detail opens as soon as the data
     * arrives.
     */
    private boolean itemState;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selling_card_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("لیست درخواست ها");

        intent = getIntent();
        itemState = intent.getBooleanExtra("item_state" , false);

        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        // A missing sellerId preference is sent as "0".
        sellerId = "" + sp.getInt("sellerId",0);

        list = new ArrayList<>();
        listView = (ListView)findViewById(R.id.listview_sellingCardList);

        try {
            // Set before the request so the onStart that follows onCreate does not start a second
            // fetch.
            getDataStatus = true;
            getInvoiceLis_Request(getInvoiceListUrl, itemState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!getDataStatus){
            // Cleared first because the response appends to the list; without this, every return
            // to the screen would double the entries.
            list.clear();
            try {
                // Refetches pass false so returning to this screen does not open the detail screen
                // again.
                getInvoiceLis_Request(getInvoiceListUrl, false);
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
     * Shows a loading dialog and posts the seller id. An "empty" body only shows a toast. Any
     * other body is parsed, appended to list, bound to a new adapter and given click handling. A
     * network error offers a retry with the same itemState.
     */
    public void getInvoiceLis_Request(final String url, final boolean itemState) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(SellingCardListActivity.this);
        dialogLoading.loading(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        // On "empty" the list stays as it was, which is empty after onCreate or
                        // after the clear in onStart.
                        if (response.equals("empty")) {
                            Toast.makeText(getApplicationContext(), "درخواستی ثبت نشده است", Toast.LENGTH_LONG).show();
                        } else {
                            SellingListModel sellingListModel = new Gson().fromJson(response, SellingListModel.class);
                            // Reverses the server's order; the positions used by the adapter and
                            // the detail screen refer to this reversed order.
                            Collections.reverse(sellingListModel.invoice);

                            // one list entry per invoice, all sharing the same model
                            for (int i=0 ; i<sellingListModel.invoice.size() ; i++) {
                                list.add(sellingListModel);
                            }

                            // The adapter also receives the survey position from
                            // getLastItemSurvay, which is -1 when no invoice qualifies.
                            adapter = new SellingCardListAdapter(SellingCardListActivity.this, list,itemState,listView,getLastItemSurvay());
                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // This intent is the field holding the launching intent, not
                                    // the local one created in the else branch.
                                    if (intent.hasExtra("ForComment")) {
                                        Log.i("Has Comment", "Yesy");
                                        Log.i("Has Comment" , position+"");
                                        // In comment mode a row tap only forwards the click to
                                        // that row's survey button.
                                        view.findViewById(R.id.buttonSurvey).performClick();

                                    }else {
                                        Intent intent = new Intent(
                                                SellingCardListActivity.this,
                                                SellingCardDetailActivity.class);

                                        intent.putExtra("invoiceId", position);
                                        startActivity(intent);
                                    }
                                }
                            });


                            if (intent.hasExtra("ForComment")) {
                                // In comment mode, simulates a tap on the row getLastItemSurvay
                                // picks, using a freshly built row view, so its survey button is
                                // pressed.
                                listView.performItemClick(
                                        listView.getAdapter().getView(getLastItemSurvay(), null, null),
                                        getLastItemSurvay(),
                                        listView.getAdapter().getItemId(getLastItemSurvay()));
                            }


                            if (itemState){
                                Intent intent = new Intent(SellingCardListActivity.this,SellingCardDetailActivity.class);
                                // Position 0 is the first invoice after the reversal.
                                intent.putExtra("invoiceId", 0);
                                startActivity(intent);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);
                        try{
                            new DialogLoading(SellingCardListActivity.this) {
                                @Override
                                public void setNegativeButton() {
                                    try {
                                        // The retry passes the same itemState this call received,
                                        // so an auto-open request survives a failed first attempt.
                                        getInvoiceLis_Request(getInvoiceListUrl, itemState);
                                    } catch (JSONException e) {
                                    }
                                }
                            }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید","تلاش مجدد",false);
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید." , Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // The seller id is the only parameter; the server picks the invoices from it.
                params.put("seller_id", sellerId);
                return params;
            }
        };

        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Walks the positions from last to first, and each bought invoice overwrites keyPoint, so the
     * lowest bought position wins. With statuses [bought, x, bought], keyPoint becomes 2 and then
     * 0.
     */
    private int getLastItemSurvay() {
        int pos = list.size();
        boolean status = false;
        int keyPoint = -1;
        for (int i = 0 ; i < list.size() ; i++) {
            pos--;
            if (list.get(pos).invoice.get(pos).status.equals("bought")){
                status = true;
                keyPoint = pos;
            }
        }
        // Returns that position only if its poll_grade is empty. If no invoice is bought, or the
        // chosen one has a grade, the result is -1.
        if (status && list.get(0).invoice.get(keyPoint).poll_grade.equals("") && keyPoint != -1)
            return keyPoint;
        else
            return -1;
    }

}
