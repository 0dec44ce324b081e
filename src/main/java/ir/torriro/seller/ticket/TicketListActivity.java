/*
 * Shows the logged-in seller's support tickets in a list that is loaded by a POST carrying the
 * seller id from the "login" preferences. The JSON reply is parsed with Gson into TicketList,
 * reversed and handed to TicketListAdapter. Tapping a row opens TicketResponseActivity with that
 * ticket's fields as extras, and the button opens SendTicketActivity. The getDataStatus flag is
 * set in onCreate and cleared in onStop, so onStart reloads only when the activity comes back
 * after being stopped.
 */
package ir.torriro.seller.ticket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.torriro.seller.R;
import ir.torriro.seller.ticket.adapter.TicketListAdapter;
import ir.torriro.seller.ticket.model.TicketList;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TicketListActivity extends AppCompatActivity {

    /**
     * Null until the first reply other than "empty" is parsed. The click handler reads it by row
     * position, which works because rows only exist once an adapter built from this same list has
     * been set.
     */
    private TicketList list;
    private TicketListAdapter adapter;
    private ListView listView;
    private Button sendTicket;
    private SharedPreferences sp;
    private String ticketListUrl = "https://www.shop.example/App/Seller/ticket/ticket_list.php";
    /**
     * Prevents a double fetch. onCreate sets it before requesting, so the onStart that follows
     * skips its fetch; onStop clears it, so a later onStart, for example on returning from
     * SendTicketActivity, fetches again.
     */
    private boolean getDataStatus=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title=findViewById(R.id.toolbar_title);
        title.setText("لیست درخواست های پشتیبانی");
        // These preferences supply the sellerId read later in getParams when the request body is
        // built.
        sp=getSharedPreferences("login",Context.MODE_PRIVATE);


        //setWidget
        setWidget();
        try {
            getDataStatus=true;
            getTicketList_Request(ticketListUrl);
        }catch (JSONException e) {}

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(TicketListActivity.this,TicketResponseActivity.class);
                // The position maps straight into list.ticket because the adapter wraps that list
                // after reversing, so row 0 is the first element of the reversed list.
                intent.putExtra("ticket_id",list.ticket.get(position).getId());
                intent.putExtra("new_status",list.ticket.get(position).getNew_message());
                intent.putExtra("text",list.ticket.get(position).getText());
                intent.putExtra("date",list.ticket.get(position).getDate());
                intent.putExtra("sender",list.ticket.get(position).getSender());
                startActivity(intent);
            }
        });

        sendTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TicketListActivity.this,SendTicketActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getDataStatus==false) {
            try {
                getTicketList_Request(ticketListUrl);
                getDataStatus=true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDataStatus=false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows the loading dialog, then queues a POST on the shared queue from FontCalligraphy; both
     * listeners close the dialog. A reply of exactly "empty" leaves list and adapter untouched, so
     * any earlier list stays on screen.
     */
    public void getTicketList_Request(String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.loading(true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        if (!response.equals("empty")) {
                            Gson gson = new Gson();
                            list = gson.fromJson(response, TicketList.class);
                            // Reverses in place, so a reply listing tickets A, B, C is shown as C,
                            // B, A, and the positions used by the item click handler refer to this
                            // reversed order.
                            Collections.reverse(list.ticket);
                            adapter=new TicketListAdapter(TicketListActivity.this,list.ticket);
                            listView.setAdapter(adapter);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    // On a network error this shows a DialogLoading subclass whose
                    // setNegativeButton resends the same request; if showing it throws, a long
                    // Toast is shown instead.
                    new DialogLoading(TicketListActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                getTicketList_Request(ticketListUrl);
                            } catch (JSONException e) {
                            }
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                // The seller id is sent as a string, and a missing "sellerId" key is sent as "0".
                parameters.put("seller_id", sp.getInt("sellerId", 0) + "");
                return parameters;
            }
        };
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(request);
    }



    private void setWidget() {
        listView=findViewById(R.id.list_ticket);
        sendTicket=findViewById(R.id.button_new_ticket);
    }

}
