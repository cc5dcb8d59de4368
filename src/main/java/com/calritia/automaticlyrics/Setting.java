/*
 * Shows the settings screen by putting a new Preference fragment over the activity's whole content
 * view, replacing whatever fragment is already there.
 */
package com.calritia.automaticlyrics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen: shows the Preference fragment.
 */
public class Setting extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new Preference()).commit();
    }
}
