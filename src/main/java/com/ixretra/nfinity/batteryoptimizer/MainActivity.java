/*
 * Shows the start layout and wires its button to open Charging, the first working screen. Nothing
 * is passed along, and this screen stays on the back stack underneath.
 */
package com.ixretra.nfinity.batteryoptimizer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher entry: its one button opens Charging.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.startbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so Charging starts from the installed packages
                // alone.
                Intent intent = new Intent(MainActivity.this, Charging.class);
                startActivity(intent);
            }
        });
    }
}
