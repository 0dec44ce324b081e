/*
 * Shows the conversation for one support ticket and lets the seller add replies to it. The
 * ticket's own fields arrive as intent extras and become the first row of list.
 * getResponseList_Request then appends the server's responses and attaches
 * TicketResponseListAdapter to that same list. Sending posts the trimmed message; on an "ok" reply
 * it fires a notification request through Webserivce, appends a local row and refreshes the
 * adapter, so a send relies on the adapter created by the initial load. Both requests show a
 * loading dialog and offer a retry dialog on network errors.
 */
package ir.torriro.seller.ticket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import ir.torriro.seller.ticket.adapter.TicketResponseListAdapter;
import ir.torriro.seller.ticket.model.ResponseList;
import ir.torriro.seller.ticket.model.ResponseModel;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TicketResponseActivity extends AppCompatActivity {

    /**
     * The one backing list shared with the adapter. Rows are only ever appended, so calling
     * notifyDataSetChanged after an add is enough to show a new row.
     */
    private ArrayList<ResponseModel>list;
    private TicketResponseListAdapter adapter;
    private ListView listView;
    private ImageView sendResponseTicketButton;
    private EditText textEditText;
    /**
     * Reused as a scratch holder for whichever row is being built; the list keeps its own
     * references, so reassigning this field does not change earlier rows.
     */
    private ResponseModel responseModel;
    private DateConvert dateConvert;
    /**
     * Set in the send click handler before the request is queued, and read later by getParams when
     * the request body is built; a retry reuses the values from the last click.
     */
    private String currentDate,message;
    private String ticketID,newStatusTicket,textTicket,dateTicket,senderTicket;
    /**
     * These keys are used both to read the intent extras and as POST parameter names, so they must
     * match the names TicketListActivity puts in the intent.
     */
    private final String ID="ticket_id";
    private final String TEXT="text";
    private final String DATE="date";

    private SharedPreferences sp;

    private String responseListUrl="https://www.shop.example/App/Seller/ticket/response_list.php";
    private String sendResponseUrl="https://www.shop.example/App/Seller/ticket/new_response.php";
    private ConstraintLayout BaseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_response);

        BaseLayout=findViewById(R.id.BaseLayout);

        //Set Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title=findViewById(R.id.toolbar_title);
        title.setText("ارسال پیام پشتیبانی");
        //Shared
        sp=getSharedPreferences("login",Context.MODE_PRIVATE);
        //setwidget
        setWidget();

        Intent intent=getIntent();
        ticketID=intent.getStringExtra(ID);
        newStatusTicket=intent.getStringExtra("new_status");
        textTicket=intent.getStringExtra(TEXT);
        dateTicket=intent.getStringExtra(DATE);
        senderTicket=intent.getStringExtra("sender");
        dateConvert=new DateConvert();
        // Only the display copy is converted to Persian calendar form, and the seed row is built
        // with this converted date, like the rows appended after a send.
        dateTicket=dateConvert.GregorianToPersian(dateTicket);

        // The original ticket is added first so it sits at the top, above every server response.
        list=new ArrayList<>();
        responseModel= new ResponseModel(ticketID,dateTicket,textTicket,newStatusTicket,senderTicket);
        list.add(responseModel);


        try {
            getResponseList_Request(responseListUrl);
        } catch (JSONException e) {
        }


        sendResponseTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server receives the value from GetCurrentDate, while the locally appended
                // row shows GetCurrentDatePersian, so the two date forms differ.
                currentDate=dateConvert.GetCurrentDate();
                message=textEditText.getText().toString().trim();
                // A message of only whitespace trims to "" and is ignored without any feedback.
                if (!message.equals("")){
                    try {
                        sendResponse_Request(sendResponseUrl);
                    } catch (JSONException e) {}
                }
            }


        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The adapter is rebuilt after every successful reply, including "empty", so the seed ticket
     * row still shows when there are no responses. A retry after a failed call appends to the seed
     * row alone, since the failure added nothing.
     */
    public void getResponseList_Request(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.loading(true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        if (!response.equals("empty")) {
                            Gson gson = new Gson();
                            ResponseList responseList = gson.fromJson(response, ResponseList.class);
                            // Copies each parsed response field by field into a new ResponseModel,
                            // using the constructor order id, date, text, new message, sender.
                            for (int i=0;i<responseList.response.size();i++){
                                responseModel= new ResponseModel(
                                        responseList.response.get(i).getId(),
                                        responseList.response.get(i).getDate(),
                                        responseList.response.get(i).getText(),
                                        responseList.response.get(i).getNew_message(),
                                        responseList.response.get(i).getSender()
                                );
                                list.add(responseModel);
                            }

                        }
                        adapter=new TicketResponseListAdapter(TicketResponseActivity.this,list);
                        listView.setAdapter(adapter);
                        scrollMyListViewToBottom();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    new DialogLoading(TicketResponseActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                getResponseList_Request(url);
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
                parameters.put(ID,ticketID);
                // new_status is forwarded exactly as received in TicketListActivity's extra.
                parameters.put("new_status",newStatusTicket);
                return parameters;
            }
        };
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Posts the ticket id, trimmed message and current date, then updates the screen only if the
     * reply is "ok". A network error opens the same kind of retry dialog as the list load.
     */
    public void sendResponse_Request(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.loading(true);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        // Only the exact body "ok" counts as success. Any other text leaves the
                        // typed message in the box, shows a Toast and logs the body.
                        if (response.equals("ok")) {
                            // The outcome of this notification request is only logged. The local
                            // row below is added whether or not it succeeds.
                            Webserivce webserivce = new Webserivce();
                            Map<String,String> params = new HashMap<>();
                            params.put("id", ticketID);
                            params.put("type", "3");
                            params.put("title", "پاسخ جدیدی از طرف مشتری برای تیکت شماره " + ticketID + " ثبت گردید، لطفاً رسیدگی کنید.");
                            String uri = "https://www.shop.example/api/System/subnotfs/";
                            webserivce.NewRequest(TicketResponseActivity.this, uri, params, new ListenerWebservice() {
                                @Override
                                public void Succsess(Map<String, Object> response) {
                                    Log.i("Admin", "Sended To admin");
                                }

                                @Override
                                public void Error(VolleyError error) {
                                    Log.i("Admin", "Not Sended To admin");
                                }
                            }, BaseLayout);

                            // The local row mirrors what was sent, with fixed "f" and "s" values
                            // for new message and sender, so the whole list does not need
                            // reloading.
                            responseModel= new ResponseModel(
                                    ticketID,                                                                                                  //ID
                                    dateConvert.GetCurrentDatePersian(),                                                 //Date
                                    message,                                                                                                   //Message
                                    "f",                                                                                                                 //New Message
                                    "s"                                                                                                                  //Sender
                            );
                            list.add(responseModel);
                            adapter.notifyDataSetChanged();
                            scrollMyListViewToBottom();
                            // The box is cleared only on success, so a failed send keeps the text
                            // for another attempt.
                            textEditText.setText("");
                        }else {
                            Toast.makeText(getApplicationContext(),"لطفا دوباره تلاش کنید",Toast.LENGTH_LONG).show();
                            Log.i("Response Tiket",response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    new DialogLoading(TicketResponseActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                sendResponse_Request(url);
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
                parameters.put(ID,ticketID);
                parameters.put(TEXT,message);
                parameters.put(DATE,currentDate);
                return parameters;
            }
        };
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(request);
    }

    private void scrollMyListViewToBottom() {
        // Posting defers setSelection until the ListView has handled the new adapter or data
        // change, so getCount includes the new rows; with 4 rows it selects index 3.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    private void setWidget() {
        listView=findViewById(R.id.listView_ticket_response);
        sendResponseTicketButton=findViewById(R.id.imageView_send_ticket_response);
        textEditText=findViewById(R.id.editText_text_ticket_response);
    }

}
