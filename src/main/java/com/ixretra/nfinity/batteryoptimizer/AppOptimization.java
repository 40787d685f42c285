/*
 * Plays a timed animation that steps through up to five installed apps chosen by ChargingOpt, then
 * opens FinalActivity. onCreate reads the app positions, the count optApp and the minutes value
 * from the intent extras, and reloads the installed-app list. It then starts a worker thread that
 * sleeps 50 ms per step and posts each progress value to the main thread through handler. Those
 * posted runnables move both bars and, each time progress reaches the next multiple of 100/optApp,
 * show the next icon and count. A final post forwards optmizeMints and finishes this screen.
 */
package com.ixretra.nfinity.batteryoptimizer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

public class AppOptimization extends AppCompatActivity {

    private ProgressBar progressBar;
    private ProgressBar progressBar2;
    private int progressStatus = 0;

    private Handler handler = new Handler();
    private int iconIndex=0;
    /**
     * Static, so it is shared across instances; onCreate sets it to 0 before the thread starts,
     * otherwise a repeat visit would continue from the old count and the loop would end early.
     */
    private static int progress = 0;
    private static int progressPer = 0;
    /**
     * Progress value at which the next icon appears; only the posted runnables change it, and they
     * run on the main thread.
     */
    private int nextStep=0;
    private int shownCount=1;
    private int counter;
    List<ApplicationInfo> list = null;
    private PackageManager packageManager = null;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoptimization);

        adView = new AdView(this, getResources().getString(R.string.banner_add), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        final ImageView icon = (ImageView)findViewById(R.id.icon);

        Bundle bundle = getIntent().getExtras();
        final int ap1 = bundle.getInt("ap1");
        final int ap2 = bundle.getInt("ap2");
        final int ap3 = bundle.getInt("ap3");
        final int ap4 = bundle.getInt("ap4");
        final int ap5 = bundle.getInt("ap5");
        final int optBatt = bundle.getInt("optmizeMints");

        final int appPositions[]={ap1,ap2,ap3,ap4,ap5};
        final int optApp = bundle.getInt("optApp");


        packageManager = getPackageManager();

        // The positions in appPositions are indexes into this list, fetched with the same flags as
        // in ChargingOpt, so they point at the chosen apps only while the installed set and its
        // order are unchanged.
        list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA |
                PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);




        progress=0;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Max 98 matches the last value the loop produces, so the bar ends full.
        progressBar.setMax(98);

        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar2.setMax(98);

        // Integer division: optApp 3 gives 33, so icons switch at 33 and 66; optApp 4 gives
        // switches at 25, 50 and 75; optApp 1 gives 100, which is never reached, so only the first
        // icon is shown.
        nextStep=100/optApp;

        final int step=nextStep;


        ApplicationInfo appname = list.get(appPositions[iconIndex]);
        icon.setImageDrawable(appname.loadIcon(packageManager));




        final TextView t1 = (TextView)findViewById(R.id.t1);
        TextView t2 = (TextView)findViewById(R.id.t2);


        t1.setText(shownCount+"");
        t2.setText(" /"+optApp);




        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs 98 steps of 50 ms each, about 4.9 s. Progress never reaches 99 or
                // 100, so iconIndex ends at optApp-1 and stays inside appPositions.
                while (progressStatus < 98) {
                    // status is a per-step copy, so each posted runnable applies its own value
                    // even after the worker has moved on.
                    final int status = progressStatus = doSomeWork();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setProgress(status);
                            progressBar2.setProgress(status);

                            // Progress rises by exactly one per post, so this equality matches
                            // each multiple of step exactly once.
                            if(status==nextStep){
                                iconIndex++;
                                shownCount++;
                                ApplicationInfo appname = list.get(appPositions[iconIndex]);
                                icon.setImageDrawable(appname.loadIcon(packageManager));
                                t1.setText(shownCount+"");
                                nextStep=nextStep+step;

                            }



                        }
                    });
                }
                // Posted after every progress update, so the handler runs it last.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(AppOptimization.this,FinalActivity.class);
                        intent.putExtra("optmizeMints",optBatt);
                        startActivity(intent);
                        finish();


                    }
                });
            }

            // An interrupt only prints the trace; the step still counts.
            private int doSomeWork() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return ++progress;
            }
        }).start();


    }



    @Override
    public void onBackPressed() {


        // Back does not close this screen during the animation; it only shows a toast.
        Toast.makeText(AppOptimization.this, "Wait....!!!!!", Toast.LENGTH_SHORT).show();



    }
}
