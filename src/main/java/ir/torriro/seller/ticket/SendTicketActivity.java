/*
 * Lets a seller file a support ticket. The send button reads the trimmed title and text, rejects
 * either being empty with a toast, and otherwise POSTs them with the stored seller id and the
 * current date to the ticket endpoint. A reply other than "error" is taken as the new ticket id;
 * it is forwarded to an admin notification endpoint through Webserivce, then the activity shows a
 * success toast and finishes. The click handler stores its values in fields that getParams reads
 * when Volley builds the body, so a retry from the failure dialog resends the same values.
 */
package ir.torriro.seller.ticket;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.torriro.seller.R;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SendTicketActivity extends AppCompatActivity {

    /**
     * Form keys for the POST body built in getParams.
     */
    private final String ID = "seller_id", TITLE = "title", TEXT = "text", DATE = "date";
    /**
     * Ticket endpoint passed to sendTicket_Request on the first send and on each retry.
     */
    private final String sendTicketUrl = "https://www.shop-backend.example/App/Seller/ticket/new_ticket.php";
    private EditText titleEditText;
    private EditText textEditText;
    private DateConvert dateConvert;
    private Button sendButton;
    private String text, title, date, sellerId;
    /**
     * The "login" preferences file, read for the seller id on each click.
     */
    private SharedPreferences sp;
    private ConstraintLayout BaseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ticket);
        BaseLayout=findViewById(R.id.BaseLayout);
        //set toolbar in this activity
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("درخواست پشتیبانی جدید");

        setWidget();

        dateConvert = new DateConvert();
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initial variables
                sellerId = sp.getInt("sellerId", 0) + "";
                date = dateConvert.GetCurrentDate();
                title = titleEditText.getText().toString().trim();
                text = textEditText.getText().toString().trim();

                // Trimming happens first, so a title of only spaces counts as empty and nothing is
                // sent.
                if (title.equals("") || text.equals(""))
                    Toast.makeText(getApplicationContext(), "متن یا عنوان تیکت خالی است", Toast.LENGTH_LONG).show();
                else {
                    try {
                        sendTicket_Request(sendTicketUrl);
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //Method that finds the widgets of the view
    private void setWidget() {
        titleEditText = findViewById(R.id.editText_title_sendTicket);
        textEditText = findViewById(R.id.editText_text_sendTicket);
        sendButton = findViewById(R.id.button_new_sendTicket);
    }

    //Method that POST data and send to server
    public void sendTicket_Request(String url) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(SendTicketActivity.this);
        // The loading dialog is shown here and hidden in both the success and error callbacks.
        dialogLoading.loading(true);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);

                // Any body other than exactly "error" counts as success; a reply of "17" yields an
                // admin title containing 17.
                if (!response.equals("error")){
                    Webserivce webserivce=new Webserivce();

                    Map<String,Object> admin=new HashMap<>();
                    admin.put("id",response);
                    admin.put("type","3");
                    admin.put("title","تیکت جدیدی با شماره "+
                                    response+
                                    " ثبت گردید، لطفاً رسیدگی کنید.");

                    String SendAdminUrl="https://www.shop-backend.example/api/System/subnotfs/";
                    // Whatever the admin call returns, only a log line results; the ticket flow
                    // does not wait for it.
                    webserivce.NewRequest(SendTicketActivity.this, SendAdminUrl, admin, new ListenerWebservice() {
                        @Override
                        public void Succsess(Map<String, Object> result) {
                            Log.i("Admin","Sended To admin");
                        }

                        @Override
                        public void Error(VolleyError error) {
                            Log.i("Admin","Not Sended To admin");

                        }
                    },BaseLayout);


                    Toast.makeText(getApplicationContext(), "با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
                    // finish runs right after queuing the admin notification, without waiting for
                    // its reply.
                    finish();
                }else
                    Toast.makeText(getApplicationContext(), "لطفا دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);

                try {
                    // The dialog subclass overrides setNegativeButton to resend to the same url,
                    // so the retry reuses the fields captured at the last click.
                    new DialogLoading(SendTicketActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                sendTicket_Request(sendTicketUrl);
                            } catch (JSONException ignored) {
                            }
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false); // dialog
                } catch (Exception ex) {
                    // If building or showing the retry dialog throws any exception, a toast
                    // replaces it.
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Volley calls this when it builds the request body, so it reads the current field
            // values rather than copies taken when the request was created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ID, sellerId);
                params.put(TITLE, title);
                params.put(TEXT, text);
                params.put(DATE, date);

                return params;
            }
        };

        // The request goes onto the queue obtained from FontCalligraphy rather than a queue
        // created here.
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(request);
    }
}
