/*
 * Collects store details after registration: name, description, category tags, landline and cost.
 * The details are passed on to SignUp3_Photo. On create it fetches the tag list with the stored
 * token, and finished() fills artag and builds tagAdapter. The category field opens a dialog that
 * lists tagAdapter. Confirming the dialog joins the selected titles into the field and the
 * selected ids into catid. next() checks the fields in order and stops at the first one that
 * fails.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Adapter.TagAdapter;
import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.Item.TagItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp3 extends AppCompatActivity implements ConnectionFinished{
    static final int REQUEST_IMAGE_CAPTURE = 1897;
    Bitmap bitmap;
    String mCurrentPhotoPath;

    TextView category, labecat;
    /**
     * Filled once from the tag reply, each entry starting unselected. The category dialog reads
     * each entry's selected flag.
     */
    ArrayList<TagItem> artag = new ArrayList<>();
    /**
     * Comma-joined ids of the confirmed tags, such as "3,7". It is rebuilt on every confirm and
     * sent as the "tags" extra.
     */
    StringBuilder catid = new StringBuilder();

    TagAdapter tagAdapter;
    Button submit;

    AutoCompleteTextView name, descr, landline,cost;


    ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the token stored by SignUp2 as api_key under the "tag" type. The reply comes back
     * asynchronously in finished().
     */
    void loadtag(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        ar.add(new ConnectionItem("api_key", Data.getToken(getApplicationContext()),"string"));
        HttpPostRequest request  = new HttpPostRequest(SignUp3.this, ar, "tag");
        request.execute("http://203.0.113.10/api/merchant/v1/tags");
    }
    /**
     * Each check sets an error and focus on the first failing field, then stops. Description needs
     * at least 10 characters after trimming. Landline length is counted untrimmed, so "555 123"
     * has 7 characters and passes.
     */
    void next()
    {
        if(name.getText().toString().trim().length()==0){
            name.setError("Required Field");
            name.requestFocus();
        }
        else if(descr.getText().toString().trim().length()<10)
        {
            descr.setError("Minimum 10 characters required");
            descr.requestFocus();
        }
        else if(category.getText().toString().trim().length()==0){
            category.setError("Please select category");
            category.requestFocus();
        }
        else if(landline.getText().toString().length()<7) {
            landline.setError("Minimum 7 digits required");
            landline.requestFocus();
        }
        else if(cost.getText().toString().trim().length()==0){
            cost.setError("Required Field");
            cost.requestFocus();
        }
        else{
            // This activity is not finished, so back from the photo step returns here with the
            // fields kept.
            Intent intent = new Intent(SignUp3.this, SignUp3_Photo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("name", name.getText().toString());
            intent.putExtra("descr", descr.getText().toString());
            intent.putExtra("tags",catid.toString());
            intent.putExtra("cost",cost.getText().toString());
            intent.putExtra("landline",landline.getText().toString());
            startActivity(intent);

        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup3);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Store Details");


        // The tag request starts before the views are looked up. Its reply only touches artag and
        // tagAdapter, not the views.
        if(Connect.isinternet(getApplicationContext())) {
            loadtag();
        }
        else
            Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
        name =(AutoCompleteTextView)findViewById(R.id.name);
        descr = (AutoCompleteTextView)findViewById(R.id.desc);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Next on the name field skips description and opens the category dialog through
                // performClick.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    category.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        descr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next on the description field runs the full validation, the same as the
                    // submit button.
                    next();
                    handled = true;
                }
                return handled;
            }
        });

        labecat = (TextView)findViewById(R.id.textView36);
        cost = (AutoCompleteTextView)findViewById(R.id.cost);
        landline = (AutoCompleteTextView)findViewById(R.id.landline);
        // The category label stays hidden until the first confirm in the dialog.
        labecat.setVisibility(View.GONE);
        submit = (Button)findViewById(R.id.button);
        category = (TextView)findViewById(R.id.spinner);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(SignUp3.this);
                // The window feature must be requested before setContentView, or the title bar
                // cannot be removed.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                category.setError(null);
                dialog.setContentView(R.layout.catdialog);
                dialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // Copies the window's current attributes and widens them to full width. The
                // attributes are applied after show().
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
               ListView list = (ListView)dialog.findViewById(R.id.listView);
                // If the tag reply has not arrived yet, tagAdapter is still null and the list
                // shows nothing.
                list.setAdapter(tagAdapter);
                Button catsubmit = (Button)dialog.findViewById(R.id.button6);
                catsubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        labecat.setVisibility(View.VISIBLE);

                        StringBuilder cat = new StringBuilder();
                        StringBuilder ids = new StringBuilder();
                        Boolean check = false;
                        // With tags A (id 3) and C (id 7) selected and B not, the loop builds
                        // "A,C," and "3,7,", and the trailing comma is removed below.
                        for(int i=0;i<artag.size();i++)
                        {
                            if(artag.get(i).getSelected()){
                                check = true;

                                cat.append(artag.get(i).getTitle()+",");
                                ids.append(artag.get(i).getId()+",");

                            }
                        }
                        if(check){
                            dialog.dismiss();
                            // This runs only when check is true, so at least one comma exists to
                            // remove.
                            cat.deleteCharAt(cat.lastIndexOf(","));
                            ids.deleteCharAt(ids.lastIndexOf(","));
                            // replace the ids of any earlier selection
                            catid.setLength(0);
                            catid.append(ids);


                            category.setText(cat.toString());
                            landline.requestFocus();
                        }
                        else
                            Toast.makeText(getApplicationContext(),"Please select at least one category",Toast.LENGTH_LONG).show();
                    }
                });
            }
        });



        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }


    @Override
    public void finished(Resp r) {
        // Dismisses the dialog shown by loadtag for every reply. Only "tag" replies are handled
        // after that.
        progressDialog.dismiss();
        if(r.getType().equals("tag")){
            if(r.getResponse()==200) {
                try {
                    JSONObject jsonObject = new JSONObject(r.getData());
                    // Both the RES_TAGS code and the exact "Tags" message must match, or no
                    // adapter is built.
                    if(jsonObject.optString("response_code").equals("RES_TAGS") && jsonObject.optString("messages").equals("Tags")) {
                        JSONArray tags = jsonObject.optJSONArray("data");
                        for(int i=0;i<tags.length();i++){
                            artag.add(new TagItem(tags.getJSONObject(i).optString("id"),tags.getJSONObject(i).optString("title"),false));
                        }
                        // The adapter is created only after the list is complete. Entries are
                        // appended, so the list stays single because loadtag runs once per
                        // onCreate.
                        tagAdapter = new TagAdapter(getApplicationContext(),artag);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
