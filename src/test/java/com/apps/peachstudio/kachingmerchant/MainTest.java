/*
 * Drives MainActivity and its drawer pages against the server for a merchant with a store and
 * address. open builds the activity and waits for the first load; menu switches pages through the
 * drawer; home, deals, card and cardTitle read the Home list; deal and serverDeal add and read
 * offers through the API directly. Each action is made by taps, typed text and the dialogs'
 * confirm buttons, and its result is checked on screen and on the server.
 */
package com.apps.peachstudio.kachingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.apps.peachstudio.kachingmerchant.Activity.AddDeal;
import com.apps.peachstudio.kachingmerchant.Activity.EditDeal;
import com.apps.peachstudio.kachingmerchant.Activity.MainActivity;
import com.apps.peachstudio.kachingmerchant.Db.Store;
import com.apps.peachstudio.kachingmerchant.Db.User;
import com.apps.peachstudio.kachingmerchant.Event.MoveToDeals;
import com.apps.peachstudio.kachingmerchant.Fragments.About;
import com.apps.peachstudio.kachingmerchant.Fragments.ChangePassword;
import com.apps.peachstudio.kachingmerchant.Fragments.Edit;
import com.apps.peachstudio.kachingmerchant.Fragments.EditProfile;
import com.apps.peachstudio.kachingmerchant.Fragments.Home;
import com.apps.peachstudio.kachingmerchant.Fragments.Support;
import com.apps.peachstudio.kachingmerchant.Views.WorkaroundMapFragment;

