/*
 * Loads the seller's bank name, holder name and shaba from the server each time the view is
 * created, and fills the three fields. Saving requires all three to be non-empty and posts them.
 * Each successful load or save also rewrites the local Info table to hold exactly those values.
 * Both calls go through Webserivce with a listener and keep a loading dialog up until either
 * callback runs. A reply counts as success only when its "status" entry equals the string "true".
 */
package ir.torriro.seller.cash_request.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.torriro.seller.R;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.table.Info;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.HashMap;
import java.util.Map;

/**
 * Bank details tab: loads the seller's bank info from the server into the fields and the Info
 * table (read by Tab1 for a cash request), and saves edits to both.
 */
public class Tab2 extends Fragment {

    /**
     * Endpoint that reads the stored bank details.
     */
    private final String bankInfoUrl = "https://www.seller-app.example/api/seller/bankinfo/";
    /**
     * Endpoint that saves edited bank details.
     */
    private final String subBankInfoUrl = "https://www.seller-app.example/api/seller/subbankinfo/";
    private EditText bankNameEditText, holderNameEditText, cartNumberEditText;
    /**
     * Root view, kept so it can be passed to Webserivce.NewRequest.
     */
    private View view;
    private String sellerID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cash_request_2, container, false);
        bankNameEditText = view.findViewById(R.id.editText_bankName_cashRequest);
        holderNameEditText = view.findViewById(R.id.editText_holderName_cashRequest);
        cartNumberEditText = view.findViewById(R.id.editText_cartNumber_cashRequest);
        Button button = view.findViewById(R.id.button_bankInfo_cashRequest);

        // same id source as Tab1
        sellerID = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("sellerId", 0) + "";

        // Runs on every onCreateView, so coming back to the tab fetches the details again and
        // overwrites any unsaved edits in the fields.
        getBankInfo_Request();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bank = bankNameEditText.getText().toString().trim();
                String holder = holderNameEditText.getText().toString().trim();
                String shaba = cartNumberEditText.getText().toString().trim();
                // Trimmed values, so input of only spaces counts as empty.
                if (bank.equals("") || holder.equals("") || shaba.equals("")) {
                    Toast.makeText(getActivity(), "لطفا همه موارد را وارد کنید", Toast.LENGTH_LONG).show();
                } else {
                    saveBankInfo_Request(bank, holder, shaba);
                }
            }
        });
        return view;
    }

    private void getBankInfo_Request() {
        final DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.loading(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", sellerID);
        new Webserivce().NewRequest(getActivity(), bankInfoUrl, params, new ListenerWebservice() {
            @Override
            public void Succsess(Map<String, Object> map) {
                dialogLoading.loading(false);
                // The value must be the string "true"; a Boolean true fails equals, and the fields
                // then stay as they were.
                if ("true".equals(map.get("status"))) {
                    // Unchecked cast to a nested map; a missing key gives null for that field, and
                    // storeInfo then saves null.
                    Map<String, Object> data = (Map<String, Object>) map.get("data");
                    bankNameEditText.setText((String) data.get("bank"));
                    holderNameEditText.setText((String) data.get("saheb_hesab"));
                    cartNumberEditText.setText((String) data.get("shaba"));
                    // The local copy is refreshed from the server's values, not from the fields.
                    storeInfo((String) data.get("bank"), (String) data.get("saheb_hesab"), (String) data.get("shaba"));
                }
            }

            @Override
            public void Error(VolleyError error) {
                dialogLoading.loading(false);
                Toast.makeText(getActivity(), "خطا در دریافت مشخصات بانکی، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
            }
        }, view);
    }

    private void saveBankInfo_Request(final String bank, final String holder, final String shaba) {
        final DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.loading(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", sellerID);
        params.put("bank", bank);
        params.put("saheb_hesab", holder);
        params.put("shaba", shaba);
        new Webserivce().NewRequest(getActivity(), subBankInfoUrl, params, new ListenerWebservice() {
            @Override
            public void Succsess(Map<String, Object> map) {
                dialogLoading.loading(false);
                if ("true".equals(map.get("status"))) {
                    // Info is rewritten only after the server accepts, so it never holds values
                    // the server rejected.
                    storeInfo(bank, holder, shaba);
                    Toast.makeText(getActivity(), "مشخصات بانکی ثبت شد", Toast.LENGTH_LONG).show();
                } else {
                    // The server's "error" text is shown as given.
                    Toast.makeText(getActivity(), (String) map.get("error"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void Error(VolleyError error) {
                dialogLoading.loading(false);
                Toast.makeText(getActivity(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
            }
        }, view);
    }

    // one row on the phone: Tab1 reads the first
    private void storeInfo(String bank, String holder, String shaba) {
        // Clearing first keeps at most one row, so each save replaces the stored details instead
        // of adding to them.
        Info.deleteAll(Info.class);
        Info info = new Info();
        info.bankName = bank;
        info.holderName = holder;
        info.cartNumber = shaba;
        info.save();
    }
}
