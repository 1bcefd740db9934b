package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Event.MoveToDeals;
import com.apps.peachstudio.kachingmerchant.Event.PostOtp;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpDialog extends DialogFragment implements ConnectionFinished {
    EditText otp;
    Button resend;
    String mobilekey;
    ProgressDialog progressDialog;
    EventBus eventBus = EventBus.getDefault();

    @Override
    public void onStart() {
        super.onStart();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    public void onEvent(PostOtp event) {
        otp.setText(event.getOtp());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otpdialog, container, false);
        mobilekey = getArguments().getString("mobilekey");
        otp = (EditText) view.findViewById(R.id.otp);
        resend = (Button) view.findViewById(R.id.button3);
        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    ArrayList<ConnectionItem> ar = new ArrayList<>();
                    ar.add(new ConnectionItem("mobile_key", mobilekey, "string"));
                    ar.add(new ConnectionItem("otp", s.toString(), "string"));
                    uploadtoweb(ar, "validateOtp", "http://203.0.113.10/api/merchant/validateOtp");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ConnectionItem> ar = new ArrayList<>();
                ar.add(new ConnectionItem("email", getArguments().getString("email"), "string"));
                ar.add(new ConnectionItem("mobile", getArguments().getString("mobile"), "string"));
                uploadtoweb(ar, "resendOtp", "http://203.0.113.10/api/merchant/sendOtp");
            }
        });
        return view;
    }

    void uploadtoweb(ArrayList<ConnectionItem> ar, String type, String url) {
        // one request at a time: the code typed or filled from the SMS may come in again while one is sent
        if (progressDialog != null && progressDialog.isShowing())
            return;
        if (Connect.isinternet(getActivity())) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            new HttpPostRequest(this, ar, type).execute(url);
        } else
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
    }

    @Override
    public void finished(Resp r) {
        progressDialog.dismiss();
        if (r.getData() == null) {
            Toast.makeText(getActivity(), "Error in Connection", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(r.getData());
            if (r.getType().equals("resendOtp") && jsonObject.optString("response_code").equals("RES_OS")) {
                Toast.makeText(getActivity(), "OTP will be received shortly", Toast.LENGTH_LONG).show();
                mobilekey = jsonObject.optString("data");
            } else if (r.getType().equals("validateOtp") && jsonObject.optString("response_code").equals("RES_MV")) {
                Data.storeMobile(getActivity(), getArguments().getString("mobile"));
                Toast.makeText(getActivity(), "Updated", Toast.LENGTH_LONG).show();
                dismiss();
                EventBus.getDefault().post(new MoveToDeals());
            } else if (jsonObject.optString("response_code").equals("RES_IOG"))
                Toast.makeText(getActivity(), "Invalid OTP. Please try again", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
