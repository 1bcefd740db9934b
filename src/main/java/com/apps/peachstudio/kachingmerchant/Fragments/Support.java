/*
 * Shows the support text. On view creation it uses the value saved in Store, if any. When a
 * response is delivered to finished, a 200 reply replaces the text with data.msupport, and any
 * progressDialog that has been set is dismissed.
 */
package com.apps.peachstudio.kachingmerchant.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Db.Store;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Support extends Fragment implements ConnectionFinished {
    TextView support;
    ArrayList<ConnectionItem> ar=new ArrayList<>();
    ProgressDialog progressDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        support=(TextView)view.findViewById(R.id.textView14);
        // When nothing is stored, the layout's own text stays in place.
        if (Store.getSupport(getActivity())!=null){
            support.setText(Store.getSupport(getActivity()));
        }

    }

    @Override
    public void finished(Resp r) {

        // Dismissed only if a dialog has been assigned; no dialog is created in this class.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (r.getData()!=null){

            if (r.getResponse()==200){
                try {
                    JSONObject jsonObject = new JSONObject(r.getData());

                    // The text is taken from data.msupport; optString gives "" when that key is
                    // absent.
                    JSONObject data=jsonObject.optJSONObject("data");
                    support.setText(data.optString("msupport"));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        else {

            Toast.makeText(getActivity(), "Error in Connection", Toast.LENGTH_LONG).show();
        }

    }
}
