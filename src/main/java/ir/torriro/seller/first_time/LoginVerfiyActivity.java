/*
 * Verifies a seller's phone number with a code, typed by hand or filled in from an incoming SMS,
 * by posting the number and code to a server. onStart registers the inner SMS receiver and onStop
 * unregisters it. When a matching SMS arrives, the receiver writes the code into the field and
 * clicks the login button, which calls getVerifyCode_Request. The server reply decides which
 * status and seller id are stored and which screen opens next. The phone number and register
 * status are read from the "login" preferences, and the result is written back to the same file.
 */
package ir.torriro.seller.first_time;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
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

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.Permission;
import ir.torriro.seller.utility.PrefManage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginVerfiyActivity extends AppCompatActivity
{
    private Button btnLogin;
    private EditText etVerify, etphoneNumber;
    private TextView tvEditNumber;
    private ProgressDialog loading;
    private SharedPreferences sharedpreferences;
    /**
     * Both are read once in onCreate; a registerStatus of exactly "register" selects the
     * MainActivity path after a successful check.
     */
    private String phonenumber, registerStatus;
    private String getVerifyCodeUrl =
            "https://www.seller-app.example/SellerApp/Seller/get_vrifycode.php";
    private View viewTitleDialog;
    private Permission permission = new Permission();
    private Boolean result;
    private ReceivedSmsBC receivedSmsBC;

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i("smsres", "\u064fStart");
        // The receiver is registered whichever way the check comes out; the else branch only
        // stores the check result a second time.
        result = permission.checkPermissionReceive_Sms(this);
        if (result) {
            Log.i("SMS Allow","Yes");
            receivedSmsBC =new ReceivedSmsBC();
            registerReceiver(receivedSmsBC, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
        else
        {
            Log.i("SMS Allow","No");
            receivedSmsBC =new ReceivedSmsBC();
            registerReceiver(receivedSmsBC, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            result = permission.checkPermissionReceive_Sms(this);
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i("smsres", "Stop");
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // which happens when the success path or the edit-number link has already unregistered it,
        // so the exception is caught and logged.
        try{ unregisterReceiver(receivedSmsBC);}catch (Exception e){Log.i("sms","Res SMS Error");}

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verfiy);
        btnLogin = (Button) findViewById(R.id.button_login);
        etVerify = (EditText) findViewById(R.id.editText_verifycode);
        etphoneNumber = (EditText) findViewById(R.id.editText_phonenumer);
        tvEditNumber = (TextView) findViewById(R.id.textView_editNumber);
        sharedpreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        phonenumber = sharedpreferences.getString("phonenumber", "");
        registerStatus = sharedpreferences.getString("registerstatus", "");

        etphoneNumber.setText(phonenumber);
        // The number is shown read-only; changing it goes through the edit-number link, which
        // returns to LoginActivity.
        etphoneNumber.setEnabled(false);

            btnLogin.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    try {
                        // Field texts are read at click time, so a code filled in by the SMS
                        // receiver is what gets sent; the declared JSONException is swallowed.
                        getVerifyCode_Request(getVerifyCodeUrl, etphoneNumber.getText().toString(), etVerify.getText().toString(), registerStatus);
                    } catch (JSONException e) {
                    }
                }
            });

        tvEditNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // commit writes synchronously, so status 0 is saved before this activity finishes
                // and LoginActivity starts.
                editor.putInt("status", 0);
                editor.commit();
                try{ unregisterReceiver(receivedSmsBC);}catch (Exception e){Log.i("sms","Res SMS Error");}
                startActivity(new Intent(LoginVerfiyActivity.this, LoginActivity.class));
                finish();

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public class ReceivedSmsBC extends BroadcastReceiver {

        /**
         * Holds the last code taken from a matching SMS; it is also pushed straight into etVerify.
         */
        public String code;
        //implement onReceive() method to receive broadcast event
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("smsRes",intent.getAction());
            try {
                if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // The "pdus" extra holds one byte array per PDU, and a long SMS arrives as
                        // several of them.
                        Object[] pduObjArray = (Object[]) bundle.get("pdus");
                        SmsMessage[] messages = new SmsMessage[pduObjArray.length];
                        for (int i = 0; i < pduObjArray.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pduObjArray[i]);
                        }
                        if (messages.length > -1) {
                            // Only the first PDU's body is parsed, so the code line and the
                            // signature line must both be in that part.
                            String messageBody = messages[0].getMessageBody();
                            String[] lines = messageBody.split(System.getProperty("line.separator"));
                            // The first pattern drops - + . ^ : and , characters, and the second
                            // drops anything that is not a word character, letter or whitespace.
                            // For example, "-abc." becomes "abc" before the comparison below.
                            lines[1] = lines[1].replaceAll("[-+.^:,]","");
                            lines[1] = lines[1].replaceAll("[^\\w\\p{L}\\s]", "");
                            // the second line carries the sender signature, the first the code
                            if (lines[1].equals("درشو")) {
                                // Removing the fixed prefix leaves only the code; for example, the
                                // prefix followed by "1234" leaves "1234".
                                code = lines[0].replace("کد تایید شما: ", "");
                                Log.i("smsRes", "Message recieved");
                                etVerify.setText(code);
                                // performClick runs the same listener as a tap, so the verify
                                // request goes out at once with the filled-in code.
                                btnLogin.performClick();
                            } else {
                                Log.i("smsRes", "Message recieved: " + lines[1]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // This also catches a single-line message, where lines[1] is out of range, and a
                // bundle without "pdus"; both are only logged.
                Log.i("SmsReceiver", "Exception smsReceiver" + e);
            }
        }
    }

    /**
     * Shows a loading dialog, then queues a POST whose listener hides the dialog and handles
     * either the reply or the network error.
     */
    public void getVerifyCode_Request(String URL, final String phonenumber, final String verifyCode, final String registerStatus) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(LoginVerfiyActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // The reply is split on the ☺ character. For example, "ok☺42" gives res = ["ok",
                // "42"], so the seller id is 42.
                String[] res = response.split("☺");
                if (res[0].equals("ok")) {
                    try{ unregisterReceiver(receivedSmsBC);}catch (Exception e){Log.i("sms","Res SMS Error");}
                    // res[1] must be an integer string, since parseInt throws on anything else;
                    // the id is stored both through PrefManage and in the "login" file.
                    new PrefManage(LoginVerfiyActivity.this).setSellerId(Integer.parseInt(res[1]));
                    // A "register" status stores status 3 and opens MainActivity; any other value
                    // stores status 2 and opens RegisterActivity. Both branches finish this
                    // screen.
                    if(registerStatus.equals("register")) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putInt("status", 3);
                        editor.putInt("sellerId",Integer.parseInt(res[1]));
                        editor.commit();

                        Intent intent = new Intent(LoginVerfiyActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putInt("status", 2);
                        editor.putInt("sellerId",Integer.parseInt(res[1]));
                        editor.commit();

                        Intent intent = new Intent(LoginVerfiyActivity.this, RegisterActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else if (res[0].equals("no")) {
                    // "no" leaves the user on this screen to correct the code; any other first
                    // field shows the connection toast instead.
                    Toast.makeText(getApplicationContext(), "کد وارد شده اشتباه است", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "اینترنت خود را چک کنید", Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try{
                // The anonymous DialogLoading overrides setNegativeButton so that its retry button
                // re-sends the request using the current field texts.
                new DialogLoading(LoginVerfiyActivity.this) {
                    @Override
                    public void setNegativeButton() {
                        try {
                            getVerifyCode_Request(getVerifyCodeUrl, etphoneNumber.getText().toString(), etVerify.getText().toString(), registerStatus);
                        } catch (JSONException e) {
                        }
                    }
                }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
            }catch (Exception e){
                // If the retry dialog throws, a toast is shown instead.
                Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
            }

            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {

                // Volley calls getParams to build the form body. Only the phone number and code
                // are sent; registerStatus is used locally to choose the next screen.
                Map<String, String> params = new HashMap<>();
                params.put("phonenumber", phonenumber);
                params.put("verifycode", verifyCode);
                return params;
            }
        };

        // The request runs on the queue returned by FontCalligraphy.getRequestQueue().
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
