/*
 * Completes sign-up. The form takes first and last name and derives the mode from one radio
 * button, then posts them with the seller id from the "login" preferences. The status stays
 * unchanged until the server answers "ok", so leaving early lets the launcher bring the user back
 * here. Other replies show an error toast, and a network failure offers a retry with the same
 * values.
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
import android.widget.RadioButton;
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

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * New seller's first and last name and household ("0") or asnaf ("1") mode; "ok" → status 3 → home.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * POST endpoint whose plain-text reply must be exactly "ok".
     */
    private final String registerUrl = "https://www.seller-app.example/SellerApp/Seller/register.php";
    /**
     * Read for the seller id and written with the new status.
     */
    private SharedPreferences sharedpreferences;
    private EditText fNameEditText, lNameEditText;
    /**
     * Only the asnaf button is held; whenever it is not checked the mode is "0".
     */
    private RadioButton asnafRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // the title is toolbar_title
        ((TextView) findViewById(R.id.toolbar_title)).setText("ثبت نام");

        sharedpreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        fNameEditText = (EditText) findViewById(R.id.editText_fName_register);
        lNameEditText = (EditText) findViewById(R.id.editText_lName_register);
        asnafRadioButton = (RadioButton) findViewById(R.id.radioButton_asnaf_register);
        Button button = (Button) findViewById(R.id.button_register);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = fNameEditText.getText().toString().trim();
                String lName = lNameEditText.getText().toString().trim();
                // Trimmed first, so input of only spaces counts as empty.
                if (fName.equals("") || lName.equals("")) {
                    Toast.makeText(RegisterActivity.this, "لطفا نام و نام خانوادگی خود را وارد کنید", Toast.LENGTH_LONG).show();
                } else {
                    register_Request(fName, lName, asnafRadioButton.isChecked() ? "1" : "0");
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void register_Request(final String fName, final String lName, final String mode) {
        final DialogLoading dialogLoading = new DialogLoading(RegisterActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, registerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // Exact match; any other text, including an empty body, keeps the form open.
                if (response.equals("ok")) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("status", 3);
                    // Committed before the main screen starts, so a later launch routes straight
                    // to it.
                    editor.commit();
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    // Finishing removes this screen from the back stack.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "خطا در ثبت نام، لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    new DialogLoading(RegisterActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            // The retry resends the same names and mode as a new request.
                            register_Request(fName, lName, mode);
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body rather than at click time; a missing key sends
                // "0".
                params.put("seller_id", sharedpreferences.getInt("sellerId", 0) + "");
                params.put("f_name", fName);
                params.put("l_name", lName);
                params.put("mode", mode);
                return params;
            }
        };

        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
