/*
 * Shows the items the user has marked for the current selling type and lets them continue to the
 * address step. onCreate reads the static SendRequestActivity.sellingTypeTab to choose the label.
 * It uses the same value to query stored Stuff rows whose status is "true" for that type, and
 * hands that list to RequestDetailAdapter. The bottom button either warns that the list is empty
 * or opens AddressActivity.
 */
package ir.torriro.seller.send_selling_request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.torriro.seller.R;
import ir.torriro.seller.send_selling_request.adapter.RequestDetailAdapter;
import ir.torriro.seller.send_selling_request.model.Stuff;
import ir.torriro.seller.utility.DialogLoading;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RequestDetailActivity extends AppCompatActivity {

    private TextView sellingTypeTextView;
    private ConstraintLayout btn;
    private ListView listView;
    private RequestDetailAdapter adapter;
    private Context context = this;
    private List<Stuff> stuff;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("جزئیات درخواست");

        btn = (ConstraintLayout) findViewById(R.id.main_button_send);

        sellingTypeTextView = (TextView) findViewById(R.id.textView_sellingType_requestDetail);
        listView = (ListView) findViewById(R.id.requestDetail_listView);

        // Any value other than "retail" gets the wholesale label.
        if (SendRequestActivity.sellingTypeTab.equals("retail")){
            sellingTypeTextView.setText("خرده");
        }else {
            sellingTypeTextView.setText("عمده");

        }
        // The list is read once, here. The button's emptiness check uses this snapshot rather than
        // a fresh query.
        stuff = Stuff.find(Stuff.class, "status = ? and sellingtype = ?", "true", SendRequestActivity.sellingTypeTab);

        adapter = new RequestDetailAdapter(context, stuff);
        listView.setAdapter(adapter);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stuff.size() == 0) {
                    DialogLoading dialogLoading = new DialogLoading(context) {
                        @Override
                        public void setNegativeButton() {
                            finish();
                        }
                    };
                    dialogLoading.showDialog("لیست درخواست خالی است.", "قبول", true);
                } else {
                    Intent intent = new Intent(context, AddressActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

}
