/*
 * Shows two circles rotating in opposite directions for three seconds, then opens LastActivity
 * with the optmizeMints value received from AppOptimization and finishes. The delayed launch is
 * posted on handler, and onDestroy removes it, so a screen closed early never starts LastActivity.
 * Back only shows a toast.
 */
package com.ixretra.nfinity.batteryoptimizer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FinalActivity extends AppCompatActivity {
    AdView adView;
    ImageView circle1,circle2,circle3;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_activity);

        adView = new AdView(this, getResources().getString(R.string.banner_add), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        circle1=(ImageView)findViewById(R.id.circleImg1);
        circle2=(ImageView)findViewById(R.id.circleImg2);

        Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        Animation animRotateOpp = AnimationUtils.loadAnimation(this, R.anim.rotateopp);

        circle1.startAnimation(animRotate);
        circle2.startAnimation(animRotateOpp);


        Bundle bundle = getIntent().getExtras();
        // Expects the extras set by AppOptimization; the value is passed on unchanged.
        final int optBatt = bundle.getInt("optmizeMints");

        // Fires once, 3000 ms after creation, unless the screen is destroyed first.
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent i = new Intent(FinalActivity.this, LastActivity.class);
                i.putExtra("optmizeMints",optBatt);
                startActivity(i);
                finish();

            }
        }, 3000);



    }
    @Override
    protected void onDestroy() {
        // Clears every pending message on handler, which here is only the delayed LastActivity
        // launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {


        // Back does not close this screen; it only shows a toast.
        Toast.makeText(FinalActivity.this, "Wait....!!!!!", Toast.LENGTH_SHORT).show();



    }
}
