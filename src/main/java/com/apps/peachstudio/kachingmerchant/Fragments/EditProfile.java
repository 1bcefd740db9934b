/*
 * Shows and edits the merchant's profile. On view creation it posts the api_key, tagged "store",
 * to fill the name, mobile and email fields. Submit validates the name and email, then posts them,
 * tagged "update". finished tells the responses apart by tag. A successful update is followed by a
 * "mobile" request only when the typed mobile differs from the stored one, and that request's
 * RES_OS reply opens an OtpDialog. One progressDialog reference spans each request: it is created
 * when a request starts and dismissed in finished, so it must exist before a response arrives.
 */
package com.apps.peachstudio.kachingmerchant.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Activity.OtpDialog;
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

/**
 * Every HttpPostRequest here gets this fragment as its callback, and the third constructor
 * argument ("store", "update" or "mobile") comes back as r.getType(), which finished uses to pick
 * a branch.
 */
public class EditProfile extends Fragment implements ConnectionFinished {

    Button submit;
    AutoCompleteTextView name;
    AutoCompleteTextView mobile;
    EditText email;
    /**
     * Replaced on each started request; the "mobile" request creates no dialog of its own, so it
     * relies on the one opened by uploadtoweb for the update.
     */
    ProgressDialog progressDialog;
    ImageView photo;
    ImageView label;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editprofile,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submit=(Button)view.findViewById(R.id.button);
        name= (AutoCompleteTextView) view.findViewById(R.id.name);
        mobile=(AutoCompleteTextView)view.findViewById(R.id.mobile);
        email=(EditText)view.findViewById(R.id.email);
        email.setOnKeyListener(null);
        photo=(ImageView)view.findViewById(R.id.imageView4);
        label=(ImageView)view.findViewById(R.id.imageView6);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in order (name empty, email empty, email pattern). The first failure
                // sets the error, moves focus and returns, so one tap shows at most one error and
                // sends nothing. Mobile is not checked here.
                if (name.getText().toString().trim().length() == 0) {
                    name.setError("Required Field");
                    name.requestFocus();
                    return;
                }
                else if (email.getText().toString().trim().length() == 0) {
                    email.setError("Required Field");
                    email.requestFocus();
                    return;

                }
                else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                    email.setError("Email Invalid");
                    email.requestFocus();
                    return;
                }
                else {
                    uploadtoweb();

                }
            }
        });

        // Only the api_key is needed to load the store details; the response is routed to the
        // "store" branch of finished.
        ArrayList<ConnectionItem> ar=new ArrayList<>();
        ar.add(new ConnectionItem("api_key", Data.getToken(getActivity()),"string"));

        HttpPostRequest httpPostRequest=new HttpPostRequest(this,ar,"store");
        // With no connection the request is never run and no dialog is created; only a toast is
        // shown.
        if (Connect.isinternet(getActivity())){
            httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/store/details");
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");
            progressDialog.show();
        }else {

            Toast.makeText(getActivity(), "No Internet Connection",Toast.LENGTH_LONG).show();
        }



    }

    @Override
    public void finished(Resp r) {
        // A null activity means the fragment is no longer attached, so views, toasts and system
        // services are left untouched.
        if (getActivity() == null)
            return;
        // Null data is treated as a connection failure for every tag: dismiss and toast.
        if (r.getData()!=null){
            if (r.getType().equals("store")) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(r.getData());
                    // Expects data.user; a missing object throws JSONException, which is printed,
                    // and the fields keep their current text. optString gives "" for absent keys,
                    // so a missing mobile clears that field.
                    JSONObject data=jsonObject.getJSONObject("data").getJSONObject("user");
                    name.setText(data.optString("name"));
                    mobile.setText(data.optString("mobile"));
                    email.setText(data.optString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (r.getType().equals("mobile")) {
                progressDialog.dismiss();
                // On non-200, both "messages" and "message" are shown if present, possibly as two
                // toasts. Quotes and square brackets are stripped, so ["Invalid mobile"] is shown
                // as Invalid mobile.
                if (r.getResponse()==200){


                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                        if (jsonObject.optString("response_code").equals("RES_OS")){
                            String mobilekey=jsonObject.optString("data");

                            OtpDialog otpDialog=new OtpDialog();
                            Bundle bundle=new Bundle();
                            bundle.putString("mobilekey",mobilekey);
                            // The OTP dialog gets the typed mobile but the email saved by
                            // Data.getEmail, not the email field's text.
                            bundle.putString("mobile",mobile.getText().toString());
                            bundle.putString("email", Data.getEmail(getActivity()));
                            otpDialog.setArguments(bundle);
                            otpDialog.show(getFragmentManager(),"otp");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                        if (jsonObject.has("messages")){
                           Toast.makeText(getActivity(),jsonObject.optString("messages").replaceAll("\"", "").replaceAll("\\[","").replaceAll("]",""),Toast.LENGTH_LONG).show();
                        }
                        if (jsonObject.has("message")){
                            Toast.makeText(getActivity(),jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[","").replaceAll("]",""),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (r.getType().equals("update")) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs for both success and failure of the update.
                imm.hideSoftInputFromWindow(mobile.getWindowToken(),0);//hides the soft keyboard after updating data

                if (r.getResponse()==200){
                    ArrayList<ConnectionItem> ar=new ArrayList<>();

                    // The raw field text is sent, while the comparison below trims it.
                    ar.add(new ConnectionItem("mobile",mobile.getText().toString(),""));
                    ar.add(new ConnectionItem("api_key", Data.getToken(getActivity()),""));

                    // A changed mobile chains a second request and leaves the dialog open until
                    // the "mobile" response dismisses it. For example, with 9000000000 stored and
                    // 9000000001 typed, the mobile request goes out. With equal values,
                    // MoveToDeals is posted on EventBus and "Updated" is shown.
                    if (!Data.getMobile(getActivity()).equals(mobile.getText().toString().trim())){
                        HttpPostRequest httpPostRequest=new HttpPostRequest(this,ar,"mobile");
                        httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/mobile/update");


                    }else {
                        EventBus.getDefault().post(new MoveToDeals());

                        Toast.makeText(getActivity(), "Updated",Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }



                }else {
                    // A failed update shows only the "message" field, cleaned the same way as in
                    // the mobile branch.
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                            Toast.makeText(getActivity(),jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[","").replaceAll("]",""),Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        else {
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "Error in Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the trimmed name and email with the api_key; mobile is not part of this request and is
     * handled afterwards in finished.
     */
    void uploadtoweb(){

        ArrayList<ConnectionItem> ar=new ArrayList<>();
        ar.add(new ConnectionItem("name",name.getText().toString().trim(),""));
        ar.add(new ConnectionItem("email",email.getText().toString().trim(),""));
        ar.add(new ConnectionItem("api_key", Data.getToken(getActivity()),""));
        HttpPostRequest httpPostRequest=new HttpPostRequest(this,ar,"update");
        if (Connect.isinternet(getActivity())){
            httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/profile/update");
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");
            progressDialog.show();
        }else {

            Toast.makeText(getActivity(), "No Internet Connection",Toast.LENGTH_LONG).show();
        }
    }
}
