/*
 * Collects a deal's title, fine print, start date and time, and end date and time from a form,
 * then posts them to the merchant API. Each picker button carries a "no" or "yes" tag that records
 * whether a value has been chosen. The save handler checks the text fields and these tags in order
 * before calling uploadtoweb. The pickers are chained: the start time and end date need a start
 * date, and the end time needs a start time. Picking an earlier field resets the later ones so the
 * end cannot be left before the start. The server reply comes back through finished, which shows
 * the server message and, on success, posts a PostUpdate event and closes the screen.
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

/**
 * Implements ConnectionFinished so that, once the HttpPostRequest started in uploadtoweb
 * completes, its response is delivered to finished on this activity.
 */
public class AddDeal extends AppCompatActivity implements ConnectionFinished {
    Button datepick, datepick1, timepick, timepick1, save;
    EditText title, fineprint;
    ProgressDialog progressDialog;
    /**
     * date1 and date2 hold the chosen start and end dates as year/MM/dd with a zero-padded month
     * and day, kept apart from the day/month/year text shown on the buttons.
     */
    String date1, date2;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddeal);
        title = (EditText) findViewById(R.id.editText);
        fineprint = (EditText) findViewById(R.id.editText2);
        datepick = (Button) findViewById(R.id.button11);
        save = (Button) findViewById(R.id.button15);
        timepick = (Button) findViewById(R.id.button12);
        datepick1 = (Button) findViewById(R.id.button13);
        timepick1 = (Button) findViewById(R.id.button14);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Deal");

        // The "no" tags mark each picker as unset; the save handler and the dependent pickers read
        // these tags, not the button text, to know whether a value was picked.
        datepick.setTag("no");
        datepick1.setTag("no");
        timepick.setTag("no");
        timepick1.setTag("no");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs only when Connect.isinternet reports a connection. Checks stop
                // at the first failure, in the order title, fine print, start date, end date,
                // start time, end time, so only one error shows per tap.
                if (Connect.isinternet(getApplicationContext())) {
                    if (title.getText().toString().trim().length() == 0) {
                        title.setError("Required Field");
                        title.requestFocus();
                    } else if (fineprint.getText().toString().trim().length() == 0) {
                        fineprint.setError("Required Field");
                        fineprint.requestFocus();
                    } else if (datepick.getTag().equals("no")) {
                        Toast.makeText(getApplicationContext(), "Please select start date", Toast.LENGTH_LONG).show();
                    } else if (datepick1.getTag().equals("no")) {
                        Toast.makeText(getApplicationContext(), "Please select end date", Toast.LENGTH_LONG).show();
                    } else if (timepick.getTag().equals("no")) {
                        Toast.makeText(getApplicationContext(), "Please select start time", Toast.LENGTH_LONG).show();
                    } else if (timepick1.getTag().equals("no")) {
                        Toast.makeText(getApplicationContext(), "Please select end time", Toast.LENGTH_LONG).show();
                    } else {
                        // All four tags are "yes" here, so date1, date2 and both time labels hold
                        // picked values that uploadtoweb reads.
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


                final Dialog d = new Dialog(AddDeal.this);
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                d.setCanceledOnTouchOutside(false);
                d.setContentView(R.layout.datepick);
                d.show();
                Calendar c = Calendar.getInstance();
                final DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
                // The minimum is one second before now, so today stays selectable while past days
                // are blocked.
                datePicker.setMinDate(c.getTimeInMillis() - 1000);
                Button ok = (Button) d.findViewById(R.id.button17);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        datepick.setTag("yes");
                        // A new start date could fall after an already chosen end date, so any end
                        // date is reset to its placeholder and its tag set back to unset.
                        if (datepick1.getTag().equals("yes")) {
                            datepick1.setText("DD/MM/YYYY");
                            datepick1.setTag("no");
                        }
                        String date, da, mont;
                        // Day and month are padded to two digits. DatePicker months start at 0,
                        // hence the +1, so day 7 of the third month gives da "07" and mont "03".
                        if (datePicker.getDayOfMonth() >= 10) {
                            da = "" + datePicker.getDayOfMonth();
                        } else {
                            da = "0" + datePicker.getDayOfMonth();
                        }
                        if (datePicker.getMonth() + 1 >= 10) {
                            mont = "" + (datePicker.getMonth() + 1);
                        } else {
                            mont = "0" + (datePicker.getMonth() + 1);
                        }
                        // date1 keeps year/month/day for the upload, while the button shows
                        // day/month/year, which is the format the end-date picker parses back.
                        date1 = datePicker.getYear() + "/" + mont + "/" + da;
                        date = da + "/" + mont + "/" + datePicker.getYear();
                        datepick.setText(date);

                    }
                });

            }
        });
        timepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start time can only be chosen after a start date.
                if (datepick.getTag().equals("no")) {
                    Toast.makeText(getApplicationContext(), "First select start date.", Toast.LENGTH_LONG).show();

                } else {
                    final Dialog d = new Dialog(AddDeal.this);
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
                            // Changing the start time always clears the end time, because the
                            // lower limit on the end time is derived from the start time.
                            timepick1.setText("HH:MM");
                            timepick1.setTag("no");
                            String time, hr, min;
                            // Hour and minute are padded to a 24-hour HH:MM label; for example, 9
                            // and 5 become "09:05". The end-time dialog parses this exact text
                            // with the pattern HH:mm.
                            if (timePicker.getCurrentHour() >= 10) {
                                hr = "" + timePicker.getCurrentHour();
                            } else {
                                hr = "0" + timePicker.getCurrentHour();
                            }
                            if (timePicker.getCurrentMinute() >= 10) {
                                min = "" + timePicker.getCurrentMinute();
                            } else {
                                min = "0" + timePicker.getCurrentMinute();
                            }
                            time = hr + ":" + min;
                            timepick.setText(time);


                        }
                    });

                }


            }
        });
        timepick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end time is gated only on the start time being set.
                if (timepick.getTag().equals("no")) {
                    Toast.makeText(getApplicationContext(), "First select start time.", Toast.LENGTH_LONG).show();

                } else {
                    final Dialog d = new Dialog(AddDeal.this);
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    d.setCanceledOnTouchOutside(false);
                    d.setContentView(R.layout.timepick);
                    d.show();
                    final TimePicker timePicker = (TimePicker) d.findViewById(R.id.timePicker);
                    // When the start and end dates match, compared by their displayed dd/MM/yyyy
                    // text, the end time is held at or after the start time; on different dates
                    // any time is allowed.
                    if (datepick.getText().toString().equals(datepick1.getText().toString())) {
                        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        try {
                            final Date dd = sdf.parse(timepick.getText().toString());
                            timePicker.setCurrentHour(dd.getHours());
                            timePicker.setCurrentMinute(dd.getMinutes());
                            // TimePicker has no minimum-time setting, so this listener snaps back
                            // instead. A change earlier than the start time is replaced by the
                            // last valid value kept in mCurrentHour and mCurrentMinute. For
                            // example, with a start of 14:30, scrolling to 14:10 puts the picker
                            // back to the previous valid time.
                            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                                private int mCurrentHour = dd.getHours(), mCurrentMinute = dd.getMinutes();

                                @Override
                                public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                                    boolean valid = true;

                                    // check if the chosen value of hourOfDay or minuteOfHour are
                                    // valid and set valid to false if they are invalid
                                    if ((hourOfDay < dd.getHours()) || ((hourOfDay == dd.getHours()) && (minuteOfHour < dd.getMinutes()))) {
                                        valid = false;

                                        Log.d("sssINVALID", "" + minuteOfHour + "<" + dd.getMinutes());
                                    }

                                    if (valid) {
                                        mCurrentHour = hourOfDay;
                                        mCurrentMinute = minuteOfHour;
                                    }
                                    timePicker.setCurrentHour(mCurrentHour);
                                    timePicker.setCurrentMinute(mCurrentMinute);
                                }
                            });
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    Button ok = (Button) d.findViewById(R.id.button18);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            timepick1.setTag("yes");
                            String time, hr, min;
                            if (timePicker.getCurrentHour() >= 10) {
                                hr = "" + timePicker.getCurrentHour();
                            } else {
                                hr = "0" + timePicker.getCurrentHour();
                            }
                            if (timePicker.getCurrentMinute() >= 10) {
                                min = "" + timePicker.getCurrentMinute();
                            } else {
                                min = "0" + timePicker.getCurrentMinute();
                            }
                            time = hr + ":" + min;
                            timepick1.setText(time);

                        }
                    });

                }

            }
        });
        datepick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end date can only be chosen after a start date; its minimum comes from the
                // start date's displayed text.
                if (datepick.getTag().equals("no")) {
                    Toast.makeText(getApplicationContext(), "First select start date and time.", Toast.LENGTH_LONG).show();

                } else {
                    final Dialog d = new Dialog(AddDeal.this);
                    d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    d.setCanceledOnTouchOutside(false);
                    d.setContentView(R.layout.datepick);
                    d.show();
                    final DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        // Parsing the dd/MM/yyyy label gives midnight of the start day, so that
                        // day itself stays selectable. If parsing fails, no minimum is set.
                        Date dd = sdf.parse(datepick.getText().toString());
                        datePicker.setMinDate(dd.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Button ok = (Button) d.findViewById(R.id.button17);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            // Choosing an end date clears the end time, since the same-day limit
                            // on the end time may have changed.
                            datepick1.setTag("yes");
                            timepick1.setText("HH:MM");
                            timepick1.setTag("no");
                            String mont, da;
                            if (datePicker.getDayOfMonth() >= 10) {
                                da = "" + datePicker.getDayOfMonth();
                            } else {
                                da = "0" + datePicker.getDayOfMonth();
                            }
                            if (datePicker.getMonth() + 1 >= 10) {
                                mont = "" + (datePicker.getMonth() + 1);
                            } else {
                                mont = "0" + (datePicker.getMonth() + 1);
                            }
                            // date2 uses the same year/month/day layout as date1 so both upload
                            // fields share one format.
                            date2 = datePicker.getYear() + "/" + mont + "/" + da;
                            String date = da + "/" + mont + "/" + datePicker.getYear();
                            datepick1.setText(date);

                        }
                    });

                }

            }
        });
    }

    /**
     * Sends the form as named ConnectionItem fields, together with the stored token and store id
     * from Data. The progress dialog stays up until finished dismisses it.
     */
    void uploadtoweb() {
        progressDialog = new ProgressDialog(AddDeal.this);
        progressDialog.setMessage("Uploading..");
        progressDialog.show();
        ArrayList<ConnectionItem> items = new ArrayList<ConnectionItem>();
        items.add(new ConnectionItem("api_key", Data.getToken(getApplicationContext()), ""));
        items.add(new ConnectionItem("store_id", Data.getId(getApplicationContext()), ""));
        items.add(new ConnectionItem("title", title.getText().toString(), ""));
        items.add(new ConnectionItem("fineprint", fineprint.getText().toString(), ""));
        // Each timestamp is the stored date, the HH:MM label and ":00" for seconds, with slashes
        // then turned into dashes, giving the layout yyyy-MM-dd HH:mm:ss.
        String date = date1 + " " + timepick.getText().toString() + ":00";
        date = date.replaceAll("/", "-");
        Log.d("sssStart", date);
        items.add(new ConnectionItem("startDate", date, ""));
        date = date2 + " " + timepick1.getText().toString() + ":00";
        date = date.replaceAll("/", "-");
        Log.d("sssEnd", date);
        items.add(new ConnectionItem("endDate", date, ""));
        // This activity is passed as the ConnectionFinished target, along with the field list and
        // the "adddeal" label.
        HttpPostRequest obj = new HttpPostRequest(this, items, "adddeal");
        obj.execute("http://203.0.113.10/api/merchant/v1/add/offer");
    }

    @Override
    public void finished(Resp r) {
        // The dialog is dismissed first so that it closes on every outcome.
        progressDialog.dismiss();
        if (r.getData() != null) {
            // Only 200 and 201 count as success; a null body is treated as a connection error
            // regardless of the status code.
            if (r.getResponse() == 200 || r.getResponse() == 201) {
                try {
                    Log.d("sss", r.getData());
                    JSONObject jsonObject = new JSONObject(r.getData());
                    // On success the server's "messages" field is shown, a PostUpdate is posted on
                    // the default EventBus for subscribers to refresh, and the screen closes. A
                    // body that is not JSON leaves the screen open with no toast.
                    Toast.makeText(getApplicationContext(), jsonObject.optString("messages"), Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new PostUpdate());

                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(r.getData());
                    // Error bodies carry a "message" value. Quotes and square brackets are
                    // stripped so that an array of messages reads as plain text; for example,
                    // ["Title taken"] becomes Title taken.
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), "Error in Connection", Toast.LENGTH_LONG).show();
        }
    }
}
