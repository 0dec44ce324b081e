/*
 * Edits the seller's profile. The form is prefilled from intent extras, and the save button
 * requires both names, converts the phone digits with FormatHelper and posts every field with the
 * stored seller id through Volley. A loading dialog covers the request. The server's plain-text
 * reply "ok" closes the screen, and any other text shows an error toast. A network failure opens a
 * retry dialog that resends the same values.
 */
package ir.torriro.seller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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

import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.FormatHelper;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Profile form filled from the extras MainActivity puts; MainActivity reloads in onStart after
 * a save.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * POST endpoint; the reply body is compared as plain text, not parsed.
     */
    private final String editProfileUrl = "https://www.seller-app.example/SellerApp/Seller/edit_profile.php";
    /**
     * Kept as fields because the click listener reads them after onCreate returns.
     */
    private EditText fNameEditText, lNameEditText, fixNumberEditText, fixAddressEditText;
    private RadioButton householdRadioButton, asnafRadioButton;
    private String sellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // the title is toolbar_title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("ویرایش پروفایل");

        // Read from the "login" preferences; a missing key gives 0, and int + "" turns e.g. 57
        // into "57".
        sellerId = getSharedPreferences("login", MODE_PRIVATE).getInt("sellerId", 0) + "";

        fNameEditText = (EditText) findViewById(R.id.editText_fName_editProfile);
        lNameEditText = (EditText) findViewById(R.id.editText_lName_editProfile);
        fixNumberEditText = (EditText) findViewById(R.id.editText_fixNumber_editProfile);
        fixAddressEditText = (EditText) findViewById(R.id.editText_fixAddress_editProfile);
        householdRadioButton = (RadioButton) findViewById(R.id.radioButton_household_editProfile);
        asnafRadioButton = (RadioButton) findViewById(R.id.radioButton_asnaf_editProfile);
        TextView dateTextView = (TextView) findViewById(R.id.textView_registerDate_editProfile);
        Button button = (Button) findViewById(R.id.button_editProfile);

        Intent intent = getIntent();
        fNameEditText.setText(intent.getStringExtra(MainActivity.F_NAME));
        lNameEditText.setText(intent.getStringExtra(MainActivity.L_NAME));
        fixNumberEditText.setText(intent.getStringExtra(MainActivity.FIX_NUMBER));
        fixAddressEditText.setText(intent.getStringExtra(MainActivity.FIX_ADDRESS));
        // "1" checks asnaf, and any other value, including a missing extra, checks household;
        // calling equals on the literal avoids a call on null.
        if ("1".equals(intent.getStringExtra(MainActivity.MODE))) {
            asnafRadioButton.setChecked(true);
        } else {
            householdRadioButton.setChecked(true);
        }
        // Only the date extra goes through PersianDigitConvert; the label text is added in front
        // of the converted date.
        dateTextView.setText("تاریخ عضویت: " + PersianDigitConvert.PersianNumber(intent.getStringExtra(MainActivity.REGISTER_DATE)));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = fNameEditText.getText().toString().trim();
                String lName = lNameEditText.getText().toString().trim();
                // Names are trimmed first, so input of only spaces counts as empty. The phone
                // number and address may be left empty.
                if (fName.equals("") || lName.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "لطفا نام و نام خانوادگی خود را وارد کنید", Toast.LENGTH_LONG).show();
                } else {
                    // Mode comes from the radio pair, "1" when asnaf is checked and "0" otherwise,
                    // the same coding onCreate reads from MODE.
                    editProfile_Request(fName, lName, asnafRadioButton.isChecked() ? "1" : "0",
                            FormatHelper.arabicToDecimal(fixNumberEditText.getText().toString().trim()),
                            fixAddressEditText.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes; returning true marks every item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void editProfile_Request(final String fName, final String lName, final String mode,
                                     final String fixNumber, final String fixAddress) {
        // Each call gets its own loading dialog, which is closed first in both callbacks.
        final DialogLoading dialogLoading = new DialogLoading(EditProfileActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, editProfileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // Exact match: any other reply, even "ok" with trailing whitespace, counts as a
                // failure and keeps the form open.
                if (response.equals("ok")) {
                    Toast.makeText(getApplicationContext(), "اطلاعات شما ذخیره شد", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "خطا در ذخیره اطلاعات، لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    // The retry dialog's overridden setNegativeButton calls this method again with
                    // the captured arguments, so each retry is a fresh request with its own
                    // loading dialog.
                    new DialogLoading(EditProfileActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            editProfile_Request(fName, lName, mode, fixNumber, fixAddress);
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
                } catch (Exception e) {
                    // If building or showing the retry dialog throws, only this toast remains and
                    // the user must press save again.
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("seller_id", sellerId);
                params.put("f_name", fName);
                params.put("l_name", lName);
                params.put("mode", mode);
                params.put("fixnumber", fixNumber);
                params.put("fix_address", fixAddress);
                return params;
            }
        };

        // Queue held by FontCalligraphy and shared by every screen here that posts.
        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
