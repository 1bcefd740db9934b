/*
 * Fragment that shows the store's about text, first from the locally stored store row and then
 * from a server response when finished is called. finished dismisses any progress dialog. On a 200
 * response with a body, it replaces the text with the mabout value inside the data object. Other
 * status codes leave the stored text on screen.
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

import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Db.Store;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class About extends Fragment implements ConnectionFinished {
    ArrayList<ConnectionItem> connectionItems = new ArrayList<>();
    ProgressDialog progressDialog;
    TextView about;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        about = (TextView)view.findViewById(R.id.textView14);
        // Store.getAbout opens and closes the database on each call, so checking and then setting
        // runs the query twice. A null result leaves the layout's default text.
        if ((Store.getAbout(getActivity()) != null )){

            about.setText(Store.getAbout(getActivity()));
        }

    }

    @Override
    public void finished(Resp r) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (r.getResponse() == 200 ){
            if (r.getData() != null){

                // A body that is not valid JSON is only logged, and the current text stays on
                // screen.
                try {
                    JSONObject jsonObject = new JSONObject(r.getData());
                    JSONObject jsonObject1 =  jsonObject.optJSONObject("data");
                    about.setText(jsonObject1.optString("mabout"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
