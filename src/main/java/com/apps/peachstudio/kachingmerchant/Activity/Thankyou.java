/*
 * Shows the sign-up confirmation and returns the user to First_Activity when the button is tapped.
 */
package com.apps.peachstudio.kachingmerchant.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.apps.peachstudio.kachingmerchant.R;

public class Thankyou extends AppCompatActivity {
    Button getstarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyou);
        getSupportActionBar().setTitle("Thank You");
        getstarted = (Button)findViewById(R.id.button8);
        getstarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TOP returns to an existing First_Activity instead of
                // stacking another, and finish drops this screen.
                Intent intent = new Intent(Thankyou.this, First_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
