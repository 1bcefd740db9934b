/*
 * Checks a password-reset OTP against the server. The code can be typed or filled in by a PostOtp
 * event from EventBus. Reaching four characters, pressing the keyboard's next action or tapping
 * proceed all call uploadtoweb, which posts the code with the token from the launching intent.
 * finished handles the reply: on 200 it marks the screen verified and, after a short pause, opens
 * ChangePasswordVerify with the same token; otherwise it shows the server's message.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Event.PostOtp;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyForgot extends AppCompatActivity implements ConnectionFinished{
    Button proceed;
    ImageView image;
    EventBus eventBus = EventBus.getDefault();
    ProgressDialog progressDialog;
    EditText otp;
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity comes back into view, and EventBus rejects
        // registering the same subscriber twice, hence the check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only on destroy means OTP events still arrive while the activity is
        // stopped in the background.
        eventBus.unregister(this);
    }

    public void onEvent(PostOtp p)
    {
        // Setting the text fires the TextWatcher, so a four-character code is sent without a tap.
        otp.setText(p.getOtp());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
        }return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifyforgot);
        image = (ImageView)findViewById(R.id.imageView8);
        otp = (EditText)findViewById(R.id.otp);
        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // submit automatically once the full 4-digit code is entered
                if(charSequence.length()==4)
                {
                    if(Connect.isinternet(getApplicationContext()))
                        uploadtoweb();
                    else
                        Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        proceed = (Button)findViewById(R.id.button3);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as auto-submit. The dialog guard in uploadtoweb stops a second request
                // while one is pending.
                uploadtoweb();
            }
        });
        otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the next action submits. Other editor actions return false and get the
                // default handling.
                if(i== EditorInfo.IME_ACTION_NEXT)
                {
                    uploadtoweb();
                    return true;
                }
                return false;
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Enter OTP - Password Reset");
    }
    void uploadtoweb()
    {
        // one check at a time: the fourth digit sends the code already
        if (progressDialog != null && progressDialog.isShowing())
            return;
        // An empty field gets an error. Any non-empty length is sent, since the four-character
        // rule applies only to auto-submit.
        if (otp.getText().toString().length()!=0) {
            ArrayList<ConnectionItem> ar = new ArrayList<>();
            // The token extra from the launching intent is forwarded unchanged, both here and to
            // the next screen.
            ar.add(new ConnectionItem("token", getIntent().getStringExtra("token"), ""));
            ar.add(new ConnectionItem("otp", otp.getText().toString(), ""));

            HttpPostRequest httpPostRequest = new HttpPostRequest(this, ar, "verify");
            if (Connect.isinternet(getApplicationContext())) {
                // The dialog is created only when a request is actually sent, so while it shows it
                // marks a request in flight.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading..");
                progressDialog.show();
                httpPostRequest.execute("http://203.0.113.10/api/merchant/verifyForgotOtp");
            } else
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        else
            otp.setError("Required Field");

        // Focus returns to the field on every path, including after sending.
        otp.requestFocus();
    }
    @Override
    public void finished(Resp r) {
        if(r.getData() != null){

            if(r.getType().equals("verify"))
            {
                progressDialog.dismiss();
                // Only 200 counts as success here.
                if(r.getResponse()==200)
                {
                    try {
                        // The screen is marked verified before the body is parsed. If the body is
                        // not JSON, the button stays "Verified!" and unclickable but the next
                        // screen is not opened.
                        proceed.setText("Verified!");
                        image.setImageResource(R.drawable.group2);
                        proceed.setClickable(false);
                        JSONObject jsonObject = new JSONObject(r.getData());

                        Toast.makeText(getApplicationContext(), jsonObject.optString("messages").replaceAll("\"", "").replaceAll("\\[","").replaceAll("]",""), Toast.LENGTH_LONG).show();
                        final Intent intent = new Intent(this, ChangePasswordVerify.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("token",getIntent().getStringExtra("token"));
                        // The 800 ms delay lets the verified state and the toast be seen before
                        // the next screen opens and this one finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                finish();
                            }
                        },800);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                        if (jsonObject.has("messages")) {

                            // Quotes and brackets are stripped, so a message array such as ["Wrong
                            // OTP"] is shown as Wrong OTP. Both keys are checked, so two toasts
                            // can appear.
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

        }
        else
        {
            // Closes the dialog of the pending request. The field keeps its text, so the user can
            // send it again.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Error in Connection",Toast.LENGTH_LONG).show();
        }
    }
}
