package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Db.User;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ConnectionFinished {
    EditText email, password;
    Button login;
    TextView forgot;
    ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign In");
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.button);
        forgot = (TextView) findViewById(R.id.forgot);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkemail()) {
                    if (password.getText().toString().length() == 0) {
                        password.setError("Required Field");
                        password.requestFocus();
                    } else {
                        ArrayList<ConnectionItem> ar = new ArrayList<>();
                        ar.add(new ConnectionItem("email", email.getText().toString().trim(), "string"));
                        ar.add(new ConnectionItem("password", password.getText().toString(), "string"));
                        uploadtoweb(ar, "login", "http://203.0.113.10/api/merchant/login");
                    }
                }
            }
        });
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkemail()) {
                    ArrayList<ConnectionItem> ar = new ArrayList<>();
                    ar.add(new ConnectionItem("email", email.getText().toString().trim(), "string"));
                    uploadtoweb(ar, "forgot", "http://203.0.113.10/api/merchant/forgotPassword");
                }
            }
        });
    }

    boolean checkemail() {
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            email.setError("Email Invalid");
            email.requestFocus();
            return false;
        }
        return true;
    }

    void uploadtoweb(ArrayList<ConnectionItem> ar, String type, String url) {
        if (Connect.isinternet(getApplicationContext())) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            new HttpPostRequest(this, ar, type).execute(url);
        } else
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
    }

    @Override
    public void finished(Resp r) {
        progressDialog.dismiss();
        if (r.getData() == null) {
            Toast.makeText(getApplicationContext(), "Error in Connection", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(r.getData());
            if (r.getResponse() != 200) {
                Toast.makeText(getApplicationContext(), jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
            } else if (r.getType().equals("forgot")) {
                Intent intent = new Intent(this, VerifyForgot.class);
                intent.putExtra("token", jsonObject.optString("data"));
                startActivity(intent);
            } else {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject user = data.getJSONObject("user");
                Data.storeToken(getApplicationContext(), data.optString("api_key"));
                Data.storeName(getApplicationContext(), user.optString("name"));
                Data.storeEmail(getApplicationContext(), user.optString("email"));
                Data.storeMobile(getApplicationContext(), user.optString("mobile"));
                Class next = SignUp3.class;
                JSONObject store = data.optJSONObject("store");
                if (store != null) {
                    Data.storeId(getApplicationContext(), store.optString("id"));
                    StringBuilder cats = new StringBuilder();
                    JSONArray tags = store.optJSONArray("tags");
                    for (int i = 0; tags != null && i < tags.length(); i++)
                        cats.append(i > 0 ? "," : "").append(tags.getJSONObject(i).optString("id"));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", store.optString("store_name"));
                    contentValues.put("descr", store.optString("description"));
                    contentValues.put("cost2", store.optString("cost_two"));
                    contentValues.put("image", "http://203.0.113.10/assets/img/stores/" + store.optString("logoUrl"));
                    contentValues.put("cats", cats.toString());
                    User.delUser(getApplicationContext());
                    User.addUser(contentValues, getApplicationContext());
                    next = SignUp4.class;
                    if (store.optJSONObject("address") != null) {
                        Data.storeAdd(getApplicationContext(), "done");
                        next = MainActivity.class;
                    }
                }
                Intent intent = new Intent(this, next);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
