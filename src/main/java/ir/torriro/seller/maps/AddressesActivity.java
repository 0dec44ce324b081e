/*
 * Shows the seller's saved addresses from the server. When the screen is opened for an order, it
 * also passes the chosen address on to the request flow. onCreate reads the seller id from the
 * "login" preferences and wires the add and continue buttons. onResume then calls
 * requestAddresses, which posts the id, turns each returned row into an Addresses object, builds a
 * fresh AddressesAdapter and switches between the list and the empty view through showEmpty. The
 * continue button writes the chosen address and its region into static fields of
 * SendRequestActivity, and only then opens RequestDetailActivity.
 */
package ir.torriro.seller.maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.torriro.seller.R;
import ir.torriro.seller.maps.Adapter.AddressesAdapter;
import ir.torriro.seller.maps.models.Addresses;
import ir.torriro.seller.send_selling_request.RequestDetailActivity;
import ir.torriro.seller.send_selling_request.SendRequestActivity;
import ir.torriro.seller.utility.Region;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The seller's saved addresses, reloaded each time the screen shows. With the extra "Order"="On"
 * (from SendRequestActivity) a continue button takes the selected address into the request.
 */
public class AddressesActivity extends AppCompatActivity {
    /**
     * Rebuilt on every successful load and null until the first response arrives; the continue
     * button and the error path both allow for that null.
     */
    private AddressesAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ConstraintLayout BaseLayout;
    /**
     * Seller id as text, sent as user_id on every load.
     */
    private String sellerId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("آدرس های من");

        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // With no saved id, getInt returns 0, so the request is sent with user_id "0".
        sellerId = "" + sp.getInt("sellerId", 0);

        BaseLayout = (ConstraintLayout) findViewById(R.id.BaseLayout);
        emptyView = (TextView) findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_addresses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Button addButton = (Button) findViewById(R.id.button_add_addresses);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited here; the new address appears because onResume reloads the
                // list when this screen returns.
                startActivity(new Intent(AddressesActivity.this, MapsActivity.class));
            }
        });

        Button continueButton = (Button) findViewById(R.id.button_continue_addresses);
        // Comparing from the literal side means a missing extra (null) just hides the button
        // instead of throwing.
        if ("On".equals(getIntent().getStringExtra("Order"))) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the first load has not returned yet, the adapter is null and this counts
                    // as no selection.
                    Addresses selected = adapter == null ? null : adapter.getSelectedAddress();
                    if (selected == null) {
                        Toast.makeText(AddressesActivity.this, "لطفا یک آدرس را انتخاب کنید", Toast.LENGTH_LONG).show();
                        return;
                    }
                    SendRequestActivity.address = selected.getAddress();
                    // Coordinates are stored as text, so they are parsed back to doubles before
                    // Region is built; whatever getRegion returns is kept in its String form.
                    SendRequestActivity.regionDefulte = String.valueOf(new Region(
                            Double.parseDouble(selected.getLatude()),
                            Double.parseDouble(selected.getLongude())).getRegion());
                    startActivity(new Intent(AddressesActivity.this, RequestDetailActivity.class));
                }
            });
        } else {
            continueButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the front, for example after MapsActivity saves a new address.
        requestAddresses();
    }

    private void requestAddresses() {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", sellerId);
        new Webserivce().NewRequest(this, "https://www.seller-app.example/api/seller/getaddresses/", param, new ListenerWebservice() {
            @Override
            public void Succsess(Map<String, Object> response) {
                // The cast expects "data" to hold a list of maps; if the key is missing, data is
                // null, the loop is skipped and an empty list is shown.
                ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) response.get("data");
                List<Addresses> addresses = new ArrayList<>();
                if (data != null)
                    for (HashMap<String, Object> item : data) {
                        Addresses address = new Addresses();
                        // String.valueOf turns an absent key into the text "null", so every field
                        // ends up as a non-null String.
                        address.setId(String.valueOf(item.get("id")));
                        address.setTitle(String.valueOf(item.get("title")));
                        address.setAddress(String.valueOf(item.get("address")));
                        address.setLatude(String.valueOf(item.get("lat")));
                        address.setLongude(String.valueOf(item.get("long")));
                        address.setPelak(String.valueOf(item.get("pelak")));
                        address.setVahed(String.valueOf(item.get("vahed")));
                        address.setHelp(String.valueOf(item.get("help")));
                        address.setStatus(String.valueOf(item.get("status")));
                        addresses.add(address);
                    }
                // A new adapter replaces the old one, so a selection made in the previous list is
                // dropped on each reload.
                adapter = new AddressesAdapter(AddressesActivity.this, addresses, BaseLayout);
                recyclerView.setAdapter(adapter);
                showEmpty(addresses.isEmpty());
            }

            @Override
            public void Error(VolleyError error) {
                Toast.makeText(AddressesActivity.this, "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                // A failed reload keeps a list that is already on screen; the empty view appears
                // only when nothing has been loaded.
                showEmpty(adapter == null || adapter.getItemCount() == 0);
            }
        }, BaseLayout);
    }

    /**
     * After each call exactly one of the list and the empty view is visible.
     */
    private void showEmpty(boolean empty) {
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
