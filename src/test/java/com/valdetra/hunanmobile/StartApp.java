/*
 * Walks through a cold start the way a device shows it and saves a PNG of each screen under
 * target/. The launcher opens MainActivity, which starts the splash. The test builds that splash
 * itself, passes the guide, and brings MainActivity back to the front. It then waits for the home
 * header's weather icon and switches to each other bottom tab. The screen size and xhdpi density
 * are fixed, and native graphics mode lets the views really draw.
 */
package com.valdetra.hunanmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valdetra.hunanmobile.activity.LoadActivity;
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.fragment.home.HomeFragement;
import com.valdetra.hunanmobile.fragment.life.LifeFragement;
import com.valdetra.hunanmobile.fragment.mycenter.MyCenterFragement;
import com.valdetra.hunanmobile.fragment.shopping.ShoppingFragement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/**
 * The start command: the backend stand-in, then the app's launcher as a device starts it,
 * with a picture of the splash, the guide and each tab saved to target/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // StartTest's helpers grant every permission in the manifest and clear the process-wide
        // fragments and locator, so the run starts like a fresh install.
        StartTest.grantManifestPermissions(app);
        StartTest.resetSingletons();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Robolectric only records the splash intent that MainActivity starts, so the test builds
        // LoadActivity from it and moves MainActivity to the background itself.
        Intent splash = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class, splash).setup();
        save(load.get(), "start-1-splash.png");
        // After two seconds of looper time, a first start must show the guide pager.
        idle(2000);
        assertEquals(View.VISIBLE, load.get().findViewById(R.id.vp_guide).getVisibility());
        save(load.get(), "start-2-guide.png");

        android.support.v4.view.ViewPager guide = load.get().findViewById(R.id.vp_guide);
        // The jump to the last page is made without animation, and 100 ms of looper time lets its
        // page lay out.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle(100);
        // The pager keeps its neighbouring pages as children, so only the child whose start button
        // is visible is clicked.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View start = guide.getChildAt(i).findViewById(R.id.btn_start);
            if (start.getVisibility() == View.VISIBLE) start.performClick();
        }
        assertTrue(load.get().isFinishing());
        // The steps follow the device order for coming back: the splash pauses, MainActivity
        // restarts and resumes, and only then does the splash stop and get destroyed.
        load.pause();
        main.restart().start().resume();
        load.stop().destroy();

        // the home header shows the saved (default) city and its weather icon once fetched
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper on by 100 ms, so posted work and the weather reply
            // can reach the header.
            idle(100);
            return HomeFragement.getInstance().getView().findViewById(R.id.iv_header_right).getVisibility() == View.VISIBLE;
        });
        save(main.get(), "start-3-home.png");
        tab(main.get(), R.id.rl_bottom_around, LifeFragement.getInstance(), "start-4-around.png");
        tab(main.get(), R.id.rl_bottom_shopping, ShoppingFragement.getInstance(), "start-5-mall.png");
        tab(main.get(), R.id.rl_bottom_my, MyCenterFragement.getInstance(), "start-6-my.png");
    }

    /**
     * Clicks a bottom tab, gives its switch 600 ms of looper time, and requires the tab's fragment
     * to be visible before the picture is taken.
     */
    private static void tab(MainActivity main, int tab, android.support.v4.app.Fragment shown, String name) throws Exception {
        main.findViewById(tab).performClick();
        idle(600);
        assertTrue(shown.isVisible());
        save(main, name);
    }

    private static void idle(long ms) {
        // The main looper is paused under Robolectric; idleFor moves its clock forward by ms and
        // runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at 360x640 dp and xhdpi (2x) that is
        // 720x1280 pixels. A view that has not been laid out has size zero, and createBitmap
        // rejects that.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        File out = new File("target", name).getAbsoluteFile();
        // The path is relative to the working directory, so target/ is created when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("START picture: " + out);
    }
}
