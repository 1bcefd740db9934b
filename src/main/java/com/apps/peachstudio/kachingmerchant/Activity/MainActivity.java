package com.apps.peachstudio.kachingmerchant.Activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Db.Store;
import com.apps.peachstudio.kachingmerchant.Event.MoveToDeals;
import com.apps.peachstudio.kachingmerchant.Fragments.About;
import com.apps.peachstudio.kachingmerchant.Fragments.ChangePassword;
import com.apps.peachstudio.kachingmerchant.Fragments.Edit;
import com.apps.peachstudio.kachingmerchant.Fragments.EditProfile;
import com.apps.peachstudio.kachingmerchant.Fragments.Home;
import com.apps.peachstudio.kachingmerchant.Fragments.Support;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ConnectionFinished {
    static final String[] MENU = {"Edit Store", "Edit Profile", "Change Password", "About", "Support"};
    // one Home, the only one registered for PostUpdate (from its start until it is destroyed)
    Home home = new Home();
    EventBus eventBus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        show(home, "Deals");
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        ar.add(new ConnectionItem("api_key", Data.getToken(getApplicationContext()), "string"));
        new HttpPostRequest(this, ar, "info").execute("http://203.0.113.10/api/merchant/v1/info");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    public void onEvent(MoveToDeals event) {
        show(home, "Deals");
    }

    void show(Fragment fragment, String title) {
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++)
            menu.add(Menu.NONE, i, i, MENU[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment[] fragments = {new Edit(), new EditProfile(), new ChangePassword(), new About(), new Support()};
        show(fragments[item.getItemId()], MENU[item.getItemId()]);
        return true;
    }

    @Override
    public void finished(Resp r) {
        if (r.getData() != null && r.getResponse() == 200) {
            try {
                JSONObject data = new JSONObject(r.getData()).getJSONObject("data");
                ContentValues contentValues = new ContentValues();
                contentValues.put("tags", data.optString("tags"));
                contentValues.put("cities", data.optString("cities"));
                contentValues.put("states", data.optString("states"));
                contentValues.put("country", data.optString("country"));
                contentValues.put("support", data.optString("msupport"));
                contentValues.put("about", data.optString("mabout"));
                Store.delStore(getApplicationContext());
                Store.addStore(contentValues, getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
