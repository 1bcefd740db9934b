/*
 * Collects a merchant's store address and map position and posts them to the server as a sign-up
 * step. onCreate wires the views and the map, then, once location permission is settled, setup
 * starts two GET requests whose replies come back through finished and fill the state and city
 * spinners. Picking a state geocodes the typed address through MapFetch, and addressfetchcomplete
 * then recentres the map on the result. Submit validates the form, and uploadtoweb posts the
 * fields plus the current map centre. finished routes every reply by its type tag, and a confirmed
 * save opens Thankyou.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Adapter.SpinnerAdapter;
import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpGetRequest;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.MapFetch;
import com.apps.peachstudio.kachingmerchant.Connection.MapFin;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Item.AutoItem;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;
import com.apps.peachstudio.kachingmerchant.Views.WorkaroundMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp4 extends AppCompatActivity implements MapFin, ConnectionFinished,OnMapReadyCallback,GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,GoogleMap.OnMarkerDragListener{
    EditText street,pincode,fragment;
    /**
     * Backing lists for the spinners. Each one keeps a placeholder item with id "-1", which the
     * submit check treats as no choice.
     */
    ArrayList<AutoItem> arcity,arstate;
    ProgressBar progressBar;
    Button submit;
    SpinnerAdapter cityadapter,stateadapter;
    /**
     * Filled from the camera target at upload time, not from a marker.
     */
    Double lat,lon;
    GoogleMap myMap;
    Spinner state,city;
    boolean markerClicked;
    TextView citylabel,statelabel;
    ProgressDialog progressDialog;
    /**
     * Armed by the first onItemSelected after each list load. While false, a selection callback
     * only sets it and is not counted as a user choice.
     */
    Boolean cityselection=false;
    Boolean stateselection=false;
    /**
     * Last selected spinner positions, used as indexes into arcity and arstate at submit and
     * upload.
     */
    int cpos,spos;
    ScrollView mScrollView;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Up navigation returns to First_Activity. CLEAR_TOP removes the activities above
                // an existing instance instead of stacking a new one.
                Intent i =new Intent(this,First_Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
        }return super.onOptionsItemSelected(item);
    }

    private static final String[] LOCATION_PERMS= {
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * Only fine location is checked here, so a permission result counts as granted only if it
     * includes fine location.
     */
    private boolean canAccessLocation() {
        return(hasPermission("android.permission.ACCESS_FINE_LOCATION"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String perm) {
        // checkSelfPermission exists from API 23. This is reached only from
        // onRequestPermissionsResult, which follows requestPermissions on API 23 or later.
        return(PackageManager.PERMISSION_GRANTED==checkSelfPermission(perm));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 123 is the request code passed in onCreate. If fine location is still denied, setup is
        // not run, so the state and city lists keep only their placeholders.
        if (requestCode==123) {
            if (canAccessLocation()) {
                setup();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup4);
        submit = (Button) findViewById(R.id.button7);
        progressBar = (ProgressBar)findViewById(R.id.pp);
        progressBar.setVisibility(View.GONE);
        arcity = new ArrayList<>();
        arstate = new ArrayList<>();
        // Placeholders let the spinners show a prompt before the server lists arrive.
        arstate.add(new AutoItem("-1","State"));
        arcity.add(new AutoItem("-1","City"));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure, so one error shows per tap.
                // For example, a 5-digit pin is reported only once the street is filled.
                if(street.getText().toString().trim().length()==0) {
                    street.setError("Required Field");
                    street.requestFocus();
                }
                else if(pincode.getText().toString().trim().length()!=6)
                {
                    // The trimmed length must be exactly 6; for example "560 01" trims to 6
                    // characters and passes.
                    pincode.setError("Pin Code must contain 6 digits");
                    pincode.requestFocus();
                }
                else if(!cityselection || arcity.get(cpos).getId().equals("-1"))
                {
                    // A position counts only after a real selection callback and only when it does
                    // not point at the "-1" placeholder.
                    Toast.makeText(getApplicationContext(),"Please select city",Toast.LENGTH_LONG).show();
                }
                else if(!stateselection || arstate.get(spos).getId().equals("-1"))
                {
                    Toast.makeText(getApplicationContext(),"Please select state",Toast.LENGTH_LONG).show();
                }
                else if(Connect.isinternet(getApplicationContext()))
                    uploadtoweb();
                else
                    Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();


            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Store Location");
        street = (EditText) findViewById(R.id.street);
        citylabel=(TextView)findViewById(R.id.textView23);
        citylabel.setText("");
        citylabel.setVisibility(View.GONE);
        statelabel=(TextView)findViewById(R.id.textView27);
        statelabel.setText("");
        statelabel.setVisibility(View.GONE);
        state = (Spinner)findViewById(R.id.state);
        city = (Spinner)findViewById(R.id.city);
        cityadapter = new SpinnerAdapter(getApplicationContext(),arcity);
        stateadapter = new SpinnerAdapter(getApplicationContext(),arstate);
        state.setAdapter(stateadapter);
        city.setAdapter(cityadapter);
        city.setSelection(0);
        state.setSelection(0);
        // The city spinner stays unclickable until the city list loads, when finished makes it
        // clickable.
        city.setClickable(false);
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored even for the automatic first callback, so spos always
                // matches the spinner.
                spos=position;
                // the first selection after the list is (re)loaded is not made by the user
                if(stateselection) {
                    statelabel.setText("State");
                    statelabel.setVisibility(View.VISIBLE);
                    MapFetch mapFetch = new MapFetch(SignUp4.this);
                    if (Connect.isinternet(getApplicationContext())) {
                        progressBar.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "Please drag the map to your location", Toast.LENGTH_LONG).show();
                        // The query is street, city title, state title and pin joined by single
                        // spaces. The state title is taken from position, so it is the state just
                        // picked.
                        mapFetch.execute(street.getText().toString() + " " + arcity.get(cpos).getTitle() + " " + arstate.get(position).getTitle() + " " + pincode.getText());
                    } else
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
                // Set after the check, so the callback that follows a list reload only arms the
                // flag and starts no lookup.
                stateselection=true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cpos=position;
                // A city pick only shows the label and starts no lookup. Only a state pick
                // geocodes, so the city in the query is whatever was chosen before the state.
                if(cityselection) {
                    citylabel.setVisibility(View.VISIBLE);
                    citylabel.setText("City");
                }
                cityselection=true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        pincode = (EditText) findViewById(R.id.pincode);
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync delivers the map to onMapReady, which is empty. The map used everywhere else
        // is the one taken directly below.
        mapFragment.getMapAsync(this);

        mScrollView = (ScrollView) findViewById(R.id.sv_container);

        // keep the surrounding scroll view from stealing touches meant for the map
        ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });
        myMap = mapFragment.getMap();
        myMap.setOnMapClickListener(this);
        // Permission is requested only on API 23 or later and only when both fine and coarse
        // location are denied; otherwise setup runs at once.
        if (Build.VERSION.SDK_INT>=23 && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED&&checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(LOCATION_PERMS, 123);
        } else {
            setup();
        }

    }

    void setup() {
            try {
                // The Maps API throws a SecurityException here without location permission.
                // Catching it lets the listeners and list loading still run.
                myMap.setMyLocationEnabled(true);

            }catch (Exception e){

            }
            myMap.setOnMapLongClickListener(this);
            myMap.setOnMarkerDragListener(this);
            markerClicked = false;
                // loadstate and loadcity are sent together, and their replies may arrive in either
                // order.
                if (Connect.isinternet(getApplicationContext())) {
                    loadstate();
                    loadcity();
                }else
            Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
    }





    void loadcountry()
    {
        ArrayList<ConnectionItem> ar =  new ArrayList<>();
        HttpGetRequest httpGetRequest = new HttpGetRequest(this,ar,"country");
        httpGetRequest.execute("http://203.0.113.10/api/Countries");
    }
    void loadstate()
    {
        // This dialog is not closed by the state reply. It is dismissed by the "city" branch of
        // finished, or by the no-data branch.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        ArrayList<ConnectionItem> ar =  new ArrayList<>();
        HttpGetRequest httpGetRequest = new HttpGetRequest(this,ar,"state");
        httpGetRequest.execute("http://203.0.113.10/api/states");
    }
    void loadcity()
    {
        ArrayList<ConnectionItem> ar =  new ArrayList<>();
        // No dialog of its own; it relies on the one opened in loadstate.
        HttpGetRequest httpGetRequest = new HttpGetRequest(this,ar,"city");
        httpGetRequest.execute("http://203.0.113.10/api/cities");
    }
    void uploadtoweb() {

        // The saved coordinates are the map centre, so they are wherever the user panned to, or
        // where addressfetchcomplete moved the camera.
        LatLng l = myMap.getCameraPosition().target;
        lat=l.latitude;
        lon=l.longitude;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        String url = "http://203.0.113.10/api/merchant/v1/add/store/address";
        ArrayList<ConnectionItem> ar =  new ArrayList<>();
        // Every field is sent as a "string" ConnectionItem. The token and store id come from Data,
        // and country_id is always "1".
        ar.add(new ConnectionItem("api_key",Data.getToken(getApplicationContext()),"string"));
        ar.add(new ConnectionItem("store_id",Data.getId(getApplicationContext()),"string"));
        ar.add(new ConnectionItem("street",street.getText().toString(),"string"));
        ar.add(new ConnectionItem("city_id",arcity.get(cpos).getId(),"string"));
        ar.add(new ConnectionItem("state_id",arstate.get(spos).getId(),"string"));
        ar.add(new ConnectionItem("country_id","1","string"));
        ar.add(new ConnectionItem("pincode",pincode.getText().toString(),"string"));
        // The Double becomes text by concatenation, so 12.5 is sent as "12.5".
        ar.add(new ConnectionItem("latitude",lat+"","string"));
        ar.add(new ConnectionItem("longitude",lon+"","string"));
        HttpPostRequest httpPostRequest = new HttpPostRequest(this,ar,"address");
        httpPostRequest.execute(url);

    }


    @Override
    public void finished(Resp r)
    {
        // Non-null data means a reply body arrived. Each branch below then matches one request
        // type tag.
        if(r.getData() != null){
            Log.d("sss",r.getData());
            if(r.getType().equals("address"))
            {
                progressDialog.dismiss();
                // Both 200 and 201 count as success, but navigation happens only when
                // response_code equals "RES_SAC". Any other body leaves the screen as it is and
                // shows no message.
                if(r.getResponse()==200||r.getResponse()==201)
                {
                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                        if(jsonObject.optString("response_code").equals("RES_SAC"))
                        {
                            // The address step is recorded as done before leaving, and finish
                            // keeps this screen off the back stack.
                            Data.storeAdd(getApplicationContext(),"done");
                            Intent intent=new Intent(this,Thankyou.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                        if (jsonObject.has("messages")) {

                            // Quotes and brackets are stripped from the server's message, so
                            // ["Invalid pincode"] is shown as Invalid pincode.
                            Toast.makeText(getApplicationContext(), jsonObject.optString("messages").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();

                        }
                        if (jsonObject.has("message")) {

                            Toast.makeText(getApplicationContext(), jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            if(r.getType().equals("city"))
            {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(r.getData());
                    if (jsonObject.optString("response_code").equals("RES_CTY")&&jsonObject.optString("messages").equals("Cities"))
                    {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Old entries, including the placeholder, are cleared before refilling, so
                        // the placeholder appears exactly once, at the end.
                        arcity.clear();
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            arcity.add(new AutoItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title")));
                        }
                        // The flag is reset so the selection made below only re-arms it.
                        cityselection=false;
                        arcity.add(new AutoItem("-1","City"));
                        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this,arcity);
                        city.setAdapter(spinnerAdapter);
                       // Selects the trailing placeholder. For example, two cities give [c1, c2,
                       // City] and index 2.
                       city.setSelection(arcity.size()-1);

                        city.setClickable(true);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(r.getType().equals("state"))
            {
                try {
                    JSONObject jsonObject = new JSONObject(r.getData());
                    // The list is replaced only when the body has both the expected code and the
                    // expected message text; otherwise the old list stays.
                    if (jsonObject.optString("response_code").equals("RES_STS")&&jsonObject.optString("messages").equals("States"))
                    {
                        arstate.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            arstate.add(new AutoItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title")));

                        }
                        stateselection=false;
                        arstate.add(new AutoItem("-1","State"));
                        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getApplicationContext(),arstate);

                        spinnerAdapter.setNotifyOnChange(true);
                        state.setAdapter(spinnerAdapter);
                        // As with cities, the placeholder goes last and is selected, and the reset
                        // flag keeps this from starting a lookup.
                        state.setSelection(arstate.size()-1);

                        state.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        else
        {
            // Reached when no body came back, whatever the request type.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Error in Connection",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.d("sss","Map CLicked");
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first. First_Activity is then started with the same flags
        // as Up navigation.
        super.onBackPressed();
        Intent i =new Intent(this,First_Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void addressfetchcomplete(Double lat,Double lon)
    {
        progressBar.setVisibility(View.GONE);
        // Hides the bar shown when the state lookup started. Zoom 15 centres closely on the
        // geocoded point, which becomes the upload position unless the user pans.
        myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));

    }
}
