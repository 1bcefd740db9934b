/*
 * Lets the user set a new password after a verification step. Two masked fields are checked
 * locally, then the new password and a token from the launching intent are posted to the server's
 * change-password endpoint. Submission starts from the save button or from the keyboard's next
 * action on the second field, and both paths go through uploadtoweb. HttpPostRequest receives this
 * activity as its ConnectionFinished listener and the tag "password", and finished acts only on
 * responses carrying that tag. On success the user is sent to the login screen and this screen is
 * closed.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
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

public class ChangePasswordVerify extends AppCompatActivity implements ConnectionFinished {

    /**
     * Created only when a request is actually sent, and dismissed in finished, so finished relies
     * on uploadtoweb having posted first.
     */
    ProgressDialog progressDialog;

    Button save;
    /**
     * password is bound to the view with id oldpassword and againpassword to the view with id
     * password; the text of againpassword is what gets sent as the new password.
     */
    AutoCompleteTextView password,againpassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassverify);
        save=(Button)findViewById(R.id.button);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadtoweb();
            }
        });

        getSupportActionBar().setTitle("Set New Password");
        password = (AutoCompleteTextView) findViewById(R.id.oldpassword);
        againpassword = (AutoCompleteTextView) findViewById(R.id.password);
        password.setTransformationMethod(new PasswordTransformationMethod());
        againpassword.setTransformationMethod(new PasswordTransformationMethod());
        // The keyboard's next action submits the form instead of moving focus; returning true
        // consumes that action, while any other action falls through to default handling.
        againpassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    uploadtoweb();
                    return true;
                }
                return false;
            }
        });
    }
    void uploadtoweb()
    {
        // Only the first field is length-checked, and it is trimmed first, so "  abc  " counts as
        // 3 characters and is rejected; the equality test below compares the untrimmed texts.
        if(password.getText().toString().trim().length()<6)
        {
            password.setError("Password needs to be 6 characters or more");
            password.requestFocus();
        }
        else if(password.getText().toString().equals(againpassword.getText().toString()))
        {
            // Without a connection nothing is sent and no progress dialog is created, only a toast
            // is shown.
            if(Connect.isinternet(getApplicationContext())) {
                ArrayList<ConnectionItem> connectionItems = new ArrayList<>();
                // The token comes from the intent that started this activity; if the extra is
                // absent, getStringExtra yields null and that goes into the item.
                connectionItems.add(new ConnectionItem("token",getIntent().getStringExtra("token"), ""));
                connectionItems.add(new ConnectionItem("new",againpassword.getText().toString(), ""));
                HttpPostRequest httpPostRequest = new HttpPostRequest(this, connectionItems, "password");
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading..");
                progressDialog.show();
                httpPostRequest.execute("http://203.0.113.10/api/merchant/changepassword");
            }
            else
            {
                Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            againpassword.setError("Password doesn't match");
            againpassword.requestFocus();
        }
    }

    @Override
    public void finished(Resp resp) {

        // A null body means no response was obtained; the dialog is dismissed here too, so it
        // closes on connection failure as well.
        if (resp.getData()!=null) {
            // Only the "password" tag is handled here, matching the tag given to HttpPostRequest
            // in uploadtoweb.
            if (resp.getType().equals("password")) {
                progressDialog.dismiss();
                if (resp.getResponse() == 200) {

                    try {
                        JSONObject jsonObject = new JSONObject(resp.getData());
                        if (jsonObject.has("messages"))
                        {
                            // Server messages may arrive as JSON arrays; stripping quotes and
                            // square brackets turns ["Password changed"] into Password changed.
                            // Both keys are checked, so a body with both shows two toasts.
                            Toast.makeText(getApplicationContext(), jsonObject.optString("messages").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
                        }
                        if (jsonObject.has("message"))
                        {
                            Toast.makeText(getApplicationContext(), jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
                        }
                        // NEW_TASK with CLEAR_TOP brings up LoginActivity and, if it is already in
                        // the task, removes the activities above it; finish ends this screen in
                        // either case.
                        Intent i = new Intent(this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a non-200 status the server's message is shown the same way, but the user
                    // stays on this screen and can submit again.
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getData());

                        if (jsonObject.has("messages"))
                        {
                            Toast.makeText(getApplicationContext(), jsonObject.optString("messages").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
                        }
                        if (jsonObject.has("message"))
                        {
                            Toast.makeText(getApplicationContext(), jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Error in Connection", Toast.LENGTH_LONG).show();
        }
    }
}
