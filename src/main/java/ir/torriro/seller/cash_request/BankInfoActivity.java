/*
 * Collects a cash withdrawal request from four text fields and posts it with Volley. onCreate
 * reads the seller id from the "login" preferences, then setWidget finds the views and wires the
 * button. A click copies the trimmed inputs and the current date into fields. send_Request then
 * queues a POST whose getParams reads those same fields. The server's plain-text reply decides
 * whether the screen closes or only a message is shown.
 */
package ir.torriro.seller.cash_request;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.torriro.seller.R;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.FontCalligraphy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BankInfoActivity extends AppCompatActivity {
    private EditText priceEditText , cartNumberEditText , holderNameEditText , bankNameEditText;
    private Button button;
    private String cashAmount,cartNumber,holderName,bankName,date;
    private DateConvert dateConvert;

    /**
     * These keys are the form field names that getParams puts in the POST body, one per value
     * sent.
     */
    private final String SELLER_ID="seller_id";
    private final String CASH_AMOUNT="cash_amount";
    private final String DATE="date";
    private final String CART_NUMBER="cart_number";
    private final String HOLDER_NAME="holder_name";
    private final String BANK_NAME="bank_name";
    private String sellerID;

    private final String cashRequestUrl="https://www.shop.example/App/Seller/cash_request.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dateConvert=new DateConvert();
        // If the preference is missing the id falls back to 0. The int becomes text by string
        // concatenation, so 42 is sent as "42".
        sellerID = getSharedPreferences("login", MODE_PRIVATE).getInt("sellerId", 0) + "";
        setWidget();
    }
    /**
     * Wraps the base context so the Calligraphy library can apply its configured font to the views
     * this activity inflates.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    private void setWidget(){
        priceEditText=(EditText)findViewById(R.id.editText_price_bankInfo);
        bankNameEditText=(EditText)findViewById(R.id.editText_bankName_bankInfo);
        holderNameEditText=(EditText)findViewById(R.id.editText_holderName_bankInfo);
        cartNumberEditText=(EditText)findViewById(R.id.editText_cartNumber_bankInfo);
        button=(Button)findViewById(R.id.button_bankInfo);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs go into fields rather than locals because getParams reads them later,
                // when Volley builds the request body.
                cashAmount=priceEditText.getText().toString().trim();
                cartNumber=cartNumberEditText.getText().toString().trim();
                holderName=holderNameEditText.getText().toString().trim();
                bankName=bankNameEditText.getText().toString().trim();
                date=dateConvert.GetCurrentDate();
                // The date is not checked. If any of the four trimmed inputs is empty, the click
                // sends nothing and shows no message.
                if (!cashAmount.equals("")&&!cartNumber.equals("")&&!holderName.equals("")&&!bankName.equals("")) {
                    try {
                        send_Request(cashRequestUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    public void send_Request(String url) throws JSONException {

        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies are compared exactly and case-sensitively. Only "ok" shows a
                // confirmation and closes the screen. "noCash" shows an insufficient-balance
                // message and keeps the form open. Any other text gets the same message as a
                // network failure.
                if (response.equals("ok")){
                    Toast.makeText(getApplicationContext(), "درخواست شما ثبت شد", Toast.LENGTH_LONG).show();
                    finish();
                }else if(response.equals("noCash")){
                    Toast.makeText(getApplicationContext(),"موجودی کافی نمی باشد",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        })
        {
            // Volley calls this when it encodes the body, so the values sent are whatever the
            // fields hold at that moment, not at queue time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map=new HashMap<>();
                map.put(SELLER_ID,sellerID);
                map.put(CASH_AMOUNT,cashAmount);
                map.put(DATE,date);
                map.put(CART_NUMBER,cartNumber);
                map.put(HOLDER_NAME,holderName);
                map.put(BANK_NAME,bankName);
                return map;
            }
        };
        // The request only runs once it is added to the queue returned by
        // FontCalligraphy.getRequestQueue(). Its listeners above then receive the outcome.
        RequestQueue requestQueue= FontCalligraphy.getRequestQueue();
        requestQueue.add(request);

    }

}
