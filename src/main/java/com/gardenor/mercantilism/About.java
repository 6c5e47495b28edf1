package com.gardenor.mercantilism;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * About screen, started by EntryMenu's About button: the game's name and a short line about it.
 */
public class About extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
