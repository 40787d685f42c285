/*
 * Reads the minute count from the starting intent's extras and shows it in one text view; a
 * missing "optmizeMints" extra reads as 0 through Bundle.getInt.
 */
package com.ixretra.nfinity.batteryoptimizer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the minute figure that FinalActivity hands on.
 */
public class LastActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_activity);

        Bundle bundle = getIntent().getExtras();
        final int optBatt = bundle.getInt("optmizeMints");

        TextView mintsText = (TextView)findViewById(R.id.mintsText);
        // The suffix is appended as is, so 17 shows as "17 mints".
        mintsText.setText(optBatt + " mints");
    }
}
