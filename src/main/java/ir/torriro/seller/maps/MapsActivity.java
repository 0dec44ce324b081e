/*
 * Lets the seller mark an address point on a Google map and hands it, with any stored details, to
 * AddressDialog. onCreate chooses add or edit mode from the presence of the "idForEdit" extra and,
 * in edit mode, presets point from the stored coordinates. onMapReady then draws that point or a
 * default view and installs the tap listener that moves point. The confirm button reads point and
 * the edit extras only when it is pressed, so the last tap is the one saved.
 */
package ir.torriro.seller.maps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.torriro.seller.R;
import ir.torriro.seller.utility.AddressDialog;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Picks an address point with a tap on the map, then opens AddressDialog to save it. Opened with
 * the "...ForEdit" extras of AddressesAdapter it starts at the stored point and edits that address.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Set only in onMapReady; the tap listener uses it to redraw the marker.
     */
    private GoogleMap mMap;
    // null until a point is tapped (or given by the edit extras)
    private LatLng point;
    /**
     * True when the screen was opened to change an existing address; it picks the title and
     * decides whether the confirm step sends the stored fields.
     */
    private boolean editing;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        editing = intent.hasExtra("idForEdit");
        ((TextView) findViewById(R.id.toolbar_title)).setText(editing ? "ویرایش آدرس" : "انتخاب آدرس روی نقشه");
        if (editing) {
            // The coordinates arrive as text and are parsed before the map is ready, so onMapReady
            // can centre on them.
            point = new LatLng(Double.parseDouble(intent.getStringExtra("LatudeForEdit")),
                    Double.parseDouble(intent.getStringExtra("LongudeForEdit")));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then a tap cannot set point.
        mapFragment.getMapAsync(this);

        Button confirm = (Button) findViewById(R.id.button_confirm_maps);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (point == null) {
                    Toast.makeText(MapsActivity.this, "لطفا مکان آدرس را روی نقشه انتخاب کنید", Toast.LENGTH_LONG).show();
                    return;
                }
                Map<String, String> moreData = new HashMap<>();
                // A new address starts with empty text and no extra fields; only edit mode fills
                // them from the intent.
                String text = "";
                if (editing) {
                    moreData.put("id", intent.getStringExtra("idForEdit"));
                    moreData.put("title", intent.getStringExtra("TitleForEdit"));
                    moreData.put("vahed", intent.getStringExtra("VahedForEdit"));
                    moreData.put("pelak", intent.getStringExtra("PelakForEdit"));
                    moreData.put("help", intent.getStringExtra("HelpForEdit"));
                    text = intent.getStringExtra("AddressForEdit");
                }
                // On success the dialog finishes this activity.
                new AddressDialog().showDialog(MapsActivity.this, text, point.latitude, point.longitude, moreData);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (point != null) {
            // A known point is shown at zoom 15, closer than the zoom 12 default view.
            mMap.addMarker(new MarkerOptions().position(point));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        } else {
            // With no point yet, the camera opens on fixed coordinates at zoom 12 and no marker is
            // drawn.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.073, 46.281), 12));
        }
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                point = latLng;
                // clear removes the previous marker, so only the last tapped point is shown.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latLng));
            }
        });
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
