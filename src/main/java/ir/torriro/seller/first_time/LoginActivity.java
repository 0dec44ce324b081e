/*
 * Sign-in entry point, driven by the integer "status" in the "login" preferences. 0 or any unknown
 * value shows the phone form. A known status forwards to its screen and finishes this one, so back
 * does not return here. Submitting posts the phone number. On a "register" or "new" reply it
 * stores the number, the reply word and status 1 before opening verification, so a restart resumes
 * at that step. Other replies show a toast, and a network failure offers a retry with the same
 * number.
 */
package ir.torriro.seller.first_time;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import ir.torriro.seller.utility.FormatHelper;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher: routes by the login status (1 verify, 2 register, 3 home), else asks for the phone
 * number and sends it to the server, which sends the verify code by SMS.
 */
public class LoginActivity extends AppCompatActivity {

    private final String loginUrl = "https://www.seller-app.example/SellerApp/Seller/login.php";
    /**
     * Shared "login" preferences, read for routing and written after a successful reply.
     */
    private SharedPreferences sharedpreferences;
    private EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("login", MODE_PRIVATE);
        int status = sharedpreferences.getInt("status", 0);
        // For example, status 2 picks RegisterActivity. 0, the default when nothing is saved,
        // gives null and falls through to the form.
        Class<?> next = status == 1 ? LoginVerfiyActivity.class
                : status == 2 ? RegisterActivity.class
                : status == 3 ? MainActivity.class : null;
        if (next != null) {
            startActivity(new Intent(this, next));
            // Returning early skips setContentView, so no layout is built for a screen that is
            // closing.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // the title is toolbar_title
        ((TextView) findViewById(R.id.toolbar_title)).setText("ورود");

        phoneEditText = (EditText) findViewById(R.id.editText_phonenumber_login);
        Button loginButton = (Button) findViewById(R.id.button_login_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits are converted before the empty check; any non-empty text is sent, and its
                // format is not checked.
                String phonenumber = FormatHelper.arabicToDecimal(phoneEditText.getText().toString().trim());
                if (phonenumber.equals("")) {
                    Toast.makeText(LoginActivity.this, "لطفا شماره موبایل خود را وارد کنید", Toast.LENGTH_LONG).show();
                } else {
                    login_Request(phonenumber);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void login_Request(final String phonenumber) {
        final DialogLoading dialogLoading = new DialogLoading(LoginActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // Both words count as success, and the exact word is stored. Anything else,
                // including an empty body, shows the error toast.
                if (response.equals("register") || response.equals("new")) {
                    // LoginVerfiyActivity reads these keys
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("phonenumber", phonenumber);
                    editor.putString("registerstatus", response);
                    editor.putInt("status", 1);
                    // commit writes at once, before the verify screen is started.
                    editor.commit();
                    startActivity(new Intent(LoginActivity.this, LoginVerfiyActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    new DialogLoading(LoginActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            // The retry resends the same converted number.
                            login_Request(phonenumber);
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only the phone number is sent; no seller id exists yet at this step.
                Map<String, String> params = new HashMap<>();
                params.put("phonenumber", phonenumber);
                return params;
            }
        };

        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
