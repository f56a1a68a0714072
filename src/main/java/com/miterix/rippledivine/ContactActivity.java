/*
 * Screen that shows the contact layout and finishes itself when the back image is tapped.
 */
package com.miterix.rippledivine;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ContactActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        findViewById(R.id.imgBack).setOnClickListener(view -> finish());

    }
}
