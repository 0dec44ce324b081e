/*
 * Shows a dialog where the seller types a withdrawal amount, reformats it with thousands
 * separators as it is typed, checks it against a minimum and the wallet balance passed in, then
 * posts a cash request. showDialog must run first: it stores the card and bank details, the
 * balance, the date and the seller id from the login preferences in fields that send_Request and
 * its getParams read later. The server's plain-text reply decides the outcome. On success the
 * in-memory credit is lowered, admins are notified through Webserivce and CashRequestActivity is
 * opened. On a network error a retry dialog calls send_Request again with the same fields.
 */
package ir.torriro.seller.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.cash_request.CashRequestActivity;
import ir.torriro.seller.send_selling_request.SendRequestActivity;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CashRequestDialog {

    Context activity;
    private String bankName, holderName, cartNumber, date, sellerID;
    private final String cashRequestUrl = "https://api.seller-app.example/App/Seller/cash_request.php";
    private String cashAmount;
    /**
     * Amount accepted by the last valid button press. It is set before send_Request, so getParams
     * and the success branch use the same number, and a retry reuses it unchanged.
     */
    private int cashAmountWanted = 0;
    /**
     * Handed on to Webserivce.NewRequest for the admin notification only.
     */
    private View view;
    private SharedPreferences sp;


    /**
     * Form keys that getParams posts to the server.
     */
    private final String SELLER_ID = "seller_id";
    private final String CASH_AMOUNT = "cash_amount";
    private final String DATE = "date";
    private final String CART_NUMBER = "cart_number";
    private final String HOLDER_NAME = "holder_name";
    private final String BANK_NAME = "bank_name";


    public void showDialog(Context activity, String cashAmount, String cartNumber, String holderName, String bankName, String date, View view) {
        sp = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        // When no id is stored, getInt falls back to 0, so the request is sent with "0".
        sellerID = "" + sp.getInt("sellerId", 0);
        this.activity = activity;
        this.cashAmount = cashAmount;
        this.cartNumber = cartNumber;
        this.holderName = holderName;
        this.bankName = bankName;
        this.date = date;
        this.view = view;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The content view must be set before the findViewById calls below, or they find nothing
        // in the dialog.
        dialog.setContentView(R.layout.cash_request_dialog);
        Intent intent = new Intent(activity, SendRequestActivity.class);
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);

        final EditText mablagh = (EditText) dialog.findViewById(R.id.mablagh);

        mablagh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    // Detaching the watcher stops the setText below from firing onTextChanged
                    // again and looping; it is re-attached at the end of this block.
                    mablagh.removeTextChangedListener(this);
                    String s1 = mablagh.getText().toString();
                    s1 = FormatHelper.arabicToDecimal(s1);
                    Log.i("TT", s1);
                    // Strips the comma, dot and Arabic thousands separator left by earlier
                    // formatting, so "12,345" parses as 12345, and a lone separator as 0.
                    String cleanString = s1.replaceAll("[,.٬]", "");
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    // BigInteger accepts digit strings of any length, so long input cannot
                    // overflow here; for example "1234567" becomes "1,234,567".
                    String formattedString = formatter.format(new BigInteger(cleanString.isEmpty() ? "0" : cleanString));
                    // The length cap keeps at most ten digits. "1234567890" formats to 13
                    // characters and is kept, while an eleventh digit gives 14 characters, so the
                    // field resets to "0" and a toast is shown.
                    if (formattedString.length() < 14) {
                        mablagh.setText(formattedString);
                        Log.i("NUMCUR", formattedString.length() + "");
                        // Moves the cursor after the last digit so typing continues at the end of
                        // the reformatted text.
                        mablagh.setSelection(formattedString.length());
                    } else {
                        mablagh.setText("0");
                        mablagh.setSelection(1);
                        Toast.makeText(activity, "مبلغ وارد شده معتبر نیست", Toast.LENGTH_LONG).show();
                    }

                    mablagh.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same normalisation as the watcher, so the shown text "12,000" reads as
                // 12000.
                String mablaghClear = FormatHelper.arabicToDecimal(mablagh.getText().toString()).replaceAll("[,.٬]", "");
                BigInteger value = mablaghClear.equals("") ? BigInteger.ZERO : new BigInteger(mablaghClear);
                // compareTo gives 1 only when value exceeds 9999, so anything under 10000 is
                // rejected, including an empty field, which becomes ZERO.
                int compare = value.compareTo(BigInteger.valueOf(9999));
                if (mablaghClear.equals("") || compare != 1) {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    mablagh.startAnimation(shake); // starts animation
                    Toast.makeText(activity, "حداقل 10 هزار تومان جهت واریز انتخاب کنید", Toast.LENGTH_LONG).show();
                } else if (value.compareTo(BigInteger.valueOf(Integer.valueOf(cashAmount))) == -1 || value.compareTo(BigInteger.valueOf(Integer.valueOf(cashAmount))) == 0) {
                    // Reached only when 10000 <= value <= cashAmount. With a balance of "50000",
                    // an input of 12000 passes and 60000 falls to the last branch. cashAmount must
                    // be a plain int string, or Integer.valueOf throws. Because value is bounded
                    // by an int here, parseInt cannot overflow.
                    cashAmountWanted = Integer.parseInt(mablaghClear);
                    try {
                        send_Request(cashRequestUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    mablagh.startAnimation(shake); // starts animation
                    Toast.makeText(activity, "مبلغ درخواستی بیش از موجودی کیف پول شماست", Toast.LENGTH_LONG).show();
                }


            }
        });


        dialog.show();
    }


    /**
     * Posts the fields stored by showDialog. A loading dialog covers the wait and is dismissed in
     * both the success and the error callback. Volley calls getParams when it builds the form
     * body, so the values are read at send time.
     */
    public void send_Request(String url) throws JSONException {


        final DialogLoading dialogLoading = new DialogLoading(activity);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialogLoading.loading(false);
                        Log.i("Res", response);
                        // Only the exact bodies "ok" and "noCash" are recognised; any other text,
                        // even with extra whitespace, counts as a server error.
                        if (response.equals("ok")) {
                            // Updates the local balance without fetching it again; for example a
                            // credit of 50000 becomes 38000 after a request for 12000.
                            MainActivity.credit = MainActivity.credit - cashAmountWanted;
                            Toast.makeText(activity, "درخواست شما ثبت شد", Toast.LENGTH_LONG).show();


                            //Send Notification To Admins
                            Webserivce webserivce = new Webserivce();
                            Map<String, String> params = new HashMap<>();
                            params.put("id", sellerID);
                            params.put("type","0");
                            params.put("title", "مشتری با شماره " + sellerID + " درخواست پرداخت جدیدی ثبت کرد،لطفاً رسیدگی کنید");
                            // The admin notification is fire-and-forget: both callbacks only log,
                            // so its result never changes the seller's flow.
                            webserivce.NewRequest(activity,"https://api.seller-app.example/api/System/subnotfs/",params, new ListenerWebservice() {
                                @Override
                                public void Succsess(Map<String, Object> response) {
                                    Log.i("Admin","Sended To admin");
                                }

                                @Override
                                public void Error(VolleyError error) {
                                    Log.i("Admin","Not Sended To admin");
                                }
                            },view);

                            Toast.makeText(activity, "درخواست با موفقیت ثبت شد", Toast.LENGTH_LONG).show();

                            Intent i = new Intent(activity, CashRequestActivity.class);
                            // NEW_TASK lets startActivity work when activity is not an Activity
                            // Context. CLEAR_TOP closes activities above an existing
                            // CashRequestActivity in the task.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);

                        } else if (response.equals("noCash")) {
                            Toast.makeText(activity, "موجودی کافی نمی باشد", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);

                        try {
                            // An anonymous subclass overrides the negative-button hook, so the
                            // retry button posts again with the same stored fields. The false
                            // argument makes the alert non-cancelable.
                            new DialogLoading(activity) {
                                @Override
                                public void setNegativeButton() {
                                    try {
                                        send_Request(cashRequestUrl);
                                    } catch (JSONException e) {
                                    }
                                }

                            }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی کنید", "تلاش مجدد", false);
                        } catch (Exception e) {
                            // Fallback when building or showing the retry dialog throws.
                            Toast.makeText(activity, "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> sends = new HashMap<>();
                sends.put(SELLER_ID, sellerID);
                sends.put(CASH_AMOUNT, String.valueOf(cashAmountWanted));
                sends.put(DATE, date);
                sends.put(CART_NUMBER, cartNumber);
                sends.put(HOLDER_NAME, holderName);
                sends.put(BANK_NAME, bankName);
                Log.i("Sends", sends.toString());
                return sends;
            }
        };
        // The request goes on the shared queue returned by FontCalligraphy and runs
        // asynchronously; this method returns at once.
        FontCalligraphy.getRequestQueue().add(stringRequest);
    }

}
