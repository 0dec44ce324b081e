/*
 * Lets a seller confirm the address for a selling request: either the saved address held in
 * SendRequestActivity, or a point picked on a map. The chosen request is then handed to
 * ReceiveTimeActivity. onCreate turns the stored Stuff rows of the current selling tab into a
 * selling-card JSON array. The confirm dialog builds a one-item invoice JSON array and passes both
 * arrays, with a region id, as intent extras. The map tap handler, the one-shot location listener
 * and getAddress share Latitude, Longitude, regionStr and addressState, which the confirm handler
 * reads later. send_Request posts the same two JSON strings and, on an "ok" reply, returns to
 * MainActivity and opens the selling list.
 */
package ir.torriro.seller.send_selling_request;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.selling_list.SellingCardListActivity;
import ir.torriro.seller.send_selling_request.model.InvoiceModel;
import ir.torriro.seller.send_selling_request.model.SellingCardModel;
import ir.torriro.seller.send_selling_request.model.Stuff;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.Region;
import ir.torriro.seller.utility.ViewDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddressActivity extends AppCompatActivity
        implements OnMapReadyCallback {
    /**
     * Selling cards built once in onCreate; sellingCardJson is always the serialization of this
     * whole list.
     */
    private ArrayList<SellingCardModel> listSellingCard;
    /**
     * Holds at most one invoice at a time, because the confirm handler clears it before adding.
     */
    private ArrayList<InvoiceModel> listInvoice;
    private RadioButton addressRadioButton, deliveryAddressRadioButton;
    private RadioGroup radioGroup, rdGp;
    private Button addressButton, editButton;
    private EditText deliveryAddressEditText;
    private SellingCardModel sellingCardModel;
    private TextView addressTextView;
    private List<Stuff> stuff;
    private InvoiceModel invoiceModel;
    private Context context = this;
    private Dialog dialog;
    private SharedPreferences sp;
    private final String KEY_SellingCard = "selling_card";
    private final String KEY_Invoice = "invoice";
    private DateConvert date = new DateConvert();
    private String sellingCardJson,
            invoiceJson,
            sellerId,
            sendRequestUrl = "https://www.shop.example/App/Seller/send_request.php",
            addressState = "";

    /**
     * The province names used as the served area, in Persian and in English; getAddress maps
     * either spelling to element 0.
     */
    private String[] servedStateNames = {"استان آذربایجان شرقی",
            "East Azerbaijan Province"};
    private Region region;
    /**
     * Code for the fine-location request made by checkLocationPermission; told apart from the code
     * below in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Code for the coarse-plus-fine request made from onMapReady when neither permission is held.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    private MarkerOptions markerOptions;
    private GoogleMap mMap;
    private String markerTitle = "مکان شما";
    /**
     * The single marker on the map, shared by the tap handler and the location listener; it stays
     * null until one of them places it.
     */
    private Marker marker = null;
    private SupportMapFragment mapFragment = null;
    /**
     * Last fix seen by the listener, written even when the map is not ready yet.
     */
    LatLng latLng;
    /**
     * -200 lies outside every valid latitude and longitude, so it marks that no point has been
     * taken yet; the confirm handler tests for it.
     */
    private double Latitude = -200;
    private double Longitude = -200;
    /**
     * "-1" until a Region lookup runs; afterwards it holds Region.getRegion() as text.
     */
    private String regionStr = "-1";
    Boolean statusDialog = false;
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("تائیدآدرس");
        addressTextView = (TextView) findViewById(R.id.textView_address_address);
        addressButton = (Button) findViewById(R.id.button_address);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        addressRadioButton = (RadioButton) findViewById(R.id.radioButton_address);
        deliveryAddressRadioButton = (RadioButton) findViewById(R.id.radioButton_deliveryAddress);
        // The saved address comes from a static field of SendRequestActivity, so that screen must
        // have set it before this one opens.
        addressTextView.setText(SendRequestActivity.address);
        listSellingCard = new ArrayList<>();
        listInvoice = new ArrayList<>();
        sp = getSharedPreferences("login", MODE_PRIVATE);
        // An absent seller id reads as 0, so sellerId becomes "0".
        sellerId = sp.getInt("sellerId", 0) + "";

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_delivery);
        // onMapReady runs later, on the map's callback; until then mMap is null, and the listener
        // and the permission handler check for that.
        mapFragment.getMapAsync(this);

        initMap();

        // Without a granted permission, requestLocationUpdates throws SecurityException, which
        // getLocation catches; a later grant calls getLocation again from
        // onRequestPermissionsResult.
        getLocation();
        // Runtime permission requests exist only from API 23 (M); below that, permissions are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkLocationPermission();

        // Starts in saved-address mode, which hides the map view.
        showAddressOrMap(true);
        addressRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressOrMap(true);
            }
        });
        deliveryAddressRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressOrMap(false);
            }
        });

        // Loads the stored Stuff rows whose status is "true" and whose sellingtype equals the
        // current tab.
        stuff = Stuff.find(Stuff.class, "status = ? and sellingtype = ?", "true", SendRequestActivity.sellingTypeTab);
        // Each pass re-serializes the whole list, so after the loop sellingCardJson covers every
        // item; with no rows it stays null. Retail items send the text "null" for volume and
        // weight, while other tabs send the stored values.
        for (int i = 0; i < stuff.size(); i++) {
            if (SendRequestActivity.sellingTypeTab.equals("retail")) {
                sellingCardModel = new SellingCardModel(stuff.get(i).stuffid + "", "null", "null");
                listSellingCard.add(sellingCardModel);
                sellingCardJson = arrayToJson(listSellingCard);
            } else {
                sellingCardModel = new SellingCardModel(stuff.get(i).stuffid + "",
                        stuff.get(i).volume,
                        stuff.get(i).weight);
                listSellingCard.add(sellingCardModel);
                sellingCardJson = arrayToJson(listSellingCard);
            }
        }

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the button is pressed and captured for the dialog callback, so the
                // choice made then decides the branch taken after confirmation.
                final int selectedId = radioGroup.getCheckedRadioButtonId();
                String address;
                if (selectedId == R.id.radioButton_address) {
                    address = SendRequestActivity.address;
                } else {
                    address = "آدرس تستی";
                }

                // Only the positive override does work; the negative override leaves the screen as
                // it is.
                new DialogLoading(context) {
                    @Override
                    public void setPositiveButton() {
                        // A confirm after coming back replaces the invoice sent before.
                        listInvoice.clear();
                        // An unresolved region, together with a geocoded state that is known but
                        // is not servedStateNames[0], closes the activity through the dialog. An
                        // empty addressState, meaning nothing was geocoded yet, lets the flow
                        // continue.
                        if (regionStr.equals("0") || regionStr.equals("-1")) {
                            if (!addressState.equals(servedStateNames[0]) && !addressState.equals("")) {
                                new DialogLoading(AddressActivity.this) {
                                    @Override
                                    public void setNegativeButton() {
                                        AddressActivity.this.finish();
                                    }
                                }.showDialog(AddressActivity.this.getResources().getString(R.string.dialog_register_region), "بستن", false);
                            } else {
                                // A saved-address invoice uses SendRequestActivity.regionDefulte,
                                // the text "null" as address and empty coordinates.
                                if (selectedId == R.id.radioButton_address) {
                                    invoiceModel = new InvoiceModel(sellerId,
                                            SendRequestActivity.regionDefulte,
                                            date.GetCurrentDate(),
                                            SendRequestActivity.sellingTypeTab,
                                            "null",
                                            "",
                                            "",
                                            "registered");
                                    listInvoice.add(invoiceModel);
                                    invoiceJson = arrayToJson(listInvoice);
                                    Intent i = new Intent(AddressActivity.this, ReceiveTimeActivity.class);
                                    i.putExtra("sellingCardJson", sellingCardJson);
                                    i.putExtra("invoiceJson", invoiceJson);
                                    i.putExtra("regionId", SendRequestActivity.regionDefulte);
                                    startActivity(i);
                                } else {
                                    // The map choice needs a point from a tap or from the first
                                    // fix; otherwise a dialog asks the user to pick one on the
                                    // map.
                                    if (Latitude != -200 && Longitude != -200) {
                                        // Region is looked up here only if no lookup has happened
                                        // yet. A stored "0" is sent as is.
                                        if (regionStr.equals("-1")) {
                                            region = new Region(Latitude, Longitude);
                                            regionStr = region.getRegion() + "";
                                        }

                                        // The map invoice carries the region id and the
                                        // coordinates as decimal text, for example "38.07" and
                                        // "46.28".
                                        invoiceModel = new InvoiceModel(sellerId,
                                                regionStr,
                                                date.GetCurrentDate(),
                                                SendRequestActivity.sellingTypeTab,
                                                "آدرس تستی",
                                                "" + Latitude,
                                                "" + Longitude,
                                                "registered");
                                        listInvoice.add(invoiceModel);
                                        invoiceJson = arrayToJson(listInvoice);
                                        Intent i = new Intent(AddressActivity.this, ReceiveTimeActivity.class);
                                        i.putExtra("sellingCardJson", sellingCardJson);
                                        i.putExtra("invoiceJson", invoiceJson);
                                        i.putExtra("regionId", regionStr);
                                        startActivity(i);
                                    } else {
                                        new DialogLoading(context).showDialog("لطفا آدرس را برروی نقشه انتخاب کنید", "قبول", true);
                                    }
                                }
                            }
                        } else {
                            // A resolved region skips the province check; the invoice is built
                            // exactly as in the matching branch above.
                            if (selectedId == R.id.radioButton_address) {
                                invoiceModel = new InvoiceModel(sellerId,
                                        SendRequestActivity.regionDefulte,
                                        date.GetCurrentDate(),
                                        SendRequestActivity.sellingTypeTab,
                                        "null",
                                        "",
                                        "",
                                        "registered");
                                listInvoice.add(invoiceModel);
                                invoiceJson = arrayToJson(listInvoice);
                                Intent i = new Intent(AddressActivity.this, ReceiveTimeActivity.class);
                                i.putExtra("sellingCardJson", sellingCardJson);
                                i.putExtra("invoiceJson", invoiceJson);
                                i.putExtra("regionId", SendRequestActivity.regionDefulte);
                                startActivity(i);
                            } else {
                                if (Latitude != -200 && Longitude != -200) {
                                    if (regionStr.equals("-1")) {
                                        region = new Region(Latitude, Longitude);
                                        regionStr = region.getRegion() + "";
                                    }

                                    invoiceModel = new InvoiceModel(sellerId,
                                            regionStr,
                                            date.GetCurrentDate(),
                                            SendRequestActivity.sellingTypeTab,
                                            "آدرس تستی",
                                            "" + Latitude,
                                            "" + Longitude,
                                            "registered");
                                    listInvoice.add(invoiceModel);
                                    invoiceJson = arrayToJson(listInvoice);
                                    Intent i = new Intent(AddressActivity.this, ReceiveTimeActivity.class);
                                    i.putExtra("sellingCardJson", sellingCardJson);
                                    i.putExtra("invoiceJson", invoiceJson);
                                    i.putExtra("regionId", regionStr);
                                    startActivity(i);
                                } else {
                                    new DialogLoading(context).showDialog("لطفا آدرس را برروی نقشه انتخاب کنید", "قبول", true);
                                }
                            }
                        }
                    }

                    @Override
                    public void setNegativeButton() {
                    }
                }.showDialog("آدرس انتخابی درست است؟ " + address, "خیر", "بله", true);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        UiSettings myUiSettings = mMap.getUiSettings();
        myUiSettings.setMyLocationButtonEnabled(true);

        // Move the my-location button to the bottom of the map
        View mapView = mapFragment.getView();
        // Looks up the view with id 1 inside the map view, then the view with id 2 under that
        // view's parent, and moves it by changing its RelativeLayout rules; if the first lookup
        // finds nothing, the layout stays as it was.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1"))
                    .getParent())
                    .findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // LayoutParams margins are in pixels: 30 from the right and 220 from the bottom.
            rlp.setMargins(0, 0, 30, 220);
        }

        // Either fine or coarse permission is enough to turn on the my-location layer and accept
        // taps.
        if ((ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mMap.setMyLocationEnabled(true);

            // Opens at zoom 12 on a fixed coordinate; the first location fix later moves the
            // camera to zoom 15.
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(38.073, 46.281), 12);
            mMap.animateCamera(center);

            // Taps select a point once a location permission is held: when the map became ready,
            // or when a later grant calls this again.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    // A tap overwrites any point taken from the location fix, and the old marker
                    // is removed so only one marker is shown.
                    Latitude = point.latitude;
                    Longitude = point.longitude;
                    LatLng location = new LatLng(point.latitude, point.longitude);
                    if (marker != null) {
                        marker.remove();
                    }

                    marker = customMarker(location, R.drawable.marker, markerTitle);

                    // Unlike the confirm handler, a tap always recomputes the region, so each new
                    // point gets its own region id.
                    region = new Region(Latitude, Longitude);
                    regionStr = region.getRegion() + "";

                    try {
                        // stat 1 lets getAddress close the activity through a dialog right away
                        // when the tapped point falls outside the served province.
                        getAddress(Latitude, Longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Asks for both permissions; the answer arrives in onRequestPermissionsResult under
            // LOCATION_PERMISSION_REQUEST_CODE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
            getLocation();
        }
    }

    public void send_Request(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.loading(true);
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // Only the exact body "ok" counts as success; any other reply just hides the
                // loading dialog.
                if (response.equals("ok")) {
                    Toast.makeText(getApplicationContext(), "درخواست شما ثبت شد", Toast.LENGTH_LONG).show();

                    Intent mainIntent = new Intent(AddressActivity.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing MainActivity.
                    // The selling list is then started on top of it with item_state set to true.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    Intent listIntent = new Intent(AddressActivity.this, SellingCardListActivity.class);
                    listIntent.putExtra("item_state", true);
                    startActivity(listIntent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dialogLoading.loading(false);
                    // The retry button calls send_Request again with the same URL, which shows a
                    // new loading dialog and posts the current JSON fields again.
                    new DialogLoading(context) {
                        @Override
                        public void setNegativeButton() {
                            try {
                                send_Request(url);
                            } catch (JSONException e) {

                            }
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید", "تلاش مجدد", false);
                } catch (Exception e) {
                    // Reached only if building or showing the retry dialog throws; the user then
                    // gets a toast and no retry.
                    Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the form fields take
                // the JSON strings held at that moment, not at the time the request was made.
                parameters.put("invoice", invoiceJson);
                parameters.put("sc", sellingCardJson);
                return parameters;
            }
        };

        // Requests go through the shared queue from FontCalligraphy, which runs the callbacks
        // above on the main thread.
        FontCalligraphy.getRequestQueue().add(myReq);
    }

    /**
     * Gson turns the raw list into a JSON array of the element objects' fields; a new Gson
     * instance is made on each call.
     */
    private String arrayToJson(ArrayList arrayList) {
        Gson gson = new Gson();
        return gson.toJson(arrayList);
    }

    /**
     * This is a one-shot listener. It records the first fix once the map is ready, resolves the
     * region and geocodes it with stat 0, then unregisters itself; after a tap it records nothing.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A fix before the map is ready waits for the next one, which draws on the map.
            if (mMap == null) return;
            // Only the first placed marker moves the camera to zoom 15. If a tap already placed a
            // marker, the view stays where the user left it, and so do the tapped point and region.
            if (marker == null) {
                marker = customMarker(latLng, R.drawable.marker, markerTitle);

                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(latLng, 15);
                mMap.animateCamera(center);
            } else {
                locationManager.removeUpdates(mLocationListener);
                return;
            }

            // Reached only when this fix placed the first marker, so the fix becomes the point
            // used for the invoice.
            Latitude = location.getLatitude();
            Longitude = location.getLongitude();
            region = new Region(Latitude, Longitude);
            regionStr = region.getRegion() + "";

            try {
                // stat 0 only records the geocoded province; it never opens the closing dialog
                // that a tap can trigger.
                getAddress(Latitude, Longitude, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The same listener instance is registered with both providers, so this single call
            // stops updates from both.
            locationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Whichever provider delivers first wins, with no minimum time or distance. Repeated calls
     * re-register the same listener, and LocationManager replaces a listener's earlier request
     * rather than adding a second one.
     */
    private void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Play services error dialog when the services are missing or outdated, but the
     * activity goes on loading the map anyway.
     */
    private void initMap() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, -1).show();
        }
    }

    /**
     * Both rationale branches send the same fine-location request. The method returns true only
     * when fine location is already granted, and false while a request is pending.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty result array means the request was cancelled; that case is handled like
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        getLocation();
                        // The grant can arrive before the map is ready; in that case onMapReady
                        // will run later with the permission already held.
                        if (mMap != null) onMapReady(mMap);
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
            // onMapReady's request: granted, the map is set up as if it had been held then.
            case LOCATION_PERMISSION_REQUEST_CODE:
                // Only the first result is checked, which is the coarse permission, the first one
                // asked for. mMap is non-null here because this request starts from onMapReady.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                    onMapReady(mMap);
                }
                return;
        }
    }

    private void getAddress(double lat, double lng, int stat) throws IOException {
        try {
            // The "fa" locale makes the admin area come back in the form of servedStateNames[0].
            // servedStateNames[1] covers results returned in English.
            Geocoder geocoder = new Geocoder(this, new Locale("fa"));
            List<Address> addressList = new ArrayList<>();
            addressList = geocoder.getFromLocation(lat, lng, 3);
            String address = addressList.get(0).getAddressLine(0);
            String city = addressList.get(0).getLocality();
            String state = addressList.get(0).getAdminArea();
            String country = addressList.get(0).getCountryName();
            String postalCode = addressList.get(0).getPostalCode();
            String knownName = addressList.get(0).getFeatureName();

            // Each of the (up to three) results is checked. A match on either spelling normalizes
            // state to the servedStateNames[0] form that the confirm handler compares against.
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getAdminArea() != null &&
                        (addressList.get(i).getAdminArea().equals(servedStateNames[0]) ||
                                addressList.get(i).getAdminArea().equals(servedStateNames[1]))) {
                    state = servedStateNames[0];
                }
            }

            addressState = state;

            // When the geocoder returns no result, get(0) above throws. The catch below swallows
            // it, so addressState keeps its previous value.
            if ((regionStr.equals("0") || regionStr.equals("-1")) && stat == 1) {
                if (!state.equals(servedStateNames[0])) {
                    new DialogLoading(this) {
                        @Override
                        public void setNegativeButton() {
                            finish();
                        }
                    }.showDialog(getResources().getString(R.string.dialog_register_region), "بستن", false);
                }
            }
        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * true shows saved-address mode; false shows map mode, which depends on the GPS provider being
     * enabled.
     */
    private void showAddressOrMap(boolean showAddress) {
        if (showAddress) {
            // INVISIBLE keeps the map's space in the layout while hiding it.
            mapFragment.getView().setVisibility(View.INVISIBLE);
            addressRadioButton.setTextColor(Color.parseColor("#000000"));
            deliveryAddressRadioButton.setTextColor(Color.parseColor("#B9B9B9"));
        } else {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; an enabled network provider alone still leads to
            // the dialog below.
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gps_enabled) {
                addressRadioButton.setTextColor(Color.parseColor("#B9B9B9"));
                deliveryAddressRadioButton.setTextColor(Color.parseColor("#000000"));
                mapFragment.getView().setVisibility(View.VISIBLE);
                // Slides the radio group up by its own height and fades it out over 300 ms, then
                // sets it GONE. No code here makes it visible again, but the confirm handler still
                // reads its checked id.
                radioGroup.animate()
                        .translationY(radioGroup.getHeight() * -1)
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                radioGroup.setVisibility(View.GONE);
                            }
                        });
            } else {
                // While this dialog shows, the map stays hidden and the radio colors stay
                // unchanged.
                ViewDialog ad = new ViewDialog();
                ad.showDialog(this, "GPS خاموش است.",
                        "تا زمانی که جی پی اس شما خاموش باشد مکان یابی میسر نیست، لطفاً این گزینه را فعال کنید",
                        "ACTION_LOCATION_SOURCE_SETTINGS", mapFragment);
            }
        }
    }

    /**
     * Draws the drawable, scaled to 87 by 110 pixels, into a new bitmap and adds a marker with it
     * and the given title to mMap; mMap must already be set.
     */
    private Marker customMarker(LatLng point, int icon, String markerTitle) {
        String[] title = markerTitle.split(" ");
        int width = 87;
        int height = 110;
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mutableBitmap);
        final Paint p = new Paint();
        p.setTextSize(35);
        p.setColor(Color.BLACK);
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), icon);

        c.drawBitmap(Bitmap.createScaledBitmap(iconBitmap, width, height, true), 0, 0, p);

        // Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the icon's tip marks
        // the spot.
        return mMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(mutableBitmap))
                .title(markerTitle).
                        anchor(0.5f, 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both providers' updates, in case the listener has not unregistered itself yet;
        // locationManager is set by getLocation during onCreate.
        locationManager.removeUpdates(mLocationListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
