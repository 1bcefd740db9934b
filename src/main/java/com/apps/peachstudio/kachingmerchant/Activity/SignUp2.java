/*
 * Verifies the merchant's mobile number with a one-time code, then registers the merchant. The
 * code is typed or arrives as a PostOtp event on the EventBus. Reaching four characters, pressing
 * Enter or tapping the submit button posts it to validateOtp. finished() routes each response by
 * its request type. A verified code starts a register request, and that request's TOKEN reply
 * stores the user data and opens SignUp3. A handler runnable counts down a 60-second wait that
 * gates resend requests. A successful resend replaces mobilekey and restarts the countdown.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Event.PostOtp;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp2 extends AppCompatActivity implements ConnectionFinished{
    Button go, resend;
    TextView data, data1;
    ImageView image;
    EditText otp;
    /**
     * One dialog is shared by the validate, register and resend requests. finished() dismisses it,
     * and uploadtoweb treats a showing dialog as a check still in flight.
     */
    ProgressDialog progressDialog;
    /**
     * Key sent with validation and registration. It starts as the "mobilekey" intent extra and is
     * replaced by the data field of a successful resend reply.
     */
    String mobilekey;
    Handler handler;
    Runnable runnable;
    /**
     * Seconds left before a resend is allowed. The runnable lowers it once per second, resend is
     * accepted once it is 0 or less, and a successful resend sets it back to 60.
     */
    int time=60;
    EventBus eventBus = EventBus.getDefault();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, but unregistering happens only in
        // onDestroy, so this check keeps a second onStart from registering the same subscriber
        // again.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        // Stops the countdown so the runnable posts nothing further once the activity is gone.
        handler.removeCallbacks(runnable);
    }

    /**
     * Setting the text fires the TextWatcher, so a four-character code from the event submits
     * itself with no tap.
     */
    public void onEvent(PostOtp event){
        otp.setText(event.getOtp());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup2otp);

        mobilekey = getIntent().getStringExtra("mobilekey");

        image = (ImageView)findViewById(R.id.imageView8);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mobile Number Verification");

        data = (TextView)findViewById(R.id.textView5);
        data1 = (TextView)findViewById(R.id.textView2);
        resend = (Button)findViewById(R.id.button3);
        resend.setVisibility(View.VISIBLE);

        otp = (EditText)findViewById(R.id.otp);
        otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL is the plain Enter key. Enter only submits while the button reads
                // "Submit", which means the field is not empty.
                if (actionId == EditorInfo.IME_NULL) {
                    // The button label doubles as state: it reads "Submit" whenever the field
                    // holds text and "Resend OTP" when it is empty.
                    if(resend.getText().equals("Submit")) {
                        if (Connect.isinternet(getApplicationContext()))
                            uploadtoweb();
                        else
                            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "1" relabels the button "Submit", and clearing the field restores "Resend
                // OTP". Exactly four characters starts validation automatically. A fifth character
                // does not resubmit, but the Submit button still can.
                if(s.length()>=1)
                resend.setText("Submit");
                else
                    resend.setText("Resend OTP");
                if(s.length()==4)
                {
                    if (Connect.isinternet(getApplicationContext()))
                        uploadtoweb();
                    else
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        go = (Button)findViewById(R.id.button2);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              onBackPressed();
            }
        });

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text present the button validates. Otherwise it requests a new code, gated
                // by the countdown.
                if(resend.getText().equals("Submit")) {
                    if (Connect.isinternet(getApplicationContext()))
                        uploadtoweb();
                    else
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
                else {
                    // Resend is refused until the countdown ends. For example, 45 seconds after
                    // the start time is 15, so the toast asks for 15s more.
                    if (time <= 0) {
                        ArrayList<ConnectionItem> ar = new ArrayList<ConnectionItem>();
                        ar.add(new ConnectionItem("email", getIntent().getStringExtra("email"), "string"));
                        ar.add(new ConnectionItem("mobile", getIntent().getStringExtra("mobile"), "string"));
                        // The "resendOtp" tag, not the URL, is what finished() uses to route the
                        // reply.
                        HttpPostRequest request = new HttpPostRequest(SignUp2.this, ar, "resendOtp");
                        if (Connect.isinternet(getApplicationContext())) {
                            progressDialog = new ProgressDialog(SignUp2.this);
                            progressDialog.setMessage("Loading..");
                            progressDialog.show();
                            request.execute("http://203.0.113.10/api/merchant/sendOtp");
                        } else
                            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();

                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Please wait for "+time+"s more before requesting",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // counts down the resend wait once per second
        handler =  new Handler();
        // The first post runs at once and takes time from 60 to 59, then the runnable reposts
        // every second while time is still 0 or more. The chain ends after time reaches -1, so
        // resend opens about a minute after start.
        runnable = new Runnable() {
            @Override
            public void run() {
                time--;
                if(time>=0)
                    handler.postDelayed(runnable,1000);
            }
        };
        handler.post(runnable);
    }

    /**
     * Hides the keyboard and shows the shared dialog, then posts mobile_key and the typed code
     * tagged "validateOtp". The guard below keeps a repeated trigger from sending a second check.
     */
    private void uploadtoweb() {
        // one check at a time: the code typed or filled from the SMS may come in again while one is sent
        if (progressDialog != null && progressDialog.isShowing())
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(otp.getWindowToken(), 0);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        String url = "http://203.0.113.10/api/merchant/validateOtp";
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        ar.add(new ConnectionItem("mobile_key", mobilekey, "string"));
        ar.add(new ConnectionItem("otp", otp.getText().toString(), "string"));
        HttpPostRequest request = new HttpPostRequest(SignUp2.this, ar, "validateOtp");
        request.execute(url);
    }

    private void timeout(){
        resend.setVisibility(View.VISIBLE);

    }

    @Override
    public void finished(Resp resp) {
        // A reply with no data is treated as a connection failure for any request type: the dialog
        // is dismissed and an error toast is shown.
        if(resp.getData()!=null) {
            // This reply follows a verified code. The dialog left showing by validation is
            // dismissed here, before the status is checked.
            if(resp.getType().equals("register")){
                progressDialog.dismiss();
                if(resp.getResponse()==200)
                {
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getData());
                        // Only the TOKEN code moves on. Email, mobile and name come from this
                        // activity's intent extras, and the token comes from the data field.
                        if(jsonObject.optString("response_code").equals("TOKEN")){
                            Data.storeEmail(getApplicationContext(), getIntent().getStringExtra("email"));
                            Data.storeMobile(getApplicationContext(), getIntent().getStringExtra("mobile"));
                            Data.storeName(getApplicationContext(), getIntent().getStringExtra("name"));
                            Data.storeToken(getApplicationContext(),jsonObject.optString("data"));
                            Intent i = new Intent(SignUp2.this, SignUp3.class);
                            // finish() after starting SignUp3 keeps back navigation from returning
                            // to verification.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getData());
                        // Quotes and square brackets are stripped from the message. For example,
                        // ["The email has already been taken."] is shown as The email has already
                        // been taken.
                        Toast.makeText(getApplicationContext(),jsonObject.optString("message").replaceAll("\"","").replaceAll("\\[","").replaceAll("]",""),Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This is a separate if, not an else-if of the register check. The resendOtp branch
            // below attaches to this check. The types differ, so each reply runs at most one
            // branch.
            if(resp.getType().equals("validateOtp")){
                if(resp.getResponse()==200)

                    try {
                        JSONObject jsonObject = new JSONObject(resp.getData());
                        // Both the RES_MV code and the exact "Mobile Verified" message are
                        // required. On success the dialog stays showing while the register request
                        // runs, and the register branch dismisses it.
                        if(jsonObject.optString("response_code").equals("RES_MV") && jsonObject.optString("messages").equals("Mobile Verified"))
                        {
                            resend.setText("Verified!");
                            image.setImageResource(R.drawable.group2);
                            // Making the button unclickable and hiding the back button and texts
                            // stops any further resend or submit during registration.
                            resend.setClickable(false);
                            data.setVisibility(View.INVISIBLE);
                            data1.setVisibility(View.INVISIBLE);
                            go.setVisibility(View.INVISIBLE);
                            ArrayList<ConnectionItem> ar = new ArrayList<>();
                            ar.add(new ConnectionItem("name",getIntent().getStringExtra("name"),"string"));
                            ar.add(new ConnectionItem("email", getIntent().getStringExtra("email"),"string"));
                            ar.add(new ConnectionItem("password", getIntent().getStringExtra("password"),"string"));
                            ar.add(new ConnectionItem("mobile", getIntent().getStringExtra("mobile"),"string"));
                            ar.add(new ConnectionItem("mobile_key",mobilekey,"string"));
                            HttpPostRequest request = new HttpPostRequest(SignUp2.this,ar,"register");
                            request.execute("http://203.0.113.10/api/merchant/register");
                        }
                        else
                            progressDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                else
                    try {
                        // On a non-200 status the dialog is dismissed first. Only RES_IOG shows a
                        // toast, so other error codes close the dialog silently.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(resp.getData());
                        if(jsonObject.optString("response_code").equals("RES_IOG"))
                        {
                            Toast.makeText(getApplicationContext(),"Invalid OTP. Please try again",Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

            }
            else if(resp.getType().equals("resendOtp")){
                // The resend reply always dismisses the dialog. Only RES_OS with status 200
                // changes state.
                progressDialog.dismiss();
                if(resp.getResponse()==200)
                {
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getData());
                        if(jsonObject.optString("response_code").equals("RES_OS"))
                        {
                            Toast.makeText(getApplicationContext(),"OTP will be received shortly",Toast.LENGTH_LONG).show();
                            // Later validations and the register request use the new key, and
                            // restarting the runnable begins a fresh 60-second wait.
                            mobilekey = jsonObject.optString("data");
                            time = 60;
                            handler.post(runnable);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Error in Connection",Toast.LENGTH_LONG).show();
        }
    }
}
