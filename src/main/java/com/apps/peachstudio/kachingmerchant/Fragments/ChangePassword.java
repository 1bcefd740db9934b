/*
 * Fragment that lets a merchant change their password. The submit button checks both fields and,
 * when there is a connection, calls uploadtoweb. uploadtoweb shows a progress dialog and posts the
 * old password, the new password and the saved token under the update tag. The reply arrives in
 * finished through the ConnectionFinished callback. finished dismisses that dialog, so uploadtoweb
 * must run first to create it. It then shows a toast for each status code and, on success, clears
 * the fields and posts MoveToDeals on the default EventBus.
 */
package com.apps.peachstudio.kachingmerchant.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Event.MoveToDeals;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Fragment implements ConnectionFinished {
    Button submit;
    ProgressDialog progressDialog;
    AutoCompleteTextView password, oldpassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.changepass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        password = (AutoCompleteTextView) view.findViewById(R.id.password);
        submit = (Button) view.findViewById(R.id.button);
        oldpassword = (AutoCompleteTextView) view.findViewById(R.id.oldpassword);

        // Each field gets the default typeface and a transformation that shows its characters
        // masked.
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());

        oldpassword.setTypeface(Typeface.DEFAULT);
        oldpassword.setTransformationMethod(new PasswordTransformationMethod());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lengths are checked after trimming, so "  abc12  " counts as 5 and is rejected,
                // while uploadtoweb sends the untrimmed text. The old password is checked first,
                // so only one field shows an error at a time.
                if (oldpassword.getText().toString().trim().length() < 6) {
                    oldpassword.setError("Password needs to be 6 characters or more");
                    oldpassword.requestFocus();
                } else if (password.getText().toString().trim().length() < 6) {
                    password.setError("Password needs to be 6 characters or more");
                    password.requestFocus();
                } else {
                    // Without a connection no request is made, so no progress dialog is created
                    // for finished to dismiss.
                    if (Connect.isinternet(getActivity())) {
                        uploadtoweb();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    void uploadtoweb() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        ArrayList<ConnectionItem> connectionItems = new ArrayList<>();
        connectionItems.add(new ConnectionItem("old", oldpassword.getText().toString(), ""));
        connectionItems.add(new ConnectionItem("api_key", Data.getToken(getActivity()), ""));
        connectionItems.add(new ConnectionItem("new",password.getText().toString(),""));
        //Make sure you execute this within the main UI thread
        HttpPostRequest httpPostRequest = new HttpPostRequest(this,connectionItems,"update");
        httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/changepassword");
    }


    @Override
    public void finished(Resp r) {
        progressDialog.dismiss();
        // The dialog is dismissed before checking that the fragment is still attached. If it has
        // been detached, no toast or event follows.
        if (getActivity() == null)
            return;
        if (r.getData() != null) {
            if (r.getType().equals("update")) {
                // The keyboard is hidden for any update response that carries data, before the
                // status code is checked.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

                if (r.getResponse() == 200) {
                    Toast.makeText(getActivity(), "Password Updated", Toast.LENGTH_LONG).show();
                    password.setText("");
                    oldpassword.setText("");
                    EventBus.getDefault().post(new MoveToDeals());
                }
                // Status codes are checked one by one. A code other than 200, 409 or 400 only
                // hides the keyboard and shows nothing.
                if (r.getResponse() == 409) {
                    Toast.makeText(getActivity(), "Invalid Password", Toast.LENGTH_LONG).show();
                }
                if (r.getResponse() == 400) {
                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                        // Quotes and square brackets are stripped from the message, so ["The new
                        // field is required."] becomes The new field is required.
                        String s = jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", "");
                        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // A null body is treated as a failed connection whatever its status code.
            Toast.makeText(getActivity(), "Error in Connection", Toast.LENGTH_LONG).show();

        }
    }
}