import java.net.URL;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tall screen keeps every card and form field laid out; findViewHolderForAdapterPosition gives
 * null for rows that are not.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class MainTest extends Base {
    ActivityController<MainActivity> screen;
    MainActivity main;

    MainActivity open() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Ready once Store has its support text and Home's pp view is hidden.
        waitFor(() -> Store.getSupport(main) != null && !home().getView().findViewById(R.id.pp).isShown());
        return main;
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    Fragment menu(int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        // Waits for a page other than Home, so this cannot return to Home; a MoveToDeals event
        // does that.
        waitFor(() -> shown() != null && shown().getView() != null && !(shown() instanceof Home));
        return shown();
    }

    Home home() {
        return (Home) shown();
    }

    String deals() {
        return ((TextView) home().getView().findViewById(R.id.textView3)).getText().toString();
    }

    View card(int position) {
        RecyclerView list = (RecyclerView) home().getView().findViewById(R.id.my_recycler_view);
        // Throws NullPointerException until the list has a holder for the row, which waitFor takes
        // as not yet.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String cardTitle(int position) {
        return ((TextView) card(position).findViewById(R.id.textView29)).getText().toString();
    }

    void deal(String title, String status) throws Exception {
        // Adds an offer, takes the last one listed as the new one and sets its status; the index
        // checks of serverDeal rely on the server listing offers in the order they were added.
        post("v1/add/offer", "api_key", apiKey, "store_id", storeId, "title", title, "fineprint", title + " terms",
                "startDate", "2026-12-01 10:00:00", "endDate", "2026-12-31 20:00:00");
        JSONArray all = post("v1/offers", "api_key", apiKey, "store_id", storeId).getJSONArray("data");
        post("v1/edit/offer", "api_key", apiKey, "store_id", storeId, "offer_id",
                all.getJSONObject(all.length() - 1).getString("id"), "status", status);
    }

    /** Sets the time picker of the dialog on top. */
    static void time(int hour, int minute) {
        // The topmost dialog must be the time picker dialog.
        TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    JSONObject serverDeal(int index) throws Exception {
        return post("v1/offers", "api_key", apiKey, "store_id", storeId).getJSONArray("data").getJSONObject(index);
    }

    @Test
    public void mainScreenShowsHomeReachesEveryScreenAndKeepsTheStoreTable() throws Exception {
        merchant(true, true);
        open();
        Home deals = home();
        // Zero deals read No Active Deals, one reads 1 Active Deal, more read the count followed
        // by Active Deals.
        assertEquals("No Active Deals", deals());
        assertTrue(Store.getTags(main).contains("Electronics"));
        assertTrue(Store.getCity(main).contains("Mumbai"));
        assertTrue(menu(0) instanceof Edit);
        assertTrue(menu(1) instanceof EditProfile);
        assertTrue(menu(2) instanceof ChangePassword);
        assertEquals(Store.getAbout(main), ((TextView) menu(3).getView().findViewById(R.id.textView14)).getText().toString());
        assertTrue(shown() instanceof About);
        assertEquals(Store.getSupport(main), ((TextView) menu(4).getView().findViewById(R.id.textView14)).getText().toString());
        assertTrue(shown() instanceof Support && Store.getSupport(main).startsWith("Write to support"));
        // Home is off EventBus once another page replaces it, and the activity once destroyed.
        assertFalse(EventBus.getDefault().isRegistered(deals));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void dealsListActiveFirstNewestFirstAndTheSwitchChangesTheServer() throws Exception {
        merchant(true, true);
        // The server holds Old active at 0, Off deal at 1 and New active at 2; the list shows
        // active deals first, newest first, so card 2 is Off deal and card 0 New active, which is
        // why card 2 changes serverDeal(1) and card 0 changes serverDeal(2).
        deal("Old active", "1");
        deal("Off deal", "0");
        deal("New active", "1");
        open();
        assertEquals("2 Active Deals", deals());
        assertEquals("New active", cardTitle(0));
        assertEquals("Old active", cardTitle(1));
        assertEquals("Off deal", cardTitle(2));
        ((SwitchCompat) card(2).findViewById(R.id.switch1)).setChecked(true);
        waitFor(() -> deals().equals("3 Active Deals"));
        assertEquals("1", serverDeal(1).getString("status"));
        ((SwitchCompat) card(0).findViewById(R.id.switch1)).setChecked(false);
        waitFor(() -> deals().equals("2 Active Deals"));
        assertEquals("0", serverDeal(2).getString("status"));
    }

    @Test
    public void previewShowsTheDealInADialog() throws Exception {
        merchant(true, true);
        deal("Two for one", "1");
        open();
        card(0).findViewById(R.id.button10).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dd") != null);
        View preview = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dd")).getView();
        assertEquals("Two for one", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals("Two for one terms", ((TextView) preview.findViewById(R.id.fineprint)).getText().toString());
        assertTrue(((TextView) preview.findViewById(R.id.enddate)).getText().toString().contains("2026-12-31 20:00:00"));
    }

    @Test
    public void addDealChecksItsFieldsSendsItAndHomeReloads() throws Exception {
        merchant(true, true);
        open();
        home().getView().findViewById(R.id.button4).performClick();
        AddDeal add = next(main, AddDeal.class);
        type(add.getWindow().getDecorView(), R.id.editText, "Free dessert");
        type(add.getWindow().getDecorView(), R.id.editText2, "With a meal");
        add.findViewById(R.id.button15).performClick();
        assertEquals("Please select start date", toast());
        // Each pair opens a picker and taps its confirm button, in order start date, start time,
        // end date, end time; button17 confirms dates and button18 times, and only the start time
        // is set, to 23:59.
        for (int[] pick : new int[][]{{R.id.button11, R.id.button17}, {R.id.button12, R.id.button18},
                {R.id.button13, R.id.button17}, {R.id.button14, R.id.button18}}) {
            add.findViewById(pick[0]).performClick();
            if (pick[0] == R.id.button12)
                time(23, 59);
            ShadowDialog.getLatestDialog().findViewById(pick[1]).performClick();
        }
        // on the start's day the end time starts at the start time, and goes back to it, not before it
        assertEquals("23:59", text(add, R.id.button14));
        add.findViewById(R.id.button14).performClick();
        time(23, 58);
        ShadowDialog.getLatestDialog().findViewById(R.id.button18).performClick();
        assertEquals("23:59", text(add, R.id.button14));
        add.findViewById(R.id.button15).performClick();
        // AddDeal finishes only after the server took the deal; Home then reloads on its own.
        waitFor(() -> add.isFinishing());
        assertEquals("Free dessert", serverDeal(0).getString("title"));
        waitFor(() -> deals().equals("1 Active Deal") && cardTitle(0).equals("Free dessert"));
    }

    @Test
    public void editDealIsFilledFromTheCardAndHomeReloads() throws Exception {
        merchant(true, true);
        deal("Two for one", "1");
        open();
        card(0).findViewById(R.id.butedit).performClick();
        EditDeal edit = next(main, EditDeal.class);
        assertEquals("Two for one", ((EditText) edit.findViewById(R.id.editText)).getText().toString());
        // The end date comes back as day/month/year and the end time as hours and minutes, both
        // from the server's date-time text.
        assertEquals("31/12/2026", ((TextView) edit.findViewById(R.id.button13)).getText().toString());
        assertEquals("20:00", ((TextView) edit.findViewById(R.id.button14)).getText().toString());
        type(edit.getWindow().getDecorView(), R.id.editText, "Three for one");
        edit.findViewById(R.id.button15).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals("Three for one", serverDeal(0).getString("title"));
        // The end that was not touched is sent back unchanged.
        assertEquals("2026-12-31 20:00:00", serverDeal(0).getString("endDate"));
        waitFor(() -> cardTitle(0).equals("Three for one"));
    }

    @Test
    public void editDealAsksForTheEndAgainOnceTheStartChanges() throws Exception {
        merchant(true, true);
        deal("Two for one", "1");
        open();
        card(0).findViewById(R.id.butedit).performClick();
        EditDeal edit = next(main, EditDeal.class);
        // A new start date clears the end date and then the end time, hence the two toasts in
        // turn.
        edit.findViewById(R.id.button11).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button17).performClick();
        edit.findViewById(R.id.button15).performClick();
        assertEquals("Please select end date", toast());
        edit.findViewById(R.id.button13).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button17).performClick();
        edit.findViewById(R.id.button15).performClick();
        assertEquals("Please select end time", toast());
        edit.findViewById(R.id.button14).performClick();
        // 9:00 is before the unchanged 10:00 start on the same day, so the end time is raised to
        // 10:00 and the server gets equal start and end.
        time(9, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button18).performClick();
        assertEquals("10:00", text(edit, R.id.button14));
        edit.findViewById(R.id.button15).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals(serverDeal(0).getString("startDate"), serverDeal(0).getString("endDate"));
    }

    @Test
    public void editStoreLoadsTheStoreAndSendsTheChanges() throws Exception {
        merchant(true, true);
        open();
        Fragment store = menu(0);
        View edit = store.getView();
        // The tag ids sent at sign-up come back as names once the page has loaded.
        waitFor(() -> ((TextView) edit.findViewById(R.id.spinner)).getText().toString().trim().equals("Food, Spa"));
        assertEquals("Asha Sweets", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("400050", ((TextView) edit.findViewById(R.id.pincode)).getText().toString());
        WorkaroundMapFragment map = (WorkaroundMapFragment) store.getChildFragmentManager().findFragmentById(R.id.map1);
        type(edit, R.id.name, "Asha Sweet House");
        // The tap on linphoto opens the gallery pick; the chosen picture goes up with the save.
        byte[] picked = pickPicture(main, edit.findViewById(R.id.linphoto));
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> shown() instanceof Home);
        keptAsPicked(picked);
        JSONObject details = post("v1/store/details", "api_key", apiKey).getJSONObject("data").getJSONObject("store");
        assertEquals("Asha Sweet House", details.getString("store_name"));
        assertEquals(2, details.getJSONArray("tags").length());
        assertEquals("1", details.getJSONObject("address").getString("city_id"));
        // The saved latitude is the map camera's target, not a typed value.
        assertEquals(map.getMap().getCameraPosition().target.latitude, details.getJSONObject("address").getDouble("latitude"), 1e-9);
        assertEquals("Asha Sweet House", User.getTitle(main));
        // The stored image URL must be reachable and give a non-empty body.
        assertTrue(new URL(User.getImage(main)).openStream().readAllBytes().length > 0);
    }

    @Test
    public void editProfileChecksANewMobileByOtp() throws Exception {
        merchant(true, true);
        open();
        View profile = menu(1).getView();
        waitFor(() -> ((TextView) profile.findViewById(R.id.mobile)).getText().toString().equals("9876543210"));
        // A second merchant takes an email so that the first edit collides with it.
        String key = post("sendOtp", "email", "ravi@shop.in", "mobile", "9000000001").getString("data");
        post("validateOtp", "mobile_key", key, "otp", otp("9000000001"));
        post("register", "name", "Ravi", "email", "ravi@shop.in", "password", "secret1", "mobile", "9000000001", "mobile_key", key);
        type(profile, R.id.email, "ravi@shop.in");
        profile.findViewById(R.id.button).performClick();
        waitFor(() -> toast().equals("The email has already been taken."));
        // The refusal also closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(profile, R.id.email, "asha@shop.in");
        type(profile, R.id.name, "Asha Rao");
        type(profile, R.id.mobile, "9123456789");
        profile.findViewById(R.id.button).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("otp") != null);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("otp")).getView();
        // Only the code is typed and no tap follows, so the dialog sends it by itself.
        type(dialog, R.id.otp, otp("9123456789"));
        waitFor(() -> shown() instanceof Home && Data.getMobile(main).equals("9123456789"));
        JSONObject user = post("v1/store/details", "api_key", apiKey).getJSONObject("data").getJSONObject("user");
        assertEquals("Asha Rao", user.getString("name"));
        assertEquals("9123456789", user.getString("mobile"));
        // a key the server no longer takes leaves the page empty
        Data.storeToken(main, "expired");
        menu(1);
        // The page's loading dialog must close even when the reply is refused.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagesTellAConnectionFailureAndStopLoading() throws Exception {
        merchant(true, true);
        open();
        View store = menu(0).getView();
        waitFor(() -> ((TextView) store.findViewById(R.id.name)).getText().length() > 0);
        failsOpenly(store.findViewById(R.id.button)::performClick);
        View profile = menu(1).getView();
        waitFor(() -> ((TextView) profile.findViewById(R.id.mobile)).getText().length() > 0);
        failsOpenly(profile.findViewById(R.id.button)::performClick);
        EventBus.getDefault().post(new MoveToDeals());
        waitFor(() -> shown() instanceof Home && !home().getView().findViewById(R.id.pp).isShown());
        // pull to refresh
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home().getView().findViewById(R.id.swipeRefreshLayout);
        // The listener is read from the private mListener field and called as a pull would;
        // setRefreshing(true) first lets the last assert show that the failure turns the spinner
        // off.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        failsOpenly(((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe))::onRefresh);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void changePasswordTellsUpdatedInvalidAndRefused() throws Exception {
        merchant(true, true);
        open();
        View change = menu(2).getView();
        type(change, R.id.oldpassword, "not-mine");
        type(change, R.id.password, "secret2");
        change.findViewById(R.id.button).performClick();
        waitFor(() -> toast().equals("Invalid Password"));
        type(change, R.id.oldpassword, "secret1");
        type(change, R.id.password, "secret1");
        change.findViewById(R.id.button).performClick();
        waitFor(() -> toast().startsWith("The new password must"));
        type(change, R.id.password, "secret2");
        change.findViewById(R.id.button).performClick();
        waitFor(() -> toast().equals("Password Updated") && shown() instanceof Home);
        // Signing in with the new password returns data.
        assertEquals(200, post("login", "email", "asha@shop.in", "password", "secret2").has("data") ? 200 : 401);
        // the owner goes to another page before the reply comes
        change = menu(2).getView();
        type(change, R.id.oldpassword, "secret2");
        type(change, R.id.password, "secret3");
        change.findViewById(R.id.button).performClick();
        // Taken before leaving, since the page that opened it is about to be replaced.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(main).clickMenuItem(3);
        main.getSupportFragmentManager().executePendingTransactions();
        // The dialog closes though its page is gone, and the server still applies the change.
        waitFor(() -> !loading.isShowing());
        assertTrue(shown() instanceof About);
        assertTrue(post("login", "email", "asha@shop.in", "password", "secret3").has("data"));
    }
}
