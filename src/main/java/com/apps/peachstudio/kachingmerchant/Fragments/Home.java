/*
 * Lists the merchant's deals. uploadtoweb posts the api_key and store_id, tagged "deals". It runs
 * on view creation, on swipe refresh, and when a PostUpdate event arrives through EventBus.
 * finished splits the returned deals by status into active and inactive lists and sorts each by
 * updated_at, newest first. It then appends them, active first, into the list ar that the Adapter
 * shares. The "active deals" header is recounted from ar here and whenever the Adapter calls
 * update().
 */
package com.apps.peachstudio.kachingmerchant.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Activity.AddDeal;
import com.apps.peachstudio.kachingmerchant.Adapter.Adapter;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Event.PostUpdate;
import com.apps.peachstudio.kachingmerchant.Item.CardItem;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements ConnectionFinished,Adapter.after {

    RecyclerView recyclerView;
    Adapter mAdapter;
    /**
     * The same list instance is handed to the Adapter. It is cleared and refilled in place, never
     * reassigned after onViewCreated, so notifyDataSetChanged makes the Adapter see each change.
     */
    ArrayList<CardItem> ar;
    FloatingActionButton add;
    TextView deals;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;

    TextView noitems;
    /**
     * Rebuilt on each successful response, then merged into ar.
     */
    ArrayList<CardItem> active;
    ArrayList<CardItem> inactive;
    EventBus eventBus=EventBus.getDefault();

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again every time the fragment returns to the foreground, so the check
        // avoids registering twice. Unregistering happens only in onDestroy, so events still
        // arrive while the fragment is stopped.
        if (!eventBus.isRegistered(this)){
            eventBus.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

   /**
    * greenrobot EventBus delivers posted PostUpdate objects to public methods named onEvent taking
    * that type.
    */
   public void onEvent(PostUpdate postUpdate){
       // Emptying the list and notifying the Adapter before refetching removes stale cards; the
       // null checks cover an event that arrives before onViewCreated has built them.
       if (ar!=null){
           ar.clear();
       }
       if (mAdapter!=null){
           mAdapter.notifyDataSetChanged();
       }
      uploadtoweb();
   }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        deals=(TextView)view.findViewById(R.id.textView3);
        progressBar=(ProgressBar)view.findViewById(R.id.pp);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ar!=null){
                    ar.clear();
                }
                if (mAdapter!=null){

                    mAdapter.notifyDataSetChanged();
                }
                uploadtoweb();
            }
        });
        noitems=(TextView)view.findViewById(R.id.textView50);
        add=(FloatingActionButton)view.findViewById(R.id.button4);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), AddDeal.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Must exist before the Adapter is built below, because the Adapter is given this
        // instance.
        ar=new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new Adapter(this,ar, getActivity(),getFragmentManager());
        recyclerView.setAdapter(mAdapter);
        uploadtoweb();
    }

    /**
     * No connectivity check is made here, unlike the other fragments; the progress bar stays up
     * until finished runs.
     */
    void uploadtoweb(){
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<ConnectionItem> connectionItems=new ArrayList<>();

        connectionItems.add(new ConnectionItem("api_key", Data.getToken(getActivity()),""));
        connectionItems.add(new ConnectionItem("store_id", Data.getId(getActivity()),""));

        HttpPostRequest httpPostRequest=new HttpPostRequest(this,connectionItems,"deals");
        httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/offers");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen,container,false);
    }


    /**
     * Counts items in ar whose getBool() is true and picks the wording. 0 gives "No Active Deals",
     * 1 gives "1 Active Deal", 3 gives "3 Active Deals".
     */
    void showwactive(){

        int siz=0;
        for (int i=0;i<ar.size();i++){
            if (ar.get(i).getBool()==true){
                siz++;
            }
        }
        if (siz==0){
            deals.setText("No Active Deals");
        }else if (siz==1){
            deals.setText("1 Active Deal");
        }else{
            deals.setText(siz+ " Active Deals");
        }
    }

    @Override
    public void finished(Resp r) {
        if (getActivity() == null)
            return;
        // Hidden for every response, before the null-data check.
        progressBar.setVisibility(View.GONE);
        if (r.getData()!=null){
            if (r.getType().equals("deals")) {
                swipeRefreshLayout.setRefreshing(false);
                // A non-200 reply stops the refresh spinner but shows nothing and leaves the list
                // as it is.
                if (r.getResponse() == 200) {
                    Log.d("sss",r.getData());
                    try {
                        JSONObject jsonObject = new JSONObject(r.getData());
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray.length()>0){
                            noitems.setVisibility(View.GONE);
                            active=new ArrayList<>();
                            inactive=new ArrayList<>();
                            active.clear();
                            inactive.clear();

                            for (int i = 0; i < jsonArray.length(); i++){

                                // Only the exact string "1" counts as active; any other status,
                                // including a missing one read as "", goes to inactive.
                                if (jsonArray.getJSONObject(i).optString("status").equals("1")){
                                    active.add(new CardItem(jsonArray.getJSONObject(i).optString("id"), jsonArray.getJSONObject(i).optString("title"), jsonArray.getJSONObject(i).optString("fineprint"), jsonArray.getJSONObject(i).optString("status"), jsonArray.getJSONObject(i).optString("startDate"), jsonArray.getJSONObject(i).optString("endDate"),jsonArray.getJSONObject(i).optString("updated_at")));

                                }else{
                                    inactive.add(new CardItem(jsonArray.getJSONObject(i).optString("id"), jsonArray.getJSONObject(i).optString("title"), jsonArray.getJSONObject(i).optString("fineprint"), jsonArray.getJSONObject(i).optString("status"), jsonArray.getJSONObject(i).optString("startDate"), jsonArray.getJSONObject(i).optString("endDate"),jsonArray.getJSONObject(i).optString("updated_at")));

                                }
                            }
                            // The format expected for updated_at, shared by both comparators
                            // below.
                            final SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                            // compare returns 1 when the first item was updated before the second,
                            // so later updates sort first. If either date fails to parse, the
                            // trace is printed and the pair counts as equal (0).
                            Collections.sort(active, new Comparator<CardItem>() {

                                public int compare(CardItem abc1, CardItem abc2) {

                                    int i = 0;

                                    try {

                                        Date a = sdff.parse(abc1.getUpdatedate());

                                        Date b = sdff.parse(abc2.getUpdatedate());

                                        if (!a.equals(b))

                                            i = a.before(b) ? 1 : -1;

                                    } catch (ParseException e) {

                                        e.printStackTrace();

                                    }

                                    return i;

                                }
                            });
                            Collections.sort(inactive, new Comparator<CardItem>() {

                                public int compare(CardItem abc1, CardItem abc2) {

                                    int i = 0;

                                    try {

                                        Date a = sdff.parse(abc1.getUpdatedate());

                                        Date b = sdff.parse(abc2.getUpdatedate());

                                        if (!a.equals(b))

                                            i = a.before(b) ? 1 : -1;

                                    } catch (ParseException e) {

                                        e.printStackTrace();

                                    }

                                    return i;

                                }
                            });
                            // Active deals are listed before inactive ones, each group already
                            // sorted newest first.
                            ar.addAll(active);
                            ar.addAll(inactive);
                            showwactive();
                            mAdapter.notifyDataSetChanged();

                        }else{
                            // The empty-state text appears and the header is recounted from
                            // whatever ar currently holds.
                            showwactive();
                            noitems.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
        else {
            // Without this, the swipe spinner would keep turning after a failed connection.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "Error in Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Called by the Adapter through Adapter.after so the header count follows changes the Adapter
     * makes to items in ar.
     */
    @Override
    public void update() {
        showwactive();
    }


}
