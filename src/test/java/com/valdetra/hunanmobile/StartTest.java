/*
 * Checks what happens on and right after start: the splash and the first-start guide, the bottom
 * tabs, the back key, keeping the home page, the version check with its update dialog and
 * download, and a location fix reaching the saved city and the home header. Before each test the
 * backend is started, all manifest permissions are granted and the singletons are cleared. After
 * each test the backend's version is set back and the singletons are cleared again. Most checks
 * move the paused main looper on by hand, or poll with waitFor for work that answers later.
 */
package com.valdetra.hunanmobile;

import static com.valdetra.hunanmobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetra.hunanmobile.activity.LoadActivity;
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.dialog.UpdateDialog;
import com.valdetra.hunanmobile.fragment.home.HomeFragement;
import com.valdetra.hunanmobile.fragment.life.LifeFragement;
import com.valdetra.hunanmobile.fragment.mycenter.MyCenterFragement;
import com.valdetra.hunanmobile.fragment.shopping.ShoppingFragement;
import com.valdetra.hunanmobile.update.DownAPKService;
import com.valdetra.hunanmobile.utils.MyLocationManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

/** The jobs started as the app starts: MainActivity from the launcher, the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set again in setUp before every test, so no test sees another test's application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        grantManifestPermissions(app);
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        // The cancel test below shows that the app runs 2.0.5, since only the list that holds it
        // closes the app. Reporting that version here means the following tests get no update
        // dialog.
        Backend.setVersion("2.0.5", "", "");
        resetSingletons();
    }

    /** What a user grants at install: every permission the manifest asks for. */
    static void grantManifestPermissions(Application app) throws Exception {
        // requestedPermissions holds every permission the manifest asks for, read from the package
        // info.
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
    }

    /** The tab fragments and the locator are process-wide singletons; a new process starts without them. */
    static void resetSingletons() {
        // The four fragments are cleared through different calls; MyCenterFragement drops its
        // instance in onDestroy.
        HomeFragement.delete();
        ShoppingFragement.delete();
        LifeFragement.getInstance().delete();
        MyCenterFragement.getInstance().onDestroy(); // drops its instance, as when its screen is destroyed
        // The locator may not have been created yet, so it is only deleted when getInstance
        // returns one.
        if (MyLocationManager.getInstance() != null) MyLocationManager.getInstance().delete();
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes MainActivity through create, start, resume and visible, as a launch from
        // the home screen would.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * On screen here means added and not hidden. The tab checks use this, while StartApp uses
     * isVisible.
     */
    private static boolean shown(Fragment f) {
        return f.isAdded() && !f.isHidden();
    }

    private static UpdateDialog waitForUpdateDialog() {
        // The version check answers later, so the test polls until the latest dialog is an
        // UpdateDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void guideShownOnFirstStartOnly() throws Exception {
        MainActivity main = launch();
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), splash.getComponent().getClassName());
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, splash).setup().get();
        assertEquals(View.VISIBLE, load.findViewById(R.id.ll_splash).getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, load.findViewById(R.id.vp_guide).getVisibility());
        android.support.v4.view.ViewPager vp = load.findViewById(R.id.vp_guide);
        assertEquals(3, vp.getAdapter().getCount());
        // This move is animated, so one second of looper time is given for the scroll to finish.
        vp.setCurrentItem(2);
        idle(1000);
        View start = null;
        // Of the pages the pager keeps as children, only the last page's start button is visible;
        // that one is kept.
        for (int i = 0; i < vp.getChildCount(); i++) {
            View b = vp.getChildAt(i).findViewById(R.id.btn_start);
            if (b.getVisibility() == View.VISIBLE) start = b;
        }
        start.performClick();
        assertTrue(load.isFinishing());

        // second start: the splash alone, then straight to the home tab
        LoadActivity again = Robolectric.buildActivity(LoadActivity.class, splash).setup().get();
        idle(2000);
        assertEquals(View.GONE, again.findViewById(R.id.vp_guide).getVisibility());
        assertTrue(again.isFinishing());
    }

    @Test
    public void tabsSwitchFragmentsIconsAndColours() {
        MainActivity main = launch();
        assertTrue(shown(HomeFragement.getInstance()));
        main.findViewById(R.id.rl_bottom_my).performClick();
        idle(500);
        assertTrue(shown(MyCenterFragement.getInstance()));
        assertFalse(shown(HomeFragement.getInstance()));
        // The chosen tab's text takes bottom_color and its icon the blue drawable, while the
        // others keep the not-selected colour and plain icons.
        assertEquals(main.getResources().getColor(R.color.bottom_color),
                ((TextView) main.findViewById(R.id.tab_5)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.btn_color_notselected),
                ((TextView) main.findViewById(R.id.tab_1)).getCurrentTextColor());
        assertEquals(R.drawable.bottom_my_blue,
                shadowOf(main.findViewById(R.id.iv_bottom_my).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bottom_tuijian,
                shadowOf(main.findViewById(R.id.iv_bottom_tuijian).getBackground()).getCreatedFromResId());

        // a "#act=around" link in the home page switches to the around tab
        main.findViewById(R.id.rl_bottom_home).performClick();
        idle(500);
        WebView home = HomeFragement.getInstance().getView().findViewById(R.id.wb1);
        // The page's WebViewClient is called directly with the link, and idle(0) runs the posted
        // tasks without moving the clock.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, Constants.homeUrl + "#act=around");
        idle(0);
        assertTrue(shown(LifeFragement.getInstance()));
        assertEquals(main.getResources().getColor(R.color.bottom_color),
                ((TextView) main.findViewById(R.id.tab_2)).getCurrentTextColor());
    }

    @Test
    public void backGoesBackInThePageThenExitsOnTheSecondPress() {
        MainActivity main = launch();
        HomeFragement home = HomeFragement.getInstance();
        // on a web tab back first goes back in the page
        WebView wb = home.getView().findViewById(R.id.wb1);
        // Two history entries give the page an earlier entry, so the first back press goes back in
        // the page and shows no toast.
        shadowOf(wb).pushEntryToHistory(Constants.homeUrl);
        shadowOf(wb).pushEntryToHistory(Constants.homeUrl + "#news");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(wb).getGoBackInvocations());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // After one goBack the page has no earlier entry, so back falls through to the exit toast,
        // and only the next press finishes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Finishing drops the home fragment's instance, so getInstance hands out a new one.
        assertNotSame(home, HomeFragement.getInstance());
    }

    @Test
    public void homePageLoadedOnce() {
        MainActivity main = launch();
        HomeFragement home = HomeFragement.getInstance();
        WebView wb = home.getView().findViewById(R.id.wb1);
        // On start the home page is loaded once, with the plain home URL.
        assertEquals(Constants.homeUrl, shadowOf(wb).getLastLoadedUrl());

        // the user moves on in the page; the tab's view is rebuilt; the page stays where the user is
        wb.loadUrl(Constants.homeUrl + "#news");
        // Detaching and attaching rebuilds the fragment's view. The check on the same WebView
        // passes only if nothing loads the home URL into it again.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(Constants.homeUrl + "#news", shadowOf(wb).getLastLoadedUrl());
    }

    @Test
    public void newerVersionDownloadsAndAsksTheInstaller() {
        // The backend reports 2.1.0, which is newer than the running 2.0.5, with release notes and
        // no forbidden versions.
        Backend.setVersion("2.1.0", "修复若干问题", "");
        MainActivity main = launch();
        // This takes the splash intent out of the shared queue, so the next started activity found
        // below is the installer.
        shadowOf(main).getNextStartedActivity(); // the splash
        UpdateDialog dialog = waitForUpdateDialog();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_true).performClick();
        assertFalse(dialog.isShowing());

        // Robolectric records started services but does not run them, so DownAPKService is built
        // and given a start command by hand, with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownAPKService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownAPKService.class, service).create().startCommand(0, 1);
        // The download runs off the main thread, so the test polls until an activity start is
        // recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The installer intent must point to a downloaded file that is not empty.
        assertTrue(apk.length() > 0);
    }

    @Test
    public void cancelClosesTheAppOnlyForAForbiddenVersion() throws Exception {
        // The forbidden list is split by '#' and holds the running 2.0.5, so cancelling must close
        // the app.
        Backend.setVersion("2.1.0", "必须更新", "2.0.4#2.0.5");
        MainActivity main = launch();
        waitForUpdateDialog().findViewById(R.id.btn_false).performClick();
        assertTrue(main.isFinishing());

        // A new launch needs the singletons cleared first, as a new process would have them.
        resetSingletons();
        // This time the list holds only 2.0.4, so cancelling just closes the dialog and the app
        // keeps running.
        Backend.setVersion("2.1.0", "可以稍后更新", "2.0.4");
        main = launch();
        UpdateDialog dialog = waitForUpdateDialog();
        dialog.findViewById(R.id.btn_false).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void locationReachesSavedCityAndHeader() {
        MainActivity main = launch();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // the network provider is off here: the fixes come from the best provider, gps;
        // a geocoder page that is no JSON is passed over, and the next fix looks the city up
        Backend.replyOnce("", "<html>502</html>");
        AtomicBoolean answered = new AtomicBoolean();
        // Once a request whose URL holds "geocoder" has finished, the first lookup is done, and
        // only then is the second fix sent.
        main.getmQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("geocoder")) answered.set(true);
        });
        shadowOf(lm).simulateLocation(fix(29.3572, 113.1288));
        waitFor(answered::get);
        idle(1000); // the app asks for a fix a second at most
        shadowOf(lm).simulateLocation(fix(29.3573, 113.1289));

        SharePreferenceUtil sp = SharePreferenceUtil.getInstance(main, "sp");
        // Until a lookup succeeds, the saved area code is the text "null". The longitude is stored
        // as a float, so it is compared within 0.0001.
        waitFor(() -> !sp.getCity().getAreaCode().equals("null"));
        assertEquals(113.1289f, sp.getX(), 0.0001f);
        String city = sp.getCity().getAreaName();
        assertEquals("岳阳市", city);
        View header = HomeFragement.getInstance().getView();
        TextView name = header.findViewById(R.id.tv_header_left);
        ImageView weather = header.findViewById(R.id.iv_header_right);
        // Each poll runs 100 ms of looper time, until the header shows the saved city and a drawn
        // weather icon.
        waitFor(() -> {
            idle(100);
            return city.equals(name.getText().toString()) && weather.getDrawable() != null
                    && weather.getVisibility() == View.VISIBLE;
        });
        WebView wb = header.findViewById(R.id.wb1);
        // Once the city is known, the home page gets a JavaScript indexInit call with a code.
        assertEquals("javascript:indexInit(220)", shadowOf(wb).getLastLoadedUrl());
    }

    private static Location fix(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Both clocks are set, so the fix is complete and current by wall time and by elapsed
        // time.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return here;
    }
}
