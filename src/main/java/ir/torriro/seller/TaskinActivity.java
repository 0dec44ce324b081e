/*
 * Lets the seller donate part of the wallet balance. The screen shows MainActivity.credit, checks
 * the typed amount against it, and posts the seller id, the amount and the current date. The
 * static credit is both the displayed balance and the client-side limit, and an "ok" reply lowers
 * it in place, so other screens reading it see the new balance at once. A "noCash" reply reports
 * that the server refused, any other reply shows a generic error, and a network failure offers a
 * retry with the same amount and date.
 */
package ir.torriro.seller;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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

import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.FormatHelper;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Gives part of the wallet credit to the Taskin charity.
 */
public class TaskinActivity extends AppCompatActivity {

    /**
     * POST endpoint whose plain-text replies are matched in onResponse.
     */
    private final String taskinUrl = "https://www.seller-app.example/SellerApp/Seller/taskin.php";
    private EditText amountEditText;
    private String sellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // the title is toolbar_title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("کمک به خیریه تسکین");

        // Missing key gives "0"; the same read as the other screens that post.
        sellerId = getSharedPreferences("login", MODE_PRIVATE).getInt("sellerId", 0) + "";

        TextView creditTextView = (TextView) findViewById(R.id.textView_credit_taskin);
        // The whole label, credit number included, goes through PersianDigitConvert. Credit is
        // read once here, so later changes do not refresh the label.
        creditTextView.setText(PersianDigitConvert.PersianNumber("اعتبار کیف پول: " + MainActivity.credit + " تومان"));
        amountEditText = (EditText) findViewById(R.id.editText_amount_taskin);
        Button button = (Button) findViewById(R.id.button_taskin);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount;
                try {
                    // Digits are normalised before parsing. Blank text, non-digits, or a value
                    // beyond int range such as 3000000000 throw NumberFormatException and end at
                    // the toast.
                    amount = Integer.parseInt(FormatHelper.arabicToDecimal(amountEditText.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    Toast.makeText(TaskinActivity.this, "لطفا مبلغ را به درستی وارد کنید", Toast.LENGTH_LONG).show();
                    return;
                }
                // Checks run in order, zero or negative first and then the local balance. For
                // example, credit 5000 and amount 6000 stops here without contacting the server.
                if (amount <= 0) {
                    Toast.makeText(TaskinActivity.this, "مبلغ باید بیشتر از صفر باشد", Toast.LENGTH_LONG).show();
                } else if (amount > MainActivity.credit) {
                    Toast.makeText(TaskinActivity.this, "موجودی کافی نمی باشد", Toast.LENGTH_LONG).show();
                } else {
                    // The date is taken at click time and reused unchanged on any retry.
                    taskin_Request(amount, DateConvert.GetCurrentDate());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void taskin_Request(final int amount, final String date) {
        final DialogLoading dialogLoading = new DialogLoading(TaskinActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, taskinUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                if (response.equals("ok")) {
                    // Keeps the local balance in step after a confirmed donation; e.g. 5000 - 2000
                    // leaves 3000.
                    MainActivity.credit -= amount;
                    Toast.makeText(getApplicationContext(), "کمک شما ثبت شد، سپاسگزاریم", Toast.LENGTH_LONG).show();
                    finish();
                } else if (response.equals("noCash")) {
                    Toast.makeText(getApplicationContext(), "موجودی کافی نمی باشد", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    new DialogLoading(TaskinActivity.this) {
                        @Override
                        public void setNegativeButton() {
                            // The retry resends the same amount and date without checking the
                            // balance again.
                            taskin_Request(amount, date);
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
                params.put("seller_id", sellerId);
                // Sent as decimal text, e.g. 2000 becomes "2000".
                params.put("amount", amount + "");
                params.put("date", date);
                return params;
            }
        };

        RequestQueue requestQueue = FontCalligraphy.getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
