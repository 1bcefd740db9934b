package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp1 extends AppCompatActivity implements ConnectionFinished {
    EditText name, email, mobile, password;
    Button submit;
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
        setContentView(R.layout.signup1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign Up");
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        mobile = (EditText) findViewById(R.id.mobile);
        password = (EditText) findViewById(R.id.password);
        submit = (Button) findViewById(R.id.button);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().trim().length() == 0) {
                    name.setError("Required Field");
                    name.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                    email.setError("Email Invalid");
                    email.requestFocus();
                } else if (mobile.getText().toString().trim().length() != 10) {
                    mobile.setError("Mobile number must contain 10 digits");
                    mobile.requestFocus();
                } else if (password.getText().toString().trim().length() < 6) {
                    password.setError("Password needs to be 6 characters or more");
                    password.requestFocus();
                } else if (Connect.isinternet(getApplicationContext())) {
                    uploadtoweb();
                } else
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    void uploadtoweb() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        ar.add(new ConnectionItem("email", email.getText().toString().trim(), "string"));
        ar.add(new ConnectionItem("mobile", mobile.getText().toString().trim(), "string"));
        HttpPostRequest request = new HttpPostRequest(this, ar, "sendOtp");
        request.execute("http://203.0.113.10/api/merchant/sendOtp");
    }

    @Override
    public void finished(Resp r) {
        progressDialog.dismiss();
        if (r.getData() != null) {
            try {
                JSONObject jsonObject = new JSONObject(r.getData());
                if (r.getResponse() == 200 && jsonObject.optString("response_code").equals("RES_OS")) {
                    Intent i = new Intent(this, SignUp2.class);
                    i.putExtra("name", name.getText().toString().trim());
                    i.putExtra("email", email.getText().toString().trim());
                    i.putExtra("mobile", mobile.getText().toString().trim());
                    i.putExtra("password", password.getText().toString());
                    i.putExtra("mobilekey", jsonObject.optString("data"));
                    startActivity(i);
                } else
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(getApplicationContext(), "Error in Connection", Toast.LENGTH_LONG).show();
    }
}
