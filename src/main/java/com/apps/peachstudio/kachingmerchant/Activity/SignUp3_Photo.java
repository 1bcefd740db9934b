package com.apps.peachstudio.kachingmerchant.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apps.peachstudio.kachingmerchant.Connect;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionFinished;
import com.apps.peachstudio.kachingmerchant.Connection.ConnectionPostMulti;
import com.apps.peachstudio.kachingmerchant.Connection.Resp;
import com.apps.peachstudio.kachingmerchant.Data;
import com.apps.peachstudio.kachingmerchant.Db.User;
import com.apps.peachstudio.kachingmerchant.Item.ConnectionItem;
import com.apps.peachstudio.kachingmerchant.Photo;
import com.apps.peachstudio.kachingmerchant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp3_Photo extends AppCompatActivity implements ConnectionFinished {
    static final int REQUEST_IMAGE_CAPTURE = 1897;
    LinearLayout linphoto;
    ImageView imageView;
    Button submit;
    String mCurrentPhotoPath;
    ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup3photo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Store Logo");
        linphoto = (LinearLayout) findViewById(R.id.linphoto);
        imageView = (ImageView) findViewById(R.id.imageView25);
        submit = (Button) findViewById(R.id.button);
        linphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Connect.isinternet(getApplicationContext()))
                    uploadtoweb();
                else
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            mCurrentPhotoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            Bitmap bitmap = Photo.getBitmapSafely(mCurrentPhotoPath, 1);
            if (bitmap != null) {
                try {
                    // the scaled-down JPEG goes to a file of the app's own; the picked one stays as it is
                    bitmap = Photo.scaleDown(bitmap, 1020, true);
                    File file = new File(getCacheDir(), "logo.jpg");
                    OutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    fOut.close();
                    mCurrentPhotoPath = file.getAbsolutePath();
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                mCurrentPhotoPath = null;
                Toast.makeText(getApplicationContext(), "Error in loading image\nPlease try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    void uploadtoweb() {
        ArrayList<ConnectionItem> ar = new ArrayList<>();
        ar.add(new ConnectionItem("api_key", Data.getToken(getApplicationContext()), "string"));
        ar.add(new ConnectionItem("store_name", getIntent().getStringExtra("name"), "string"));
        ar.add(new ConnectionItem("description", getIntent().getStringExtra("descr"), "string"));
        ar.add(new ConnectionItem("tags", getIntent().getStringExtra("tags"), "string"));
        ar.add(new ConnectionItem("cost_two", getIntent().getStringExtra("cost"), "string"));
        ar.add(new ConnectionItem("landline", getIntent().getStringExtra("landline"), "string"));
        if (mCurrentPhotoPath != null)
            ar.add(new ConnectionItem("logo", mCurrentPhotoPath, "photo"));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();
        new ConnectionPostMulti(this, ar, "store").execute("http://203.0.113.10/api/merchant/v1/add/store");
    }

    @Override
    public void finished(Resp r) {
        progressDialog.dismiss();
        if (r == null || r.getData() == null) {
            Toast.makeText(getApplicationContext(), "Error in Connection", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject obj = new JSONObject(r.getData());
            if (r.getResponse() == 200) {
                obj = obj.optJSONObject("data").optJSONObject("store");
                Data.storeId(getApplicationContext(), obj.optString("id"));
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", getIntent().getStringExtra("name"));
                contentValues.put("descr", getIntent().getStringExtra("descr"));
                contentValues.put("cost2", getIntent().getStringExtra("cost"));
                contentValues.put("image", "http://203.0.113.10/assets/img/stores/" + obj.optString("logoUrl"));
                contentValues.put("cats", getIntent().getStringExtra("tags"));
                User.delUser(getApplicationContext());
                User.addUser(contentValues, getApplicationContext());
                Intent intent = new Intent(this, SignUp4.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else
                Toast.makeText(getApplicationContext(), obj.optString("message").replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
