/*
 * Drives the app's screens in Robolectric and checks each screen's views and the intent it starts
 * next, along the launcher, MainActivity, Charging, ChargingOpt, AppOptimization, FinalActivity
 * and LastActivity path. Tests install fake packages through the shadow package manager, then
 * start a screen with setup(). Timed steps are checked by idling the main looper for set
 * durations. Screens with background work are polled until they start a successor. Started intents
 * come off the application's shadow queue one per nextStarted() call, so each test reads them in
 * the order they were started.
 */
package com.ixretra.nfinity.batteryoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdView;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each screen from the intent that the screen before it sends, with apps installed in
 * Robolectric's package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Row containers and their label views are paired by index, so ROWS[i] holds ROW_TEXTS[i].
     */
    private static final int[] ROWS = {R.id.ap1, R.id.ap2, R.id.ap3, R.id.ap4, R.id.ap5};
    private static final int[] ROW_TEXTS = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5};

    /**
     * Both are refetched before every test; installApps writes into this package manager, which
     * the screens then read.
     */
    private Application app;
    private PackageManager packageManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packageManager = app.getPackageManager();
    }

    @Test
    public void launcherEntryOpensMainActivityWhoseButtonOpensCharging() {
        // Resolved from the manifest's launcher entry, not built by hand.
        Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("Start", text(main, R.id.startbtn));
        main.findViewById(R.id.startbtn).performClick();

        assertEquals(Charging.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void scanFillsBothBarsAndOpensChargingOpt() throws InterruptedException {
        // Twenty packages, half flagged system, give the scan enough apps for all five icon views
        // checked below.
        installApps(10, 10);
        Charging charging = start(Charging.class, new Intent(app, Charging.class));

        // Polling idles the looper every 2 ms, so posted UI updates run between the scan's steps.
        Intent next = runUntilNextStarted();

        assertEquals(ChargingOpt.class.getName(), next.getComponent().getClassName());
        assertEquals("100%", text(charging, R.id.batPer));
        assertEquals("Consumed ...", text(charging, R.id.chrgText));
        assertEquals(100, ((ProgressBar) charging.findViewById(R.id.progressBar)).getProgress());
        assertEquals(100, ((ProgressBar) charging.findViewById(R.id.progressBar2)).getProgress());
        // Charging finishes itself once it opens ChargingOpt.
        assertTrue(charging.isFinishing());
        for (int id : new int[] {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5}) {
            assertNotNull(((ImageView) charging.findViewById(id)).getDrawable());
        }
    }

    @Test
    public void scanStepsThroughEveryTextWhenItsUpdatesRunLate() throws InterruptedException {
        installApps(10, 10);
        Charging charging = start(Charging.class, new Intent(app, Charging.class));

        // With late set, nothing posted runs until the next screen is started, then everything
        // runs in one burst; the texts must still end on their final values.
        runUntilNextStarted(true);

        assertEquals("100%", text(charging, R.id.batPer));
        assertEquals("Consumed ...", text(charging, R.id.chrgText));
    }

    @Test
    public void scanResultShowsUserAppsMinutesAndBatteryTicks() {
        installApps(10, 10);
        ActivityController<ChargingOpt> controller = Robolectric.buildActivity(ChargingOpt.class, new Intent(app, ChargingOpt.class)).setup();
        ChargingOpt opt = controller.get();

        // Trimmed because the label text may carry surrounding whitespace.
        assertEquals("Optimize to save", text(opt, R.id.btrytext1).trim());
        int minutes = minutes(opt);
        assertTrue(minutes >= 10 && minutes <= 39);
        // The optbtn1 text holds the count of picked apps as a bare integer.
        int count = Integer.parseInt(text(opt, R.id.optbtn1));
        for (int i = 0; i < ROWS.length; i++) {
            // Row i must be visible exactly when i < count; e.g. count 3 shows ap1 to ap3 and
            // hides ap4 and ap5.
            assertEquals(i < count, opt.findViewById(ROWS[i]).getVisibility() == View.VISIBLE);
            if (i < count) {
                // Labels from installApps start "System app" only for FLAG_SYSTEM packages, so
                // shown rows must come from non-system apps.
                assertFalse(text(opt, ROW_TEXTS[i]).startsWith("System app"));
            }
        }

        ImageView battery = (ImageView) opt.findViewById(R.id.battreyImg);
        // Each 300 ms idle must advance the battery background one frame: db1, then db2, then db3.
        for (int drawable : new int[] {R.drawable.db1, R.drawable.db2, R.drawable.db3}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(drawable, shadowOf(battery.getBackground()).getCreatedFromResId());
        }

        opt.findViewById(R.id.backbtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Both the back button and system back start MainActivity; each nextStarted() takes one
        // intent, so the second assert sees the second start.
        opt.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After destroy, the frame cycle must not set a new background, so the one cleared by hand
        // stays null past another 300 ms.
        controller.destroy();
        battery.setBackground(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(battery.getBackground());
    }

    @Test
    public void optimizeCountsThePickedAppsAndOpensFinalActivity() throws InterruptedException {
        installApps(10, 10);
        ChargingOpt opt = start(ChargingOpt.class, new Intent(app, ChargingOpt.class));
        int count = Integer.parseInt(text(opt, R.id.optbtn1));

        opt.findViewById(R.id.optimize).performClick();
        Intent handed = nextStarted();

        // Besides the count and minutes, ap1 to apN hold positions into the list from
        // getInstalledApplications(0), checked below.
        assertEquals(count, handed.getIntExtra("optApp", 0));
        assertEquals(minutes(opt), handed.getIntExtra("optmizeMints", 0));
        List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
        for (int i = 0; i < count; i++) {
            // The default of -1 would make get() throw, so a missing position fails the test.
            ApplicationInfo picked = list.get(handed.getIntExtra("ap" + (i + 1), -1));
            assertEquals(text(opt, ROW_TEXTS[i]), picked.loadLabel(packageManager).toString());
        }

        AppOptimization optimization = start(AppOptimization.class, handed);
        // Before the background work has run, the counter already reads 1.
        assertEquals("1", text(optimization, R.id.t1));
        Intent next = runUntilNextStarted();

        // After the run, e.g. count 4 leaves t1 at "4" and t2 at " /4".
        assertEquals(String.valueOf(count), text(optimization, R.id.t1));
        assertEquals(" /" + count, text(optimization, R.id.t2));
        assertEquals(98, ((ProgressBar) optimization.findViewById(R.id.progressBar)).getProgress());
        assertEquals(98, ((ProgressBar) optimization.findViewById(R.id.progressBar2)).getProgress());
        assertTrue(optimization.isFinishing());
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(minutes(opt), next.getIntExtra("optmizeMints", 0));
    }

    @Test
    public void finishSpinsTheRingsApartAndOpensLastActivityAfterThreeSeconds() {
        // Only created: setup() moves the looper's clock on while the rings' frames are drawn.
        FinalActivity finalActivity = Robolectric.buildActivity(FinalActivity.class, finalIntent(25)).create().get();

        // The sign from rotationAfter gives direction: circleImg1 turns clockwise, circleImg2
        // counter-clockwise.
        assertTrue(rotationAfter(finalActivity, R.id.circleImg1) > 0);
        assertTrue(rotationAfter(finalActivity, R.id.circleImg2) < 0);
        // At 2999 ms nothing is started yet; the next 1 ms reaches 3000 ms, when LastActivity is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        Intent next = nextStarted();
        assertEquals(LastActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(25, next.getIntExtra("optmizeMints", 0));
        assertTrue(finalActivity.isFinishing());
    }

    @Test
    public void resultShowsTheMinutesFinalActivityHandsOn() {
        start(FinalActivity.class, finalIntent(17));
        // Three seconds of idle let FinalActivity start LastActivity, whose intent is then fed
        // straight to LastActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        LastActivity last = start(LastActivity.class, nextStarted());

        assertEquals("17 mints", text(last, R.id.mintsText));
    }

    @Test
    public void backIsHeldOnTheRunningScreens() throws InterruptedException {
        installApps(10, 10);
        Activity[] screens = {
            start(Charging.class, new Intent(app, Charging.class)),
            start(AppOptimization.class, optimizeIntent(1)),
            start(FinalActivity.class, finalIntent(25)),
        };
        // The toast is reset first so each screen must show its own "Wait....!!!!!" toast.
        for (Activity screen : screens) {
            ShadowToast.reset();
            screen.onBackPressed();
            assertEquals("Wait....!!!!!", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        // None of the three screens has started its successor at this point.
        assertNull(nextStarted());
        // Two started screens are awaited so the background work begun above ends inside this
        // test.
        runUntilNextStarted();
        runUntilNextStarted();
    }

    @Test
    public void bannerIsLoadedIntoItsContainer() throws InterruptedException {
        installApps(10, 10);
        Activity[] screens = {
            start(ChargingOpt.class, new Intent(app, ChargingOpt.class)),
            start(AppOptimization.class, optimizeIntent(1)),
            start(FinalActivity.class, finalIntent(25)),
        };
        for (Activity screen : screens) {
            LinearLayout container = (LinearLayout) screen.findViewById(R.id.banner_container);
            assertTrue(container.getChildAt(0) instanceof AdView);
        }
        // Only AppOptimization starts a successor on its own; waiting for it lets its run end
        // inside the test.
        runUntilNextStarted();
    }

    @Test
    public void aSingleUserAppFillsEveryShownRow() {
        // With only system packages installed, the test application is the one user app, so its
        // own label must fill every shown row.
        installApps(15, 0);
        ChargingOpt opt = start(ChargingOpt.class, new Intent(app, ChargingOpt.class));

        String label = app.getApplicationInfo().loadLabel(packageManager).toString();
        int count = Integer.parseInt(text(opt, R.id.optbtn1));
        for (int i = 0; i < count; i++) {
            assertEquals(label, text(opt, ROW_TEXTS[i]));
        }
    }

    @Test
    public void aCountOfOneNeverMovesTheIcon() throws InterruptedException {
        installApps(10, 10);
        AppOptimization optimization = start(AppOptimization.class, optimizeIntent(1));
        Drawable first = ((ImageView) optimization.findViewById(R.id.icon)).getDrawable();

        runUntilNextStarted();

        // assertSame checks the very same drawable object: with count 1 the icon is never
        // replaced.
        assertSame(first, ((ImageView) optimization.findViewById(R.id.icon)).getDrawable());
        assertEquals("1", text(optimization, R.id.t1));
        assertEquals(" /1", text(optimization, R.id.t2));
    }

    /** Installs apps labelled "System app N" with FLAG_SYSTEM and "User app N" without. */
    private void installApps(int system, int user) {
        // Indices below system get FLAG_SYSTEM; e.g. installApps(10, 10) makes app0 to app9 system
        // and app10 to app19 user.
        for (int i = 0; i < system + user; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.flags = i < system ? ApplicationInfo.FLAG_SYSTEM : 0;
            info.applicationInfo.nonLocalizedLabel = (i < system ? "System app " : "User app ") + i;
            shadowOf(packageManager).installPackage(info);
        }
    }

    /** The intent that ChargingOpt sends, with every position on a user app. */
    private Intent optimizeIntent(int count) {
        // Minutes are fixed at 25 whatever the count.
        Intent intent = new Intent(app, AppOptimization.class).putExtra("optApp", count).putExtra("optmizeMints", 25);
        for (int i = 1; i <= 5; i++) {
            // All five positions, 11 to 15, are filled whatever the count.
            intent.putExtra("ap" + i, 10 + i);
        }
        return intent;
    }

    /** The intent that AppOptimization sends. */
    private Intent finalIntent(int minutes) {
        return new Intent(app, FinalActivity.class).putExtra("optmizeMints", minutes);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent nextStarted() {
        // Pops the oldest started intent, or null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent runUntilNextStarted() throws InterruptedException {
        return runUntilNextStarted(false);
    }

    /**
     * Lets a screen's worker thread run until the screen opens the next, idling the main looper
     * every 2 ms or, when late, only once the worker is done.
     */
    private Intent runUntilNextStarted(boolean late) throws InterruptedException {
        // After 20 s without a started screen, assertNotNull fails rather than the test hanging.
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = nextStarted()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(2);
            if (!late) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // This last idle runs whatever the screen posted, so its final texts are set before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(next);
        return next;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int minutes(ChargingOpt opt) {
        // The whole text must match, e.g. "25 mints" gives 25; any other text fails the assert.
        Matcher matcher = Pattern.compile("(\\d+) +mints").matcher(text(opt, R.id.btrytext2));
        assertTrue(matcher.matches());
        return Integer.parseInt(matcher.group(1));
    }

    /** The sine of a ring's angle 100 ms into its animation: positive clockwise. */
    private static float rotationAfter(Activity screen, int id) {
        Animation animation = screen.findViewById(id).getAnimation();
        // Sizes the animation to 100x100 in a 100x100 parent, as layout would.
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        // The call at time 0 fixes the start if the animation has not begun, so the call at 100
        // reads the angle 100 ms in.
        animation.getTransformation(0, transformation);
        animation.getTransformation(100, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // For a pure rotation by an angle, MSKEW_Y holds its sine.
        return values[Matrix.MSKEW_Y];
    }
}
