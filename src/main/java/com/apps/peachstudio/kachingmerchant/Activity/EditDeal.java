/*
 * Edits an existing deal: the title, fine print and start and end date-times arrive as intent
 * extras, are shown in two text fields and four picker buttons, and are posted back to the
 * server's edit-offer endpoint. Each picker button carries a "yes" or "no" tag telling whether it
 * holds a chosen value, and the click handlers use those tags to force an order: start date before
 * start time and end date, start time before end time. Choosing an earlier field again clears the
 * end fields that depend on it. The chosen start and end days are also kept in date1 and date2,
 * which uploadtoweb joins with the time buttons' text. The reply comes back through finished,
 * which on success posts a PostUpdate event on the default EventBus and closes the screen.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.HttpPostRequest;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Event.PostUpdate;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDeal extends AppCompatActivity implements ConnectionFinished {
    EditText title;
    EditText fineprint;
    /**
     * The four picker buttons double as value holders: their text is the displayed date or time,
     * and their tag is "yes" once a value is set and "no" after it has been cleared.
     */
    Button datepick, datepick1, timepick, timepick1, save;
    ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back key; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editdeal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Deal");
        title = (EditText) findViewById(R.id.editText);
        fineprint = (EditText) findViewById(R.id.editText2);
        datepick = (Button) findViewById(R.id.button11);
        timepick = (Button) findViewById(R.id.button12);
        datepick1 = (Button) findViewById(R.id.button13);
        timepick1 = (Button) findViewById(R.id.button14);
        save = (Button) findViewById(R.id.button15);
        title.setText(getIntent().getStringExtra("title"));
        fineprint.setText(getIntent().getStringExtra("descr"));
        // The date extras are expected as yyyy-MM-dd HH:mm:ss; a parse failure is only logged and
        // leaves the buttons, date1 and date2 without the values set below.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = df.parse(getIntent().getStringExtra("startdate"));
            SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
            datepick.setText(df1.format(d));
            d = df.parse(getIntent().getStringExtra("enddate"));
            datepick1.setText(df1.format(d));
            // df1 is reused for the time pattern while d still holds the end date, so the end time
            // is filled before the start date is parsed again for the start time.
            df1 = new SimpleDateFormat("HH:mm");
            timepick1.setText(df1.format(d));
            d = df.parse(getIntent().getStringExtra("startdate"));
            timepick.setText(df1.format(d));
            // d holds the start date again here, so date1 gets the start day and date2 the end
            // day, both as yyyy-MM-dd. Picker choices later store them as yyyy/MM/dd, and
            // uploadtoweb turns slashes into dashes, so both forms end up alike.
            df1 = new SimpleDateFormat("yyyy-MM-dd");
            date1 = df1.format(d);
            d = df.parse(getIntent().getStringExtra("enddate"));
            date2 = df1.format(d);
            // After a successful parse all four values are present, so every tag starts as "yes"
            // and the ordering checks pass without reopening any picker.
            datepick.setTag("yes");
            datepick1.setTag("yes");
            timepick.setTag("yes");
            timepick1.setTag("yes");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: connection, non-blank title,
                // non-blank fine print, then the end date and end time tags. Only the end fields
                // are tag-checked because choosing a start value is what clears them.
                if (Connect.isinternet(getApplicationContext())) {
                    if(title.getText().toString().trim().length()==0)
                    {
                        title.setError("Required Field");
                        title.requestFocus();
                    }
                    else if(fineprint.getText().toString().trim().length()==0)
                    {
                        fineprint.setError("Required Field");
                        fineprint.requestFocus();
                    }
                    else if(datepick1.getTag().equals("no"))
                    {
                        Toast.makeText(getApplicationContext(), "Please select end date", Toast.LENGTH_LONG).show();
                    }
                    else if(timepick1.getTag().equals("no"))
                    {
                        Toast.makeText(getApplicationContext(), "Please select end time", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        uploadtoweb();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        });
        datepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d = new Dialog(EditDeal.this);
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                d.setCanceledOnTouchOutside(false);
                d.setContentView(R.layout.datepick);
                d.show();
                final Calendar c = Calendar.getInstance();
                final DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
                // The minimum is set one second before now, so past days can't be picked while the
                // current day stays selectable.
                datePicker.setMinDate(c.getTimeInMillis() - 1000);
                Button ok = (Button) d.findViewById(R.id.button17);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        d.dismiss();
                        // A new start date invalidates an end date already chosen, which is reset
                        // to its placeholder with tag "no" so it must be picked again against the
                        // new start.
                        datepick.setTag("yes");
                        if (datepick1.getTag().equals("yes")) {
                            datepick1.setText("DD/MM/YYYY");
                            datepick1.setTag("no");
                        }
                        String di = "", mo = "";
                        // Day and month are zero-padded to two digits; DatePicker months are
                        // zero-based, so month index 2 with day 7 gives mo "03" and di "07".
                        if (datePicker.getDayOfMonth() >= 10) {
                            di = di + datePicker.getDayOfMonth();
                        } else {
                            di = di + "0" + datePicker.getDayOfMonth();
                        }
                        if ((datePicker.getMonth() + 1) >= 10) {
                            mo = mo + (datePicker.getMonth() + 1);
                        } else {
                            mo = mo + "0" + (datePicker.getMonth() + 1);
                        }
                        // date1 is stored year first for the upload, while the button shows day
                        // first, as in yyyy/03/07 versus 07/03/yyyy.
                        date1 = datePicker.getYear() + "/" + mo + "/" + di;
                        datepick.setText(di + "/" + mo + "/" + datePicker.getYear());

                    }
                });
            }
        });
        timepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A start time can be chosen only once the start date holds a value.
                if (datepick.getTag().equals("no")) {
                    Toast.makeText(getApplicationContext(), "First select start date.", Toast.LENGTH_LONG).show();
                } else {
                    final Dialog d = new Dialog(EditDeal.this);
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    d.setCanceledOnTouchOutside(false);
                    d.setContentView(R.layout.timepick);
                    d.show();
                    final TimePicker timePicker = (TimePicker) d.findViewById(R.id.timePicker);

                    Button ok = (Button) d.findViewById(R.id.button18);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            d.dismiss();
                            timepick.setTag("yes");
                            // Changing the start time always clears the end time, since an end
                            // time chosen earlier may now lie before it on the same day.
                            timepick1.setText("HH:MM");
                            timepick1.setTag("no");
                            String h = "", m = "";
                            // Hour and minute are zero-padded, so 9 hours and 5 minutes become
                            // "09:05", the HH:mm form that the same-day check parses and
                            // uploadtoweb appends.
                            if (timePicker.getCurrentHour() >= 10) {
                                h = h + timePicker.getCurrentHour();
                            } else {
                                h = h + "0" + timePicker.getCurrentHour();
                            }
                            if ((timePicker.getCurrentMinute()) >= 10) {
                                m = m + (timePicker.getCurrentMinute());
                            } else {
                                m = m + "0" + (timePicker.getCurrentMinute());
                            }
                            timepick.setText(h + ":" + m);

                        }
                    });
                }
            }
        });
        timepick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end time can be chosen only once the start time holds a value.
                if (timepick.getTag().equals("no")) {
                    Toast.makeText(getApplicationContext(), "First select start time.", Toast.LENGTH_LONG).show();
                } else {
                    final Dialog d = new Dialog(EditDeal.this);
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    d.setCanceledOnTouchOutside(false);
                    d.setContentView(R.layout.timepick);
                    d.show();
                    final TimePicker timePicker = (TimePicker) d.findViewById(R.id.timePicker);
                    // On the same day, keep the end time from going before the start time
                    if (datepick.getText().toString().equals(datepick1.getText().toString())) {
                        // The start button's HH:mm text presets the picker and becomes the lower
                        // bound; the same-day test above compares the two displayed dd/MM/yyyy
                        // texts.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        try {
                            final Date dd = sdf.parse(timepick.getText().toString());
                            timePicker.setCurrentHour(dd.getHours());
                            timePicker.setCurrentMinute(dd.getMinutes());
                            // The listener snaps the picker back to the last accepted time
                            // whenever the user moves before the start. With a start of 14:30,
                            // moving to 13:45 or 14:10 resets the picker to 14:30 (or to a later
                            // time accepted since), while 14:45 is accepted and remembered.
                            timePicker.setOnTimeChangedListener(
                                    new TimePicker.OnTimeChangedListener() {
                                        // These fields hold the last accepted time, starting at
                                        // the start time itself.
                                        private int mCurrentHour = dd.getHours();
                                        private int mCurrentMinute = dd.getMinutes();

                                        @Override
                                        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                                            boolean validTime = true;
                                            // An earlier hour is always rejected; within the start
                                            // hour, only an earlier minute is rejected.
                                            if (hourOfDay < dd.getHours()) {
                                                validTime = false;
                                                Log.d("sssINVALID", minute + "<" + dd.getMinutes());
                                            } else if (hourOfDay == dd.getHours() && minute < dd.getMinutes()) {
                                                validTime = false;
                                                Log.d("sssINVALID", minute + "<" + dd.getMinutes());
                                            }

                                            if (validTime) {
                                                mCurrentHour = hourOfDay;
                                                mCurrentMinute = minute;
                                            }

                                            timePicker.setCurrentHour(mCurrentHour);
                                            timePicker.setCurrentMinute(mCurrentMinute);
                                        }
                                    });
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // When the end day differs from the start day no listener is attached, so any
                    // time is accepted.
                    Button ok = (Button) d.findViewById(R.id.button18);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            d.dismiss();
                            timepick1.setTag("yes");
                            String h = "", m = "";
                            if (timePicker.getCurrentHour() >= 10) {
                                h = h + timePicker.getCurrentHour();
                            } else {
                                h = h + "0" + timePicker.getCurrentHour();
                            }
                            if ((timePicker.getCurrentMinute()) >= 10) {
                                m = m + (timePicker.getCurrentMinute());
                            } else {
                                m = m + "0" + (timePicker.getCurrentMinute());
                            }
                            timepick1.setText(h + ":" + m);
                        }
                    });
                }
            }
        });
        datepick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date needs a start date, whose text sets the picker's minimum below so
                // the end can't fall on an earlier day.
                if (datepick.getTag().equals("no")) {
                    Toast.makeText(getApplicationContext(), "First select start date and time.", Toast.LENGTH_LONG).show();
                } else {
                    final Dialog d = new Dialog(EditDeal.this);
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    d.setCanceledOnTouchOutside(false);
                    d.setContentView(R.layout.datepick);
                    d.show();

                    final DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
                    try {
                        // The start button's dd/MM/yyyy text parses to midnight of that day, so
                        // the start day itself stays selectable; if parsing fails, only the stack
                        // trace is printed and no minimum is set.
                        datePicker.setMinDate(new SimpleDateFormat("dd/MM/yyyy").parse(datepick.getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Button ok = (Button) d.findViewById(R.id.button17);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            datepick1.setTag("yes");
                            // A new end date clears the end time, because whether the same-day
                            // bound applies depends on which day is chosen.
                            timepick1.setText("HH:MM");
                            timepick1.setTag("no");
                            String di = "", mo = "";
                            if (datePicker.getDayOfMonth() >= 10) {
                                di = di + datePicker.getDayOfMonth();
                            } else {
                                di = di + "0" + datePicker.getDayOfMonth();
                            }
                            if ((datePicker.getMonth() + 1) >= 10) {
                                mo = mo + (datePicker.getMonth() + 1);
                            } else {
                                mo = mo + "0" + (datePicker.getMonth() + 1);
                            }
                            // Stored in the same yyyy/MM/dd form as date1.
                            date2 = datePicker.getYear() + "/" + mo + "/" + di;
                            datepick1.setText(di + "/" + mo + "/" + datePicker.getYear());
                        }
                    });
                }
            }
        });
    }

    /**
     * Start and end days for the upload, filled from the intent extras in onCreate and replaced by
     * each date picker choice.
     */
    String date1, date2;

    void uploadtoweb() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading..");
        progressDialog.show();
        ArrayList<ConnectionItem> connectionItems = new ArrayList<>();
        // The token and store id come from Data; the offer id comes from the launching intent.
        connectionItems.add(new ConnectionItem("api_key", Data.getToken(getApplicationContext()), ""));
        connectionItems.add(new ConnectionItem("store_id", Data.getId(getApplicationContext()), ""));
        connectionItems.add(new ConnectionItem("offer_id", getIntent().getStringExtra("id"), ""));
        connectionItems.add(new ConnectionItem("title", title.getText().toString(), ""));
        connectionItems.add(new ConnectionItem("fineprint", fineprint.getText().toString(), ""));
        // The start value is date1, the start time and ":00" seconds, with slashes turned into
        // dashes: yyyy/03/07 with 09:05 becomes yyyy-03-07 09:05:00, the same layout the intent
        // extras arrived in.
        String s = date1 + " " + timepick.getText().toString() + ":00";
        s = s.replaceAll("/", "-");
        Log.d("sssStart", s);
        connectionItems.add(new ConnectionItem("startDate", s, ""));
        s = date2 + " " + timepick1.getText().toString() + ":00";
        s = s.replaceAll("/", "-");
        Log.d("sssEnd", s);
        connectionItems.add(new ConnectionItem("endDate", s, ""));
        // The "edit" tag and this activity as listener route the reply to finished.
        HttpPostRequest httpPostRequest = new HttpPostRequest(this, connectionItems, "edit");
        httpPostRequest.execute("http://203.0.113.10/api/merchant/v1/edit/offer");
    }

    @Override
    public void finished(Resp resp) {
        // Dismissed before any branch, so the dialog closes on success, on an error status and on
        // a failed connection alike.
        progressDialog.dismiss();
        if (resp.getData() != null) {
            // Both 200 and 201 count as success; the "messages" value is shown as-is, without the
            // bracket stripping used for errors.
            if (resp.getResponse() == 200 || resp.getResponse() == 201) {
                try {
                    JSONObject jsonObject = new JSONObject(resp.getData());

                    Toast.makeText(getApplicationContext(), jsonObject.optString("messages"), Toast.LENGTH_LONG).show();
                    // Subscribers to PostUpdate are told the deal changed before this screen
                    // closes; the event is posted only when the body parses as JSON.
                    EventBus.getDefault().post(new PostUpdate());
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {

                    JSONObject jsonObject = new JSONObject(resp.getData());

                    // On an error status only the "message" key is read, with quotes and square
                    // brackets stripped, so ["Title is required"] shows as Title is required; a
                    // missing key gives optString's empty string and an empty toast.
                    Toast.makeText(getApplicationContext(),jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // A null body means no response was obtained.
            Toast.makeText(getApplicationContext(), "Error in Connection", Toast.LENGTH_LONG).show();
        }
    }
}
