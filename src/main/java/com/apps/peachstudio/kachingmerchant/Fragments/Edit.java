/*
 * Lets a merchant view and edit their store's details. When the view is created, reload() posts
 * the API token to fetch the current store, and finished(Resp) fills the form, the state and city
 * spinners (from lists cached through Store), the tag selection and the map camera from that
 * reply. On submit, the fields are checked and uploadtoweb() posts a multipart edit that uses the
 * map's centre as the store's coordinates. Every network reply comes back through finished(Resp),
 * which branches on the type string given to each request: "store", "edit", "tag", "state" or
 * "city". The spinner flags (stateselection, cityselection, anotherselection) keep programmatic
 * spinner selections from triggering user-only work such as geocoding.
 */
package com.apps.peachstudio.kachingmerchant.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Adapter.SpinnerAdapter;
import com.apps.peachstudio.kachingmerchant.Adapter.TagAdapter;
import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionPostMulti;
import com.apps.peachstudio.kachingmerchant.Connection.HttpGetRequest;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.MapFetch;
import com.apps.peachstudio.kachingmerchant.Connection.MapFin;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Db.Store;
import com.apps.peachstudio.kachingmerchant.Db.User;
import com.apps.peachstudio.kachingmerchant.Event.MoveToDeals;
import com.apps.peachstudio.kachingmerchant.Item.AutoItem;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.Item.TagItem;
import com.apps.peachstudio.kachingmerchant.Photo;
import com.apps.peachstudio.kachingmerchant.R;
import com.apps.peachstudio.kachingmerchant.Views.WorkaroundMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit extends Fragment implements MapFin,ConnectionFinished,OnMapReadyCallback {
    AutoCompleteTextView name,descr,cost;
    EditText street,pincode;
    private AutoCompleteTextView landline;
    /**
     * Gates geocoding in the state listener. finished() clears it just before its own
     * setSelection, so the callback that selection produces shows the label without a lookup. That
     * callback then sets it back to true, so only later picks by the user geocode.
     */
    boolean anotherselection=false;
    Spinner state,city;
    Button submit;
    GoogleMap myMap;
    String city_id,state_id;
    /**
     * Filled from the map camera's target at upload time, not from the loaded store address.
     */
    Double lat,lon;
    TextView category,statelabel,citylabel,labecat;
    ImageView imageView;
    Bitmap bitmap;
    LinearLayout linphoto;
    /**
     * After a successful pick this points to the re-encoded cache file, not the gallery original.
     * It is sent as "logo" only while linphoto's tag is "true".
     */
    String mCurrentPhotoPath;
    private View view;
    /**
     * Both start false, so the first onItemSelected callback (from setSelection(0) in
     * onViewCreated) only flips the flag. Only later callbacks show the "State"/"City" labels.
     */
    Boolean cityselection=false,stateselection=false;
    /**
     * Each list always ends with a placeholder item whose id is "-1" ("City"/"State"), appended
     * after the loaded entries. Before any data arrives, the placeholder is the only entry.
     */
    ArrayList<AutoItem> arcity,arstate;
    SpinnerAdapter cityadapter,stateadapter;
    /**
     * Last selected spinner indexes. uploadtoweb() uses them to pick the city_id/state_id it
     * sends, and the state listener uses cpos to build the geocoding query.
     */
    int spos,cpos;
    TagAdapter tagAdapter;
    /**
     * Comma-joined ids of the selected tags, for example "3,7", sent as "tags". It is rebuilt from
     * artag whenever the category dialog is confirmed or a tag list is processed in finished().
     */
    StringBuilder catid;
    /**
     * Shared with the TagAdapter built in finished(). It is cleared and refilled in place rather
     * than replaced, and its getSelected() flags are read back when the category dialog is
     * confirmed.
     */
    ArrayList<TagItem> artag;
    /**
     * Requested with request code 123 in onViewCreated, the same code that
     * onRequestPermissionsResult matches.
     */
    private static final String[] LOCATION_PERMS={
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * artag and catid are created once per fragment instance here. onViewCreated recreates only
     * the city and state lists, so the tag state outlives a rebuilt view.
     */
    public Edit() {
        artag=new ArrayList<>();
        catid=new StringBuilder();
    }
    ProgressBar progressBar;
    ScrollView mScrollView;
    ProgressDialog progressDialog;
    /**
     * Ids of the tags already on the store, taken from the "store" reply. A tag whose id appears
     * here is marked selected when the full tag list is turned into TagItems.
     */
    String[]arselect;
    /**
     * Request code for the gallery pick. Both the first pick and "retake" use it, so both land in
     * the same branch of onActivityResult.
     */
    final static int REQUEST_IMAGE_CAPTURE = 1897;
    /**
     * Acts only on REQUEST_IMAGE_CAPTURE with RESULT_OK, so a cancelled pick leaves the previous
     * photo, path and tag untouched. The returned content Uri is resolved to a file path through
     * the MediaStore DATA column, decoded, passed through Photo.scaleDown with 1020, written as
     * JPEG at quality 80 to the cache, and decoded again for the preview.
     */
    @Nullable
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_IMAGE_CAPTURE: {
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        // The picker's result Uri is queried for its DATA column to get a file
                        // path, because Photo.getBitmapSafely takes a path rather than a Uri.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        mCurrentPhotoPath = cursor.getString(columnIndex);
                        cursor.close();
                        // A null bitmap shows the retry toast and leaves the tag and the upload
                        // path as they were before this pick.
                        bitmap = Photo.getBitmapSafely(mCurrentPhotoPath, 1);
                        if (bitmap != null) {

                            bitmap = Photo.scaleDown(bitmap, 1020, true);
                            // the scaled-down JPEG goes to a file of the app's own; the picked one stays as it is
                            File file = new File(getActivity().getCacheDir(), "logo.jpg");
                            OutputStream fOut = new FileOutputStream(file);
                            // Setting the tag to "true" switches linphoto's click from opening the
                            // picker to showing the keep/retake dialog, and makes uploadtoweb()
                            // attach the logo.
                            linphoto.setTag("true");
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                            fOut.flush();
                            fOut.close();
                            // The path is switched to the cache file, so the upload and the later
                            // preview both use the re-encoded JPEG.
                            mCurrentPhotoPath = file.getAbsolutePath();
                            // Decodes the file just written, so the on-screen image matches the
                            // bytes that will be uploaded.
                            bitmap = Photo.getBitmapSafely(mCurrentPhotoPath, 1);
                            imageView.setImageBitmap(bitmap);
                        } else
                            Toast.makeText(getActivity(), "Error in loading image\nPlease try again.", Toast.LENGTH_LONG).show();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
            }

        }
    }
    /**
     * Used only from onRequestPermissionsResult, which can run only after the API 23+ permission
     * request in onViewCreated.
     */
    private boolean canAccessLocation() {
        return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }
    /**
     * Activity.checkSelfPermission exists from API 23 (M). Every shown call path reaches it only
     * on M or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String perm) {
        return(PackageManager.PERMISSION_GRANTED==getActivity().checkSelfPermission(perm));
    }

    /**
     * Matches only request code 123, the code onViewCreated passes to requestPermissions together
     * with LOCATION_PERMS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 123:
                if (canAccessLocation()) {

                }
                break;
        }
    }

    /**
     * Keeps the inflated view in a field. Before inflating again, the cached view is detached from
     * any old parent. If inflation throws InflateException, the stack trace is printed and
     * whatever view is cached from an earlier call is returned.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            Log.d("sss","View created");
            view = inflater.inflate(
                    R.layout.editstore, container, false);
        } catch (InflateException e) {
        /* map is already there, just return view as it is */
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Looks up a fragment under R.id.map1 in the activity's framework FragmentManager and removes
     * it if one is found. That fragment manager is a different one from the child FragmentManager
     * that onViewCreated uses to find the map.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("sss","destroy");
        android.app.Fragment fragment = getActivity().getFragmentManager().findFragmentById(R.id.map1);
        if (fragment != null) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * Posts only the API token. The reply arrives in finished() with type "tag", and its branch
     * checks for HTTP 200 before parsing.
     */
    void loadtag() {
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        ar.add(new ConnectionItem("api_key", Data.getToken(getActivity()), "string"));
        HttpPostRequest request = new HttpPostRequest(this, ar, "tag");
        request.execute("http://203.0.113.10/api/merchant/v1/tags");
    }

    /**
     * Order matters here. Every view, adapter and listener is bound before reload() is called,
     * because the "store" reply handled in finished() writes into those views, spinners and lists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("sss", "View created on");
        // Fresh lists on every view creation, each seeded below with its "-1" placeholder so the
        // spinners have one entry before any data arrives.
        arcity=new ArrayList<>();
        arstate=new ArrayList<>();

        submit = (Button) view.findViewById(R.id.button);
        progressBar = (ProgressBar) view.findViewById(R.id.pp);
        // Checks fields in a fixed order and stops at the first failure, setting an error on that
        // field and focusing it. The pin code must be exactly 6 characters after trimming; for
        // example, " 56001 " trims to 5 characters and is rejected. Only when every check passes
        // is uploadtoweb() called.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(name.getText().toString().trim().length()==0){
                    name.setError("Required Field");
                    name.requestFocus();
                }else if(descr.getText().toString().trim().length()==0){
                    descr.setError("Required Field");
                    descr.requestFocus();
                }else if(cost.getText().toString().trim().length()==0){
                    cost.setError("Required Field");
                    cost.requestFocus();
                }else if(street.getText().toString().trim().length()==0){
                    street.setError("Required Field");
                    street.requestFocus();
                }else if(pincode.getText().toString().trim().length()!=6){
                    pincode.setError("Pin Code must contain 6 digits");
                    pincode.requestFocus();
                }else if(landline.getText().toString().trim().length()==0){
                    landline.setError("Required Field");
                    landline.requestFocus();
                }else{
                    uploadtoweb();
                }
            }
        });

        arstate.add(new AutoItem("-1", "State"));

        arcity.add(new AutoItem("-1", "City"));
        name = (AutoCompleteTextView) view.findViewById(R.id.name);
        descr = (AutoCompleteTextView) view.findViewById(R.id.desc);
        linphoto = (LinearLayout) view.findViewById(R.id.linphoto);
        imageView = (ImageView) view.findViewById(R.id.imageView25);
        landline= (AutoCompleteTextView) view.findViewById(R.id.landline);
        street = (EditText) view.findViewById(R.id.street);
        citylabel = (TextView) view.findViewById(R.id.textView23);
        pincode = (EditText) view.findViewById(R.id.pincode);
        citylabel.setText("");
        citylabel.setVisibility(View.GONE);
        statelabel = (TextView) view.findViewById(R.id.textView27);
        statelabel.setText("");
        statelabel.setVisibility(View.GONE);
        state = (Spinner) view.findViewById(R.id.state);
        city = (Spinner) view.findViewById(R.id.city);
        // These first adapters wrap the placeholder-only lists. finished() later swaps in new
        // SpinnerAdapter instances over the refilled lists.
        cityadapter = new SpinnerAdapter(getActivity(), arcity);
        stateadapter = new SpinnerAdapter(getActivity(), arstate);
        state.setAdapter(stateadapter);
        city.setAdapter(cityadapter);
        // These programmatic selections produce the first onItemSelected callbacks, which only set
        // cityselection and stateselection to true.
        city.setSelection(0);
        state.setSelection(0);

        // The string tag doubles as state: "false" means no new photo has been picked in this
        // view, and "true" is set only in onActivityResult after a successful re-encode.
        linphoto.setTag("false");
        labecat = (TextView) view.findViewById(R.id.textView36);
        // With no photo picked, a click opens the gallery picker. Otherwise it shows a dialog
        // previewing mCurrentPhotoPath: "keep" just closes it, and "retake" closes it and opens
        // the picker again with the same request code.
        linphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linphoto.getTag().equals("false")) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
                } else {

                    final Dialog d = new Dialog(getActivity());
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.rephoto);
                    ImageView photoshow = (ImageView) d.findViewById(R.id.imageView23);
                    Button retake = (Button) d.findViewById(R.id.button22);
                    Button keep = (Button) d.findViewById(R.id.button23);
                    keep.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    });
                    retake.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
                        }
                    });
                    // The preview decodes mCurrentPhotoPath again rather than reusing the
                    // fragment's bitmap field. This local bitmap shadows that field.
                    Bitmap bitmap = Photo.getBitmapSafely(mCurrentPhotoPath, 1);
                    bitmap = Photo.scaleDown(bitmap, 1020, true);


                    photoshow.setImageBitmap(bitmap);
                    d.show();

                }
            }
        });
        cost = (AutoCompleteTextView) view.findViewById(R.id.cost);
        labecat.setVisibility(View.GONE);
        // Records spos on every callback. The first callback only sets stateselection. Later ones
        // show the label, and when anotherselection is true they geocode the address text through
        // MapFetch, which reports back in addressfetchcomplete.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spos = i;
                if (stateselection) {
                    statelabel.setText("State");
                    statelabel.setVisibility(View.VISIBLE);
                    if (anotherselection) {

                        MapFetch mapfetch = new MapFetch(Edit.this);
                        if (Connect.isinternet(getActivity())) {
                            progressBar.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "Please drag the map to your location", Toast.LENGTH_LONG).show();
                            // The query joins street, the title of the currently selected city
                            // (cpos), the newly selected state's title and the pin code, separated
                            // by spaces, for example "street city state 123456".
                            mapfetch.execute(street.getText().toString() + " " + arcity.get(cpos).getTitle() + " " + arstate.get(i).getTitle() + " " + pincode.getText());
                        } else
                            Toast.makeText(getActivity(), "No internet Connection", Toast.LENGTH_LONG).show();
                    }
                    anotherselection = true;
                }
                stateselection = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Records cpos and, after the first callback, shows the "City" label. Unlike a state
        // change, a city change never triggers geocoding.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cpos = i;
                if (cityselection) {
                    citylabel.setVisibility(View.VISIBLE);
                    citylabel.setText("City");

                }
                cityselection = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        category = (TextView) view.findViewById(R.id.spinner);
        // Opens a full-width dialog listing tagAdapter. Until a tag list has been processed in
        // finished(), tagAdapter is null and the list shows nothing.
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog=new Dialog(getActivity());
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.catdialog);
                dialog.setCanceledOnTouchOutside(false);
                // The width is set on a copy of the window's current attributes and applied after
                // show(), so only the width changes.
                WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width= WindowManager.LayoutParams.MATCH_PARENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
                ListView list=(ListView) dialog.findViewById(R.id.listView);
                list.setAdapter(tagAdapter);
                Button catsubmit= (Button) dialog.findViewById(R.id.button6);
                // Rebuilds the label and catid from artag's getSelected() flags. For example, with
                // tags A (id 3) and B (id 7) selected, the label "A, B, " loses its last comma to
                // become "A, B " and catid "3,7," becomes "3,7". With nothing selected, a toast is
                // shown and the dialog stays open.
                catsubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        labecat.setVisibility(View.VISIBLE);
                        StringBuilder stringBuilder=new StringBuilder();
                        Boolean check=false;
                        catid.setLength(0);
                        for (int i=0;i<artag.size();i++){
                            if (artag.get(i).getSelected()){
                                check=true;
                                stringBuilder.append(artag.get(i).getTitle()+", ");
                                catid.append(artag.get(i).getId()+",");
                            }
                        }
                        if (check){
                            dialog.dismiss();
                            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
                            catid.deleteCharAt(catid.lastIndexOf(","));
                            category.setText(stringBuilder.toString());

                        }else{
                            Toast.makeText(getActivity(),"Please select atleast one category",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Starts the "store" fetch. Its reply fills the form, spinners, tags and map.
        reload();
        FragmentManager fm= getChildFragmentManager();
        // The map fragment is looked up through the child FragmentManager. getMapAsync is given
        // this fragment, but the GoogleMap used by the rest of the code is taken directly from
        // getMap() below.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) fm.findFragmentById(R.id.map1);
        mapFragment.getMapAsync(this);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView2);

        // keep the scroll view from stealing touch events while the map is dragged
        ((WorkaroundMapFragment) fm.findFragmentById(R.id.map1)).setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        myMap = mapFragment.getMap();
        // Request code 123, which onRequestPermissionsResult matches.
        int ACCESS_FINE_LOCATION = 123;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for the permission only when neither fine nor coarse location is granted.
            // Having either one goes straight to enabling the my-location layer, and any exception
            // from that call is swallowed.
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION )!= PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(LOCATION_PERMS, ACCESS_FINE_LOCATION);
            }else{
                try{
                    myMap.setMyLocationEnabled(true);
                }catch (Exception e){
                }
            }
        }else{
            try{
                myMap.setMyLocationEnabled(true);
            }catch (Exception e){
            }
        }
    }
    /**
     * Collects the form values as multipart fields and sends them with type "edit", so the reply
     * is handled by the "edit" branch of finished(). The logo file is attached only when a new
     * photo was picked in this view. The progress dialog is created only when a connection is
     * available, and the "edit" branch dismisses it.
     */
    void uploadtoweb(){
        ArrayList<ConnectionItem> ar=new ArrayList<>();
        ar.add(new ConnectionItem("api_key", Data.getToken(getActivity()), "string"));
        ar.add(new ConnectionItem("store_id", Data.getId(getActivity()), "string"));
        ar.add(new ConnectionItem("store_name", name.getText().toString(), "string"));
        ar.add(new ConnectionItem("tags", catid.toString(), "string"));
        ar.add(new ConnectionItem("cost_two", cost.getText().toString(), "string"));
        ar.add(new ConnectionItem("description", descr.getText().toString(), "string"));
        if (linphoto.getTag().equals("true")) {
            ar.add(new ConnectionItem("logo", mCurrentPhotoPath, "photo"));
        }
        ar.add(new ConnectionItem("street", street.getText().toString(), "string"));
        ar.add(new ConnectionItem("pincode", pincode.getText().toString(), "string"));
        ar.add(new ConnectionItem("landline", landline.getText().toString(), "string"));
        // The store's coordinates are the map's current centre. That is why the state listener
        // asks the user to drag the map to their location.
        LatLng l=myMap.getCameraPosition().target;
        lat=l.latitude;
        lon=l.longitude;
        ar.add(new ConnectionItem("latitude", ""+lat, "string"));
        ar.add(new ConnectionItem("longitude", ""+lon, "string"));
        // If a spinner is still on its placeholder, the id sent is "-1".
        ar.add(new ConnectionItem("city_id", arcity.get(cpos).getId(), "string"));
        ar.add(new ConnectionItem("state_id", arstate.get(spos).getId(), "string"));
        ar.add(new ConnectionItem("country_id", "1", "string"));
        ar.add(new ConnectionItem("status", "1", "string"));
        ConnectionPostMulti connectionPostMulti=new ConnectionPostMulti(this,ar,"edit");
        if (Connect.isinternet(getActivity())){
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            connectionPostMulti.execute("http://203.0.113.10/api/merchant/v1/edit/store");
        }
        else
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();

    }

    /**
     * Posts only the API token, with reply type "store". The progress dialog is shown right after
     * the request starts and is dismissed in the "store" or error branch of finished().
     */
    void reload(){
        ArrayList<ConnectionItem> ar=new ArrayList<>();
        ar.add(new ConnectionItem("api_key", Data.getToken(getActivity()), "string"));
        HttpPostRequest httpPostRequest=new HttpPostRequest(this,ar,"store");
        if (Connect.isinternet(getActivity())){
            httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/store/details");
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");
            progressDialog.show();
        }
        else
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();
    }
    /**
     * GET with no parameters. The "state" branch of finished() rebuilds the state spinner from the
     * reply, preselecting state_id.
     */
    void loadstate(){
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        HttpGetRequest request = new HttpGetRequest(this, ar, "state");
        request.execute("http://203.0.113.10/api/states");
    }
    /**
     * GET with no parameters. The "city" branch of finished() rebuilds the city spinner from the
     * reply, preselecting city_id.
     */
    void loadcity(){
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        HttpGetRequest request = new HttpGetRequest(this, ar, "city");
        request.execute("http://203.0.113.10/api/cities");
    }
    /**
     * Returns early when the fragment is no longer attached, so no view or context is touched.
     * Non-null data is routed by r.getType() to one of the independent branches below. Null data
     * dismisses the progress dialog and shows a connection error.
     */
    @Override
    public void finished(Resp r) {
        if (getActivity() == null)
            return;
        if(r.getData()!=null)
        {
            JSONObject obj,obj1,obj2;
            // On "RES_SU", the returned store id is saved through Data.storeId, the local User
            // record is replaced (deleted, then added) with the form values, the tag ids and the
            // logo URL, and MoveToDeals is posted on the EventBus. Any other code shows the server
            // message.
            if(r.getType().equals("edit")){
                progressDialog.dismiss();
                InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(descr.getWindowToken(), 0);
                Log.d("sss",r.getData());
                try {
                    obj = new JSONObject(r.getData());
                    if (obj.optString("response_code").equals("RES_SU")) {
                        Toast.makeText(getActivity(), "Store Details Updated", Toast.LENGTH_LONG).show();
                        obj=obj.optJSONObject("data").optJSONObject("store");
                        Data.storeId(getActivity(),obj.optString("id"));
                        ContentValues contentValues=new ContentValues();
                        contentValues.put("name",name.getText().toString());
                        contentValues.put("descr",descr.getText().toString());
                        contentValues.put("cost2",cost.getText().toString());
                        contentValues.put("image", "http://203.0.113.10/assets/img/stores/"+obj.optString("logoUrl"));
                        contentValues.put("cats",catid.toString());
                        User.delUser(getActivity());
                        User.addUser(contentValues,getActivity());

                        EventBus.getDefault().post(new MoveToDeals());
                    } else {
                        // Strips double quotes and square brackets from the message, so ["Invalid
                        // pincode"] becomes Invalid pincode.
                        Toast.makeText(getActivity(), obj.optString("message").replaceAll("\"","").replaceAll("\\[","").replaceAll("]",""), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            // Fills the form from the store reply. Because getJSONObject is used for "data" and
            // "store", a missing object throws and skips the whole branch. The spinners and tags
            // are built from lists cached through Store, not from this reply.
            if(r.getType().equals("store")){

                progressDialog.dismiss();
                Log.d("sss",r.getData());
                try {
                    obj = new JSONObject(r.getData());
                    obj1=obj.getJSONObject("data");
                    obj=obj1.getJSONObject("store");
                    name.setText(obj.optString("store_name"));
                    descr.setText(obj.optString("description"));
                    cost.setText(obj.optString("cost_two"));
                    landline.setText(obj.optString("landline"));
                    JSONArray jsonArray=obj.optJSONArray("tags");
                    // The ids collected here are later compared with each tag in the full list to
                    // decide which TagItems start selected.
                    arselect=new String[jsonArray.length()];
                    for (int i=0;i<jsonArray.length();i++){
                        arselect[i]=jsonArray.getJSONObject(i).optString("id");
                    }
                    obj2=obj.optJSONObject("address");
                    street.setText(obj2.optString("street"));
                    pincode.setText(obj2.optString("pincode"));
                    city_id=obj2.optString("city_id");
                    state_id=obj2.optString("state_id");
                    try {
                        // pos is taken as arcity.size() just before the matching item is added,
                        // which is that item's index. For example, with ids 5, 9 and 12 and
                        // city_id "9", pos is 1 and the list becomes [5, 9, 12, -1]. With no
                        // match, pos stays 0, the first real city.
                        if(Store.getCity(getActivity())!=null) {
                            jsonArray = new JSONArray(Store.getCity(getActivity()));
                            arcity.clear();
                            int pos = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getJSONObject(i).optString("id").equals(city_id)) {
                                    pos = arcity.size();
                                }
                                arcity.add(new AutoItem(jsonArray.getJSONObject(i).optString("id"), jsonArray.getJSONObject(i).optString("title")));
                            }
                            // Set before setSelection, so the callback from that programmatic
                            // selection shows the "City" label.
                            cityselection=true;

                            arcity.add(new AutoItem("-1", "City"));
                            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), arcity);
                            city.setAdapter(spinnerAdapter);

                            city.setSelection(pos);
                            city.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    try {
                        if(Store.getState(getActivity())!=null) {
                            arstate.clear();
                            jsonArray = new JSONArray(Store.getState(getActivity()));
                            int pos = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getJSONObject(i).optString("id").equals(state_id)) {
                                    pos = arstate.size();
                                }
                                arstate.add(new AutoItem(jsonArray.getJSONObject(i).optString("id"), jsonArray.getJSONObject(i).optString("title")));
                            }
                            stateselection=true;
                            arstate.add(new AutoItem("-1", "State"));
                            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), arstate);
                            spinnerAdapter.setNotifyOnChange(true);
                            state.setAdapter(spinnerAdapter);
                            // Cleared just before the programmatic selection, so its callback
                            // shows the label without starting a MapFetch.
                            anotherselection=false;
                            state.setSelection(pos);
                            state.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // optDouble yields NaN when a coordinate is missing.
                    LatLng coordinate = new LatLng(obj2.optDouble("latitude"), obj2.optDouble("longitude"));
                    // Zoom 16 for the saved store location; addressfetchcomplete uses 15 for a
                    // geocoded address.
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16));
                    try {
                        if(Store.getTags(getActivity())!=null) {
                            // artag is cleared in place because any existing TagAdapter holds this
                            // same list. Notifying right after clearing keeps the adapter from
                            // showing stale rows while the list is refilled.
                            artag.clear();
                            if (tagAdapter != null)
                                tagAdapter.notifyDataSetChanged();
                            jsonArray = new JSONArray(Store.getTags(getActivity()));
                            // Each tag is matched against arselect with an inner loop that stops
                            // at the first hit, so every tag is added exactly once, either
                            // selected or not.
                            for (int i=0;i<jsonArray.length();i++){
                                Boolean addtagg=true;
                                for (int j=0;j<arselect.length;j++){
                                    if (arselect[j].equals(jsonArray.getJSONObject(i).optString("id"))){
                                        artag.add(new TagItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title"),true));
                                        addtagg=false;
                                        break;
                                    }
                                }
                                if (addtagg)
                                    artag.add(new TagItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title"),false));
                            }
                            // Same label and catid rebuild as the dialog's confirm, but when
                            // nothing is selected the label keeps its previous text and catid is
                            // left empty.
                            labecat.setVisibility(View.VISIBLE);
                            StringBuilder stringBuilder=new StringBuilder();
                            Boolean check=false;
                            catid.setLength(0);
                            for (int i=0;i<artag.size();i++){
                                if (artag.get(i).getSelected()){
                                    check=true;
                                    stringBuilder.append(artag.get(i).getTitle()+", ");
                                    catid.append(artag.get(i).getId()+",");
                                }
                            }
                            if (check){
                                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
                                catid.deleteCharAt(catid.lastIndexOf(","));
                                category.setText(stringBuilder.toString());

                            }

                            // A new adapter is built over the refilled artag, and the category
                            // dialog uses it the next time it opens.
                            tagAdapter=new TagAdapter(getActivity(),artag);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    // The logo URL is built from a fixed image path plus the reply's "logoUrl";
                    // the "edit" branch builds it the same way.
                    Picasso.with(getActivity()).load("http://203.0.113.10/assets/img/stores/"+obj.optString("logoUrl")).into(imageView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Acts only on HTTP 200 with response_code "RES_TAGS" and messages "Tags". It marks
            // selections against arselect exactly as the "store" branch does, using the tag list
            // from the reply instead of the cached one.
            if(r.getType().equals("tag")){
                progressDialog.dismiss();
                if (r.getResponse()==200){
                    try {
                        obj=new JSONObject(r.getData());
                        if (obj.optString("response_code").equals("RES_TAGS") && obj.optString("messages").equals("Tags")){
                            artag.clear();
                            if (tagAdapter!=null)
                                tagAdapter.notifyDataSetChanged();
                            JSONArray jsonArray=obj.optJSONArray("data");
                            for (int i=0;i<jsonArray.length();i++){
                                Boolean addtagg=true;
                                for (int j=0;j<arselect.length;j++){
                                    if (arselect[j].equals(jsonArray.getJSONObject(i).optString("id"))){
                                        artag.add(new TagItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title"),true));
                                        addtagg=false;
                                        break;
                                    }
                                }
                                if (addtagg)
                                    artag.add(new TagItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title"),false));
                            }
                            labecat.setVisibility(View.VISIBLE);
                            StringBuilder stringBuilder=new StringBuilder();
                            Boolean check=false;
                            catid.setLength(0);
                            for (int i=0;i<artag.size();i++){
                                if (artag.get(i).getSelected()){
                                    check=true;
                                    stringBuilder.append(artag.get(i).getTitle()+", ");
                                    catid.append(artag.get(i).getId()+",");
                                }
                            }
                            if (check){
                                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
                                catid.deleteCharAt(catid.lastIndexOf(","));
                                category.setText(stringBuilder.toString());

                            }

                            tagAdapter=new TagAdapter(getActivity(),artag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Same rebuild as the cached-city path in the "store" branch, but from a network
            // reply, and only when response_code is "RES_CTY" and messages is "Cities".
            if(r.getType().equals("city")){
                try {
                    obj = new JSONObject(r.getData());
                    if(obj.optString("response_code").equals("RES_CTY")&&obj.optString("messages").equals("Cities")){
                        JSONArray jsonArray=obj.optJSONArray("data");
                        arcity.clear();
                        int pos=0;
                        for (int i=0;i<jsonArray.length();i++ ){
                            if (jsonArray.getJSONObject(i).optString("id").equals(city_id)) {
                                pos = arcity.size();
                            }
                            arcity.add(new AutoItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title")));
                        }
                        cityselection=true;
                        arcity.add(new AutoItem("-1", "City"));
                        SpinnerAdapter spinnerAdapter=new SpinnerAdapter(getActivity(),arcity);
                        city.setAdapter(spinnerAdapter);

                        city.setSelection(pos);
                        city.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            // Same rebuild as the cached-state path, and only when response_code is "RES_STS" and
            // messages is "States". anotherselection is cleared before setSelection so the
            // preselection does not geocode.
            if(r.getType().equals("state")){
                try {
                    obj = new JSONObject(r.getData());
                    if(obj.optString("response_code").equals("RES_STS")&&obj.optString("messages").equals("States")){
                        arstate.clear();
                        JSONArray jsonArray=obj.optJSONArray("data");
                        int pos=0;
                        for (int i=0;i<jsonArray.length();i++ ){
                            if (jsonArray.getJSONObject(i).optString("id").equals(state_id)) {
                                pos = arstate.size();
                            }
                            arstate.add(new AutoItem(jsonArray.getJSONObject(i).optString("id"),jsonArray.getJSONObject(i).optString("title")));
                        }
                        stateselection=true;
                        arstate.add(new AutoItem("-1", "State"));
                        SpinnerAdapter spinnerAdapter=new SpinnerAdapter(getActivity(),arstate);
                        spinnerAdapter.setNotifyOnChange(true);
                        state.setAdapter(spinnerAdapter);
                        anotherselection=false;
                        state.setSelection(pos);
                        state.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
        else {
            // Shared by every request type: the progress dialog is dismissed and an error toast is
            // shown.
            progressDialog.dismiss();
            Toast.makeText(getActivity(),"Error in Connection",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called with the coordinates MapFetch geocoded from the address. It hides the
     * spinner-triggered progress bar and centres the map there at zoom 15. The user then drags the
     * map to refine the spot, since the camera centre is what gets uploaded.
     */
    @Override
    public void addressfetchcomplete(Double lat, Double lon) {
        progressBar.setVisibility(View.GONE);
        myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
    }


    /**
     * The GoogleMap is taken from getMap() in onViewCreated, so nothing here depends on this
     * callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
}
