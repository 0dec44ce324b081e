/*
 * Shows a seller's cash-out requests as table rows under a header row, and lets a pending request
 * be canceled through the server. getView inflates a fresh row for each position and fills it from
 * the request at position − 1. It also wires a cancel view whose confirmation dialog posts the
 * seller id and the request id to the cancel endpoint. A successful cancel adds the returned
 * amount to the shared MainActivity.credit and relaunches CashRequestActivity; failures are shown
 * as toasts. The seller id is read from the "login" preferences only when a cancel is confirmed,
 * so sp and sellerID stay unset until then.
 */
package ir.torriro.seller.cash_request.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.cash_request.CashRequestActivity;
import ir.torriro.seller.cash_request.model.CashRequestModel;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.PersianDigitConvert;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CashRequestAdapter extends BaseAdapter {

    /**
     * Requests in display order; list-view row n shows element n − 1 because row 0 is the header.
     */
    private ArrayList<CashRequestModel.ResultListCash> list;
    private Context context;


    /**
     * One holder is shared by every getView call and only holds the current row's views while that
     * row is filled; each call inflates its own row and overwrites all five view fields before
     * using them.
     */
    private ViewHolder viewHolder = new ViewHolder();
    private SharedPreferences sp;
    private String sellerID;
    private DateConvert dateConvert = new DateConvert();
    // URL web service :
    private final String CancelCashUrl = "https://www.seller-shop.example/api/seller/CancelCash";


    /**
     * Keeps the caller's list itself rather than a copy, so rows show whatever the list holds when
     * they are drawn.
     */
    public CashRequestAdapter(Context context, ArrayList<CashRequestModel.ResultListCash> list) {
        this.list = list;
        this.context = context;
    }


    /**
     * With an empty list the count is 1 and only the header shows; with three requests it is 4,
     * and rows 1 to 3 map to list indexes 0 to 2.
     */
    @Override
    public int getCount() {
        // first row is the header
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each call inflates a new row instead of reusing convertView, then sets the listener and
     * texts, so nothing set for another row carries into this one.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cash_request_item, parent, false);


        viewHolder.transactionTextView = view.findViewById(R.id.textView_transaction_cashRequest_item);
        viewHolder.feeTextView = view.findViewById(R.id.textView_fee_cashRequest_item);
        viewHolder.statusTextView = view.findViewById(R.id.textView_status_cashRequest_item);
        viewHolder.dateTextView = view.findViewById(R.id.textView_date_cashRequest_item);
        viewHolder.cancel = view.findViewById(R.id.textView_status_cashRequest_item2);


        // The listener captures position, so a click targets the request at position − 1, looked
        // up in the list when clicked rather than when drawn.
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Clicked", " ! " + list.get(position - 1).id);
                // The setPositiveButton override sends the cancel request; setNegativeButton keeps
                // the default behaviour.
                new DialogLoading(context) {
                    @Override
                    public void setNegativeButton() {
                        super.setNegativeButton();
                    }

                    @Override
                    public void setPositiveButton() {

                        // The seller id comes from the "login" preferences; when no "sellerId" is
                        // stored, the default 0 is sent as "0".
                        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                        sellerID = sp.getInt("sellerId", 0) + "";

                        Webserivce webserivce = new Webserivce();

                        // web service parameter :
                        Map<String, String> map = new HashMap<>();
                        map.put("id", sellerID);
                        // id_pay carries the request's own id, while id carries the seller.
                        map.put("id_pay", list.get(position - 1).id);


                        Log.i("Error Webserice : ", map.toString());

                        // The row view is passed as the last argument; what Webserivce does with
                        // it is up to that class.
                        webserivce.NewRequest(context, CancelCashUrl, map, new ListenerWebservice() {
                            @Override
                            public void Succsess(Map<String, Object> object) {
                                // The status is compared as text, so both a boolean true and the
                                // string "true" in the reply count as success.
                                if (object.get("status").toString().equals("true")) {

                                    // Refunds the canceled amount into the shared in-memory
                                    // balance, e.g. a credit of 50000 plus a money of 20000 gives
                                    // 70000; the cast needs the parsed value to be an Integer.
                                    MainActivity.credit += (int) object.get("money");

                                    Intent intent = new Intent(context,CashRequestActivity.class);
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
                                    // that may not be an Activity; FLAG_ACTIVITY_CLEAR_TOP drops
                                    // activities stacked above an existing CashRequestActivity so
                                    // the screen is rebuilt.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);


                                    Toast.makeText(context, "درخواست با موفقیت لغو شد", Toast.LENGTH_LONG).show();
                                } else {
                                    // On a refused cancel, the server's error text is shown as it
                                    // is.
                                    Toast.makeText(context, object.get("error").toString(), Toast.LENGTH_LONG).show();

                                }
                            }

                            @Override
                            public void Error(VolleyError errorWeb) {
                                // Connection or HTTP errors only log and show a toast; the row and
                                // the credit stay unchanged.
                                Log.i("Error Webserice : ", errorWeb.toString());
                                Toast.makeText(context, "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                            }
                        }, view);
                    }
                }.showDialog("آیا میخواهید درخواست را لغو کنید؟", "خیر", "بله", false);
            }
        });

        // Row 0 gets fixed column titles instead of request data.
        if (position == 0) {
            viewHolder.transactionTextView.setText("ش.م");
            viewHolder.feeTextView.setText("مبلغ تراکنش");
            viewHolder.statusTextView.setText("وضعیت");
            viewHolder.dateTextView.setText("تاریخ");
        } else {
            viewHolder.transactionTextView.setText(PersianDigitConvert.PersianNumber(list.get(position - 1).id));
            // The currency word is appended first, and the whole string then passes through
            // PersianNumber.
            viewHolder.feeTextView.setText(PersianDigitConvert.PersianNumber(list.get(position - 1).cash_amount + " تومان"));
            // The Gregorian request_date is converted to the Persian calendar, and its digits are
            // then rendered by PersianNumber.
            viewHolder.dateTextView.setText(PersianDigitConvert.PersianNumber(dateConvert.GregorianToPersian(list.get(position - 1).request_date)));


            // Only a "registered" (pending) request makes the cancel view visible; the other
            // states leave it as the layout inflates it.
            if (list.get(position - 1).deposit_status.equals("registered")) {
                viewHolder.statusTextView.setText("در حال رسیدگی");
                viewHolder.statusTextView.setTextColor(Color.parseColor("#ffae00"));
                viewHolder.cancel.setVisibility(View.VISIBLE);
            } else if (list.get(position - 1).deposit_status.equals("payed")) {
                viewHolder.statusTextView.setText("تسویه شده");
                viewHolder.statusTextView.setTextColor(Color.parseColor("#52be1a"));
            } else if (list.get(position - 1).deposit_status.equals("canceled")) {
                viewHolder.statusTextView.setText("لغو شده");
                viewHolder.statusTextView.setTextColor(Color.parseColor("#e21212"));
            } else {

                // Any status other than the three known values, including an unexpected one, is
                // shown as not settled in red.
                viewHolder.statusTextView.setText("تسویه نشده");
                viewHolder.statusTextView.setTextColor(Color.parseColor("#e21212"));

            }


        }

        return view;
    }

    /**
     * A plain holder for one row's text views, refilled on every getView call.
     */
    class ViewHolder {
        private TextView transactionTextView;
        private TextView feeTextView;
        private TextView statusTextView;
        private TextView dateTextView;
        private TextView cancel;

        private ConstraintLayout layout;


    }
}
