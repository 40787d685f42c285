/*
 * Builds the results screen: a looping battery animation, a random minutes figure, and up to five
 * randomly chosen apps without the FLAG_SYSTEM bit, with icons and labels. onCreate collects the
 * list positions of those apps, draws a random position for each of five slots, then hides slots
 * so only optCount stay visible. Tapping the optimize layout sends the five positions, optCount
 * and the minutes to AppOptimization, which reads these same extras. batteryAnim reschedules
 * itself on handler every 300 ms until onDestroy clears the queue; both back and the back button
 * open MainActivity.
 */
package com.ixretra.nfinity.batteryoptimizer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;
import java.util.Random;

public class ChargingOpt extends AppCompatActivity {
    AdView adView;
    ImageView battreyImage;
    List<ApplicationInfo> list = null;
    private PackageManager packageManager = null;
    private int counter=0;
    /**
     * Frame counter for batteryAnim, cycling 1, 2, 3 and back to 1.
     */
    private  int batteryFrame=0;
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargingopt);

        adView = new AdView(this, getResources().getString(R.string.banner_add), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // Safe to call before battreyImage is assigned below, because the first frame runs 300 ms
        // later, after onCreate has returned.
        batteryAnim();
        ImageView icon1 = (ImageView)findViewById(R.id.icon1);
        ImageView icon2 = (ImageView)findViewById(R.id.icon2);
        ImageView icon3 = (ImageView)findViewById(R.id.icon3);
        ImageView icon4 = (ImageView)findViewById(R.id.icon4);
        ImageView icon5 = (ImageView)findViewById(R.id.icon5);
        TextView btryText1 = (TextView)findViewById(R.id.btrytext1);
        TextView btryText2 = (TextView)findViewById(R.id.btrytext2);
        TextView text1 = (TextView)findViewById(R.id.text1);
        TextView text2 = (TextView)findViewById(R.id.text2);
        TextView text3 = (TextView)findViewById(R.id.text3);
        TextView text4 = (TextView)findViewById(R.id.text4);
        TextView text5 = (TextView)findViewById(R.id.text5);

        battreyImage = (ImageView)findViewById(R.id.battreyImg);


        TextView optBtn1 = (TextView)findViewById(R.id.optbtn1);

         final RelativeLayout optimizeLayout=(RelativeLayout)findViewById(R.id.optimize);
        RelativeLayout ap1Layout=(RelativeLayout)findViewById(R.id.ap1);
        RelativeLayout ap2Layout=(RelativeLayout)findViewById(R.id.ap2);
        RelativeLayout ap3Layout=(RelativeLayout)findViewById(R.id.ap3);
        RelativeLayout ap4Layout=(RelativeLayout)findViewById(R.id.ap4);
        RelativeLayout ap5Layout=(RelativeLayout)findViewById(R.id.ap5);
        ImageView backBtn=(ImageView)findViewById(R.id.backbtn);

        // Starts MainActivity without finishing this screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent intent = new Intent(ChargingOpt.this,MainActivity.class);
                startActivity(intent);

            }
        });

        Random rand = new Random();

        int range=40-10;
        // nextInt(30) + 10 yields 10 to 39 minutes, shown in btryText2 and passed on as
        // optmizeMints.
        final int optMints = rand.nextInt(range) + 10;

        btryText1.setText(Html.fromHtml("<font color='#ffffff'><small> <small>Optimize to save</small> </small></font>"));
        // The number is plain and only the unit text is styled.
        btryText2.setText(Html.fromHtml(optMints+"<font color='#ffffff'><small><small>  mints</small></small></font>"));

        packageManager = getPackageManager();

        list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA |
                PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);

        int totalApp=0;
        for(ApplicationInfo packageInfo : list) {


            // FLAG_SYSTEM is bit 0, so the masked value is 1 exactly when the bit is set; totalApp
            // counts the other entries and sizes uAplist.
            if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){

                counter++;
            }else {

                counter++;
                totalApp++;
            }

        }

        // positions of the non-system apps inside list
        int uAplist[] = new int[totalApp];
        int number=0;
        int uAppIndex=0;

        // Same test as the first pass, so uAplist is filled exactly; number tracks the position in
        // list, so for list [system, user, system, user] uAplist becomes {1, 3}.
        for(ApplicationInfo packageInfo : list) {
            if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){

                number++;
            }else {
                uAplist[uAppIndex]=number;
                number++;
                uAppIndex++;
            }

        }






        int ap1=0,ap2=0,ap3=0,ap4=0,ap5=0;
        int disLimit=0;
        int endLimit=0;
        disLimit=counter/5;
        // Overwrites the previous value: the width comes from the user-app count, not from
        // counter.
        disLimit=uAplist.length/5;
        Random rand1 = new Random();

        // endLimit equals disLimit, so range is disLimit + 1; ap2 and ap3 reuse this range, so all
        // three draw from uAplist[0..disLimit]. With 23 user apps that is uAplist[0..4]. Draws are
        // independent, so two slots can show the same app. With fewer than five user apps every
        // range is 1 and all slots use uAplist[0].
        endLimit=disLimit-1+1;
        range = endLimit + 1;
        ap1 = rand1.nextInt(range);
        ap1=uAplist[ap1];

        endLimit=disLimit+disLimit;
        ap2 = rand1.nextInt(range);
        ap2=uAplist[ap2];

        endLimit=endLimit+disLimit;
        ap3 = rand1.nextInt(range);
        ap3=uAplist[ap3];

        endLimit=endLimit+disLimit;
        // With 23 user apps endLimit is 16 here, so ap4 draws from uAplist[0..16].
        range = endLimit + 1;
        ap4 = rand1.nextInt(range);
        ap4=uAplist[ap4];

        endLimit=endLimit+disLimit;
        // The cap keeps the draw inside uAplist: with 23 user apps range is 21, but with 20
        // (disLimit 4) endLimit + 1 is 21 and is capped at 20.
        range = Math.min(endLimit + 1, uAplist.length);
        ap5 = rand1.nextInt(range);
        ap5=uAplist[ap5];

        // ap1 to ap5 now hold positions in list, not in uAplist.
        ApplicationInfo appname = list.get(ap1);
        icon1.setImageDrawable(appname.loadIcon(packageManager));
        text1.setText(appname.loadLabel(packageManager));

        appname = list.get(ap2);
        icon2.setImageDrawable(appname.loadIcon(packageManager));
        text2.setText(appname.loadLabel(packageManager));

        appname = list.get(ap3);
        icon3.setImageDrawable(appname.loadIcon(packageManager));
        text3.setText(appname.loadLabel(packageManager));

        appname = list.get(ap4);
        icon4.setImageDrawable(appname.loadIcon(packageManager));
        text4.setText(appname.loadLabel(packageManager));

        appname = list.get(ap5);
        icon5.setImageDrawable(appname.loadIcon(packageManager));
        text5.setText(appname.loadLabel(packageManager));



        int optCount;
        range=4-1+1;
        // nextInt(4) + 1 yields 1 to 4.
        optCount = rand.nextInt(range) + 1;

        // Each branch hides the slots above optCount and shows the count on optBtn1; optCount 2
        // leaves ap1 and ap2 visible.
        if(optCount==1){
            ap5Layout.setVisibility(View.GONE);
            ap4Layout.setVisibility(View.GONE);
            ap3Layout.setVisibility(View.GONE);
            ap2Layout.setVisibility(View.GONE);
            optBtn1.setText(1+"");

        }else if(optCount==2){

            ap5Layout.setVisibility(View.GONE);
            ap4Layout.setVisibility(View.GONE);
            ap3Layout.setVisibility(View.GONE);
            optBtn1.setText(2+"");

        }else if(optCount==3){

            ap5Layout.setVisibility(View.GONE);
            ap4Layout.setVisibility(View.GONE);
            optBtn1.setText(3+"");


        }else if(optCount==4){

            ap5Layout.setVisibility(View.GONE);
            optBtn1.setText(4+"");

        }else if(optCount==5){


            optBtn1.setText(5+"");

        }


        // Final copies for the click listener; all five positions are sent even when fewer are
        // visible, and AppOptimization uses optApp to decide how many it steps through.
        final int  apnm1=ap1,apnm2=ap2,apnm3=ap3,apnm4=ap4,apnm5=ap5;
        final int optApp=optCount;


        optimizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargingOpt.this,AppOptimization.class);
                intent.putExtra("ap1",apnm1);
                intent.putExtra("ap2",apnm2);
                intent.putExtra("ap3",apnm3);
                intent.putExtra("ap4",apnm4);
                intent.putExtra("ap5",apnm5);

                intent.putExtra("optApp",optApp);
                intent.putExtra("optmizeMints",optMints);
                startActivity(intent);
            }
        });





    }

    private void batteryAnim() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every 300 ms the image shows db1 once, then alternates db2 and db3, because
                // batteryFrame resets to 1 after db3. Each tick schedules the next until onDestroy.
                batteryFrame++;

                if(batteryFrame==1){
                    battreyImage.setBackgroundResource(R.drawable.db1);
                }else if (batteryFrame==2){

                    battreyImage.setBackgroundResource(R.drawable.db2);

                }else if (batteryFrame==3){

                    battreyImage.setBackgroundResource(R.drawable.db3);
                    batteryFrame=1;
                }
                batteryAnim();
            }
        },300);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending frame, which would otherwise keep rescheduling itself and updating
        // battreyImage after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity, then lets the default back action finish this screen.
        Intent setIntent = new Intent(this, MainActivity.class);
        startActivity(setIntent);
        super.onBackPressed();


    }
}
