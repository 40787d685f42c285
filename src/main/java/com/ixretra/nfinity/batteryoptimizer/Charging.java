/*
 * Shows a five-second charging screen with changing status texts and five installed-app icons
 * picked at random, then opens ChargingOpt. onCreate counts the installed apps, splits that count
 * into five bands and draws one random list index from each band for the icons. A worker thread
 * then sleeps 50 ms per step up to 100 and posts each value to the main thread, where the bars,
 * the percentage text and the message from chrSetText are updated. When the loop ends, the finally
 * block starts ChargingOpt and finishes this screen.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Random;

public class Charging extends AppCompatActivity {

    private ProgressBar progressBar;
    private ProgressBar progressBar2;
    private int progressStatus = 0;


    private Handler handler = new Handler();
    /**
     * Static and shared across instances; onCreate resets it to 0 so each visit counts from the
     * start.
     */
    private static int progress = 0;
    private static int progressPer = 0;
    /**
     * Messages shown in order; strCounter advances at 20, 40, 60 and 80, so index 4 is the last
     * one reached and stays until the end.
     */
    String chrSetText[] = { "Consuming Battrey ...", "Analyzinz Power ...", "Running Apps ...", "Checking Cache ...", "Consumed ..."

    };
    private int counter;
    private int strCounter = 0;
    List<ApplicationInfo> list = null;
    private PackageManager packageManager = null;

Thread timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charging);


        ImageView icon1 = (ImageView)findViewById(R.id.icon1);
        ImageView icon2 = (ImageView)findViewById(R.id.icon2);
        ImageView icon3 = (ImageView)findViewById(R.id.icon3);
        ImageView icon4 = (ImageView)findViewById(R.id.icon4);
        ImageView icon5 = (ImageView)findViewById(R.id.icon5);

        final TextView chrText = (TextView)findViewById(R.id.chrgText);
        final TextView batPer = (TextView)findViewById(R.id.batPer);





        packageManager = getPackageManager();

        list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA |
                PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);

        // Both branches increment, so counter ends equal to the number of entries in list.
        for(ApplicationInfo packageInfo : list) {


            if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){

                counter++;
            }else {

                counter++;
            }

        }





        int ap1=0,ap2=0,ap3=0,ap4=0,ap5=0;
        int disLimit=0;
        int startLimit=0;
        int endLimit=0;
        // Band width. With 100 apps disLimit is 20 and the picks fall in 1..19, 21..39, 41..59,
        // 61..79 and 81..98, one per band, so no two icons repeat.
        disLimit=counter/5;
        Random rand = new Random();

        // ap1 is still 0 here, so the first band starts at index 1. Random.nextInt needs a
        // positive bound, so these bands need at least 15 installed apps (disLimit 3).
        startLimit=ap1+1;
        endLimit=disLimit-1;
        int range = endLimit - startLimit+ 1;
        ap1 = rand.nextInt(range) + startLimit;

        startLimit=disLimit+1;
        endLimit=disLimit+disLimit;
        // From here the range omits endLimit, so nextInt(range) + startLimit yields startLimit up
        // to endLimit - 1.
        range = endLimit - startLimit;
        ap2 = rand.nextInt(range) + startLimit;

        startLimit=endLimit+1;
        endLimit=endLimit+disLimit;
        range = endLimit - startLimit;
        ap3 = rand.nextInt(range) + startLimit;

        startLimit=endLimit+1;
        endLimit=endLimit+disLimit;
        range = endLimit - startLimit;
        ap4 = rand.nextInt(range) + startLimit;

        startLimit=endLimit+1;
        // The last band ends one index lower than the others.
        endLimit=endLimit+disLimit-1;
        range = endLimit - startLimit;
        ap5 = rand.nextInt(range) + startLimit;

        ApplicationInfo appname = list.get(ap1);
        icon1.setImageDrawable(appname.loadIcon(packageManager));
        appname = list.get(ap2);
        icon2.setImageDrawable(appname.loadIcon(packageManager));
        appname = list.get(ap3);
        icon3.setImageDrawable(appname.loadIcon(packageManager));
        appname = list.get(ap4);
        icon4.setImageDrawable(appname.loadIcon(packageManager));
        appname = list.get(ap5);
        icon5.setImageDrawable(appname.loadIcon(packageManager));




        progress=0;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.setMax(100);

        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar2.setMax(100);

        timer = new Thread() {
            public void run() {

                try {
                    // 100 steps of 50 ms take about five seconds.
                    while (progressStatus < 100) {
                        // status is a per-step copy, so each posted runnable shows its own value.
                        final int status = progressStatus = doSomeWork();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setProgress(status);
                                progressBar2.setProgress(status);

                                String text = status + "%";
                                batPer.setText(text);

                                // The text is set before the increment, so at status 20 index 0 is
                                // still shown and index 1 appears from status 21.
                                chrText.setText(chrSetText[strCounter]);
                                if(status==20){

                                        strCounter++;



                                }else if(status==40){

                                        strCounter++;



                                }else if(status==60){

                                        strCounter++;


                                }else if(status==80){

                                        strCounter++;



                                }

                            }
                        });

                    }
                }finally {
                    // Runs on the worker thread as soon as the loop ends or throws, not through
                    // handler.
                    progressBar.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(Charging.this, ChargingOpt.class);
                    startActivity(intent);
                    finish();
                }


            }
        };

        timer.start();


    }


    private int doSomeWork() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ++progress;
    }



    @Override
    public void onBackPressed() {


        // Back does not leave this screen; it only shows a toast.
        Toast.makeText(Charging.this, "Wait....!!!!!", Toast.LENGTH_SHORT).show();



    }
}
