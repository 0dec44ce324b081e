/*
 * Lists the logged-in seller's timings and opens a separate screen for adding a new one. On
 * creation and on each resume it posts the seller id to the timings endpoint. It then turns the
 * returned data list into Timings objects and installs a fresh TimingAdapter over them, which
 * handles deletions itself. The empty-state text view replaces the RecyclerView whenever the fetch
 * fails or returns no timings. The seller id comes from the same login preferences the adapter
 * reads.
 */
package ir.torriro.seller.asnaf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import ir.torriro.seller.R;
import ir.torriro.seller.asnaf.Adapter.TimingAdapter;
import ir.torriro.seller.asnaf.Models.Timings;
import ir.torriro.seller.send_selling_request.SendRequestActivity;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AsnafActivity extends AppCompatActivity {
    private TimingAdapter timingAdapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ConstraintLayout BaseLayout;
    private SharedPreferences sp;
    private String sellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asnaf);

        sp = getSharedPreferences("login", MODE_PRIVATE);
        // Defaults to 0 when no seller is stored, which gives "0".
        sellerId = "" + sp.getInt("sellerId", 0);


        Button newTimingButton = (Button) findViewById(R.id.button4);
        newTimingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AsnafActivity.this, SendRequestActivity.class);
                // Both extras are strings rather than a boolean or an int, so the receiving screen
                // must read them with getStringExtra.
                intent.putExtra("time","true");
                intent.putExtra("mode","1");
                startActivity(intent);
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView_title = (TextView) findViewById(R.id.toolbar_title);
        textView_title.setTextColor(Color.WHITE);
        textView_title.setText("زمان بندی برای اصناف");
        ButterKnife.bind(this);

        emptyView = findViewById(R.id.empty_view);
        BaseLayout  =(ConstraintLayout) findViewById(R.id.BaseLayout);
        recyclerView = findViewById(R.id.place_rec);

        RequestTimings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again here refreshes the list whenever the activity comes back to the
        // foreground, for example after the new-timing screen closes.
        RequestTimings();
    }

    private void RequestTimings(){
        Webserivce webserivce = new Webserivce();
        webserivce.SetMethod(Request.Method.POST);
        Map<String, String> param = new HashMap<>();
        param.put("user_id", sellerId);
        webserivce.NewRequest(this, "https://www.shop-api.example/api/seller/gettimings/", param, new ListenerWebservice() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void Succsess(Map<String, Object> response) {
                // If the data key is missing this is null; the loop is skipped, the list stays
                // empty, and the empty view is shown.
                ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) response.get("data");
                List<Timings> timings = new ArrayList<>();
                if (arrayList != null)
                    for (int i = 0; i < arrayList.size(); i++) {
                        HashMap<String, Object> item = arrayList.get(i);
                        Timings timing = new Timings();
                        // Every item must carry id, address, lat, long and times, because toString
                        // is called on each value. All values are kept in string form, so numeric
                        // coordinates become text.
                        timing.setId(item.get("id").toString());
                        timing.setAddress(item.get("address").toString());
                        timing.setLatude(item.get("lat").toString());
                        timing.setLongude(item.get("long").toString());
                        timing.setTimes(item.get("times").toString());
                        timings.add(timing);
                    }
                // Each successful fetch sets a new adapter and layout manager, replacing the
                // previous adapter and its list.
                timingAdapter = new TimingAdapter(AsnafActivity.this, timings,BaseLayout);
                recyclerView.setLayoutManager(new LinearLayoutManager(AsnafActivity.this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(timingAdapter);

                if (timings.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void Error(VolleyError error) {
                // A failed request is shown the same way as an empty result.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }, BaseLayout);
    }
    /**
     * Gson writes the list as a JSON array; for example, [3, 7] becomes "[3,7]".
     */
    private String arrayToJson(ArrayList<Long> array) {
        Gson gson = new Gson();
        return gson.toJson(array);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }

        // Returns true for every item, so all selections count as handled. The home case makes the
        // toolbar's up arrow close this screen.
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so that fonts set through that library apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
