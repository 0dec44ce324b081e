/*
 * Lists the seller's cash-out requests and decides whether a new request may be made. onCreateView
 * reads the seller id from the "login" preferences, and getTransaction_Request then posts it,
 * parses the JSON with Gson, reverses the transactions and hands them to CashRequestAdapter. The
 * parsed model is kept in list so the button can check it. The button reads the stored bank info,
 * checks the in-memory credit against a 10000 minimum and the newest request's status, and only
 * then opens CashRequestDialog with the amount, account details and today's date. If loading
 * fails, a dialog appears whose button repeats the request.
 */
package ir.torriro.seller.cash_request.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.cash_request.adapter.CashRequestAdapter;
import ir.torriro.seller.cash_request.model.CashRequestModel;
import ir.torriro.seller.utility.CashRequestDialog;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.table.Info;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Tab1 extends Fragment {
    /**
     * Stays null until a reply other than "empty" is parsed, and while null the button skips the
     * pending-request check.
     */
    private CashRequestModel list = null ;
    private CashRequestAdapter adapter;
    private ListView listView;
    private Button button;
    private View view;
    private SharedPreferences sp;
    private String sellerID;
    private List<Info> info;
    /**
     * Recomputed on every click: true only when the newest request is still "registered".
     */
    private boolean transactionErrorState;
    private String cartNumber;
    private String holderName;
    private String bankName;
    private String cashAmount;
    private DateConvert dateConvert;
    private String date;
    private final String getTransactionUrl = "https://www.seller-shop.example/App/Seller/get_cash_request.php";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cash_request_1, container, false);

        button = view.findViewById(R.id.button_cashRequest);
        listView = view.findViewById(R.id.listView_cashRequest);
        dateConvert = new DateConvert();

        // sellerID must be set here, before the request starts, because getParams reads it when
        // Volley builds the request body.
        sp = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
        sellerID = sp.getInt("sellerId",0) + "";

        try {
            getTransaction_Request(getTransactionUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads every stored Info record; only the first one supplies the account details.
                info = Info.listAll(Info.class);

                // Needs at least one record with a non-empty card number; otherwise the user is
                // asked to register bank details.
                if (info.size() > 0 && !info.get(0).cartNumber.equals("")) {
                    // The whole current credit is offered as the amount, e.g. a credit of 25000
                    // gives "25000".
                    cashAmount = "" + MainActivity.credit;
                    cartNumber = info.get(0).cartNumber;
                    holderName = info.get(0).holderName;
                    // A stored bankName holding the literal text "null" is replaced with a
                    // placeholder label.
                    if (!info.get(0).bankName.equals("null")) {
                        bankName = info.get(0).bankName;
                    } else
                        bankName = "بدون نام بانک";

                    date = dateConvert.GetCurrentDate();
                    transactionErrorState = false;

                    // the newest request is first after reversing; block a new one while it is pending
                    if (list != null) {
                        if (list.transaction.get(0).deposit_status.equals("registered")) {
                            transactionErrorState = true;
                        }
                    }


                    // This is checked before the pending state, so low credit is reported even if
                    // a request is pending; the limit is exclusive, so 10000 passes and 9999 is
                    // refused.
                    if (MainActivity.credit < 10000) {
                        new DialogLoading(getActivity()) {
                        }.showDialog("حداقل مبلغ کیف پول برای تسویه حساب 10،000 تومان می باشد", "قبول", true);


                    } else if (transactionErrorState) {
                        new DialogLoading(getActivity()) {
                        }.showDialog("شما یک تسویه حساب درحال رسیدگی دارید", "قبول", true);


                    } else {
                        // The clicked view is passed along for CashRequestDialog to use.
                        new CashRequestDialog().showDialog(getActivity(), cashAmount, cartNumber, holderName, bankName, date,v);
                    }
                } else {
                    Toast.makeText(getActivity(), "مشخصات بانکی خود را ثبت کنید", Toast.LENGTH_LONG).show();
                }

            }
        });


        return view ;
    }
    /**
     * Shows a loading dialog, posts seller_id and fills the list; the loading dialog is closed on
     * both the success path and the error path.
     */
    public void getTransaction_Request(String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.loading(true);


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // The literal reply "empty" means there are no requests: list keeps its previous
                // value and no adapter is set.
                if(!response.equals("empty")){
                    final Gson gson = new Gson();
                    list = gson.fromJson(response, CashRequestModel.class);
                    // Reversing in place before the adapter is built keeps the adapter and
                    // list.transaction in the same order, which the button's get(0) check relies
                    // on.
                    Collections.reverse(list.transaction);
                    adapter = new CashRequestAdapter(getActivity(),list.transaction);
                    listView.setAdapter(adapter);
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);
                        try {
                            new DialogLoading(getActivity()) {
                                @Override
                                public void setNegativeButton() {
                                    // The dialog's only button, handled through setNegativeButton,
                                    // repeats the same request, and another failure shows this
                                    // dialog again.
                                    try {
                                        getTransaction_Request(getTransactionUrl);
                                    } catch (JSONException e) {
                                    }
                                }
                            }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی کنید", "تلاش مجدد", false);
                        } catch (Exception e) {
                            // If building or showing the retry dialog throws, a toast is shown
                            // instead and no retry is offered.
                            Toast.makeText(getActivity(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();

                        }

                    }
                }) {

            // Volley calls this to build the POST body, sending seller_id form-encoded.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("seller_id", sellerID);
                return params;
            }
        };

        // The request joins the queue returned by FontCalligraphy.getRequestQueue; Volley delivers
        // both listeners on the main thread.
        RequestQueue queue = FontCalligraphy.getRequestQueue();
        queue.add(request);


    }
}
