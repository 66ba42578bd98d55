package com.valdetra.hunanmobile;

import static com.valdetra.hunanmobile.TestSupport.logIn;
import static com.valdetra.hunanmobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.home.HomeListWebView2Activity;
import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.activity.home.WeatherMActivity;
import com.valdetra.hunanmobile.activity.life.LifeListWebView2Activity;
import com.valdetra.hunanmobile.activity.life.LifeListWebViewActivity;
import com.valdetra.hunanmobile.activity.mycenter.AddressSelectActivity;
import com.valdetra.hunanmobile.activity.mycenter.Favorites2Activity;
import com.valdetra.hunanmobile.activity.mycenter.Foot2Activity;
import com.valdetra.hunanmobile.activity.mycenter.FootActivity;
import com.valdetra.hunanmobile.activity.mycenter.Integral2Activity;
import com.valdetra.hunanmobile.activity.mycenter.IntegralActivity;
import com.valdetra.hunanmobile.activity.mycenter.LevelActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.Order2Activity;
import com.valdetra.hunanmobile.activity.mycenter.OrderActivity;
import com.valdetra.hunanmobile.activity.mycenter.TaskCenterActivity;
import com.valdetra.hunanmobile.activity.shopping.CategroyActivity;
import com.valdetra.hunanmobile.activity.shopping.ProductDetailActivity;
import com.valdetra.hunanmobile.activity.shopping.ProductListActivity;
import com.valdetra.hunanmobile.activity.shopping.SearchActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.fragment.life.LifeFragement;
import com.valdetra.hunanmobile.fragment.shopping.ShoppingFragement;
import com.valdetra.hunanmobile.update.DownAPKService;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.webview.javascript.OnWebViewImageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** The web screens' jobs: the page each loads, how it routes the links its page follows, its bridges, what it posts back;
 * then the rules they rest on: pulling to refresh, "#act=" names, and the routes each screen tells apart. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    static final String AROUND = "http://app.example:29080/portal/static/portal/around.html";
    static final String MALL = "http://app.mobile.example:30080/app/";
    static final String STORE = "http://mall.example:30080/app/tmpl/store.html?store_id=3";
    static final String TASK = "http://app.portal.example:28080/andlife/html/currency/currency-index.html";

    Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        StartTest.grantManifestPermissions(app);
        StartTest.resetSingletons();
        StoreActivity.currentList.clear();
    }

    @After
    public void tearDown() throws Exception {
        StartTest.resetSingletons();
        StoreActivity.currentList.clear();
    }

    // ---- helpers ----

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle(600);
        return main;
    }

    /** A screen as the app starts it: its class and the "url" extra. */
    static <T extends Activity> T open(Class<T> screen, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (url != null) intent.putExtra("url", url);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static PullableWebView wb(Activity a) {
        return a.findViewById(R.id.wb1);
    }

    static WebViewClient client(WebView wb) {
        return shadowOf(wb).getWebViewClient();
    }

    static String loaded(WebView wb) {
        return shadowOf(wb).getLastLoadedUrl();
    }

    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The page follows a link: the screen's own WebViewClient decides; returns the screen it started (or null). */
    static Intent follow(WebView wb, String url) {
        drainStarted();
        client(wb).shouldOverrideUrlLoading(wb, url);
        idle(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** A finger pulls the layout down by dy pixels (negative: up) and lets go. */
    static void pull(PullToRefreshLayout layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 100;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 5, 0));
            idle(0);
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y + dy, 0));
        idle(0);
    }

    static String headText(PullToRefreshLayout layout) {
        return ((TextView) layout.findViewById(R.id.ptr_head_text)).getText().toString();
    }

    static int titleColor(View titleBar) {
        return ((ColorDrawable) titleBar.getBackground()).getColor();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The page finished loading: the visit is posted to the stand-in. */
    static void finishPage(WebView wb, String url) {
        wb.loadUrl(url);
        client(wb).onPageFinished(wb, url);
        waitFor(() -> Backend.visits().contains(url));
    }

    // ---- 1. the around tab ----

    @Test
    public void aroundTabLoadsOnceRetriesRefreshesRecoloursAndAnswersLogin() {
        ActivityController<MainActivity> ctl = launch();
        MainActivity main = ctl.get();
        main.findViewById(R.id.rl_bottom_around).performClick();
        idle(600);
        LifeFragement life = LifeFragement.getInstance();
        View v = life.getView();
        PullableWebView wb = v.findViewById(R.id.wb1);
        assertEquals(AROUND, loaded(wb));

        // loads once: a new view of the tab does not load it again
        wb.loadUrl("javascript:mark()");
        main.getSupportFragmentManager().beginTransaction().detach(life).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(life).commitNow();
        assertEquals("javascript:mark()", loaded(wb));

        // a failed load shows the no-network panel; its button loads the page again
        client(wb).onReceivedError(wb, WebViewClient.ERROR_HOST_LOOKUP, "offline", AROUND);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_show_no_net).getVisibility());
        v.findViewById(R.id.btn_try).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.ll_show_no_net).getVisibility());
        assertEquals(AROUND, loaded(wb));

        // pull down: the page reloads and the header says so
        wb.loadUrl("javascript:mark()");
        PullToRefreshLayout ptrl = v.findViewById(R.id.refresh_view);
        pull(ptrl, 300);
        assertEquals(AROUND, loaded(wb));
        assertEquals(main.getString(R.string.ptr_refresh_succeed), headText(ptrl));

        // window.android.getColorNumber recolours the title
        LifeFragement.AndroidJSInterface js = (LifeFragement.AndroidJSInterface) shadowOf(wb).getJavascriptInterface("android");
        js.getColorNumber("1");
        idle(0);
        assertEquals(main.getResources().getColor(R.color.black), titleColor(v.findViewById(R.id.ll_title)));
        js.getColorNumber("3");
        idle(0);
        assertEquals(main.getResources().getColor(R.color.red_50), titleColor(v.findViewById(R.id.ll_title)));

        // "#act=login" → login screen; its result sends the session to the page
        String key = logIn(main, "13900000601", "pw123456", "around");
        String link = AROUND + "#act=login";
        Intent login = follow(wb, link);
        assertEquals(LoginActivity.class.getName(), screen(login));
        shadowOf(main).receiveResult(login, 1, null);
        assertEquals("javascript:afterLogin(\"" + key + "\",\"" + link + "\")", loaded(wb));
    }

    // ---- 2. the mall tab and the store screens ----

    @Test
    public void mallTabCallsThePageOnResumeOpensStoresAndAnswersLoginAndAddress() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, launcher).create().start();
        MainActivity main = ctl.get();
        PullableWebView wb = ShoppingFragement.getInstance().getView().findViewById(R.id.wb1);
        assertEquals(MALL, loaded(wb));
        ctl.postCreate(null).resume().visible();
        assertEquals("javascript:onResume()", loaded(wb));
        main.findViewById(R.id.rl_bottom_shopping).performClick();
        idle(600);

        String key = logIn(main, "13900000602", "pw123456", "mall");
        Intent login = follow(wb, MALL + "index.html#act=login");
        assertEquals(LoginActivity.class.getName(), screen(login));
        shadowOf(main).receiveResult(login, 1, null);
        assertEquals("javascript:afterLogin(\"" + key + "\",\"" + MALL + "index.html#act=login\")", loaded(wb));

        // a link of the page opens a store screen, which loads it and calls the page on resume
        Intent next = follow(wb, STORE);
        assertEquals(StoreActivity.class.getName(), screen(next));
        assertEquals(STORE, next.getStringExtra("url"));
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        assertEquals("javascript:onResume()", loaded(wb(store)));

        // the address picker's choice goes to the page
        Intent pick = follow(wb(store), STORE + "#act=addressSelect");
        assertEquals(AddressSelectActivity.class.getName(), screen(pick));
        AddressSelectActivity.selectedAddressId = "12";
        shadowOf(store).receiveResult(pick, 1, null);
        assertEquals("javascript:_init(12)", loaded(wb(store)));
    }

    // ---- 3. "#act=" links ----

    @Test
    public void actLinksReachTheirScreens() {
        logIn(app, "13900000603", "pw123456", "acts");
        ActivityController<MainActivity> ctl = launch();
        MainActivity main = ctl.get();
        StoreActivity store = open(StoreActivity.class, STORE);
        PullableWebView wb = wb(store);

        assertEquals(LoginActivity.class.getName(), screen(follow(wb, STORE + "#act=login")));
        assertEquals(LevelActivity.class.getName(), screen(follow(wb, STORE + "#act=hiRuleDetail")));
        assertEquals(AddressSelectActivity.class.getName(), screen(follow(wb, STORE + "#act=addressSelect")));
        Intent task = follow(wb, STORE + "#act=task");
        assertEquals(TaskCenterActivity.class.getName(), screen(task));
        assertEquals(TASK, task.getStringExtra("url"));
        assertEquals(TASK, follow(wb, STORE + "#act=hiRule").getStringExtra("url"));
        Intent bank = follow(wb, STORE + "#act=dataBank");
        assertEquals(TaskCenterActivity.class.getName(), screen(bank));
        assertEquals("http://app.portal.example:28080/andlife/html/flow/flow-exchange.html", bank.getStringExtra("url"));

        // an SMS draft to the number with the gift text: n Hi coins, n/10 MB
        Intent sms = follow(wb, STORE + "#act=message&10086&50");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("亲，我送给你50\"Hi币\",可以换取5.0MB流量哦"));

        // "order": the stores close and the order list opens
        Intent order = follow(wb, STORE + "#act=order");
        assertTrue(store.isFinishing());
        assertTrue(StoreActivity.currentList.isEmpty());
        assertEquals(StoreActivity.class.getName(), screen(order));
        assertEquals("http://app.portal.example:30080/app/tmpl/member/order_list.html", order.getStringExtra("url"));

        // "shopping": the stores close and the mall tab shows
        StoreActivity store2 = open(StoreActivity.class, STORE);
        follow(wb(store2), STORE + "#act=shopping");
        idle(100);
        assertTrue(store2.isFinishing());
        assertFalse(ShoppingFragement.getInstance().isHidden());

        // "around" from the mall tab's page: the around tab shows
        PullableWebView mall = ShoppingFragement.getInstance().getView().findViewById(R.id.wb1);
        follow(mall, MALL + "index.html#act=around");
        idle(100);
        assertFalse(LifeFragement.getInstance().isHidden());
        assertTrue(ShoppingFragement.getInstance().isHidden());
    }

    @Test
    public void actShareLinksShareFromTheTaskCenter() {
        logIn(app, "13900000604", "pw123456", "sharer");
        TaskCenterActivity task = open(TaskCenterActivity.class, TASK);
        PullableWebView wb = wb(task);

        // mediashare: the share panel; a pick reports the share
        follow(wb, TASK + "#act=mediashare&http://app.example:28080/andlife/apk/index.html");
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(panel);
        shadowOf(panel).clickOnItem(0);
        idle(100);
        assertEquals("SINA 分享成功", ShadowToast.getTextOfLatestToast());

        // share: the link comes from the stand-in, the share is posted back, the page hears shareSuccess()
        ShadowAlertDialog.reset();
        follow(wb, TASK + "#act=share");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "javascript:shareSuccess()".equals(loaded(wb)));
    }

    @Test
    public void pageClientOpensOutsideLinksTitlesPagesLogsVisitsAndShowsFailures() {
        StoreActivity store = open(StoreActivity.class, STORE);
        PullableWebView wb = wb(store);
        String goods = "http://mall.example:30080/app/tmpl/product_detail.html?goods_id=9";
        Intent next = follow(wb, goods);
        assertEquals(StoreActivity.class.getName(), screen(next));
        assertEquals(goods, next.getStringExtra("url"));

        finishPage(wb, goods);
        assertEquals(goods, title(store)); // the host's WebView reports the page address as its title

        client(wb).onReceivedError(wb, WebViewClient.ERROR_CONNECT, "offline", goods);
        assertEquals(View.VISIBLE, store.findViewById(R.id.ll_show_no_net).getVisibility());
        store.findViewById(R.id.btn_try).performClick();
        assertEquals(View.GONE, store.findViewById(R.id.ll_show_no_net).getVisibility());
        assertEquals(goods, loaded(wb));
        Backend.replyOnce("addVisit", "<html>502 Bad Gateway</html>"); // a proxy's page is no visit: nothing breaks
        client(wb).onPageFinished(wb, goods + "&from=proxy");
        finishPage(wb, goods + "&again=1");
        idle(200);

        ActivityController<StoreActivity> closed = Robolectric.buildActivity(StoreActivity.class,
                new Intent(app, StoreActivity.class).putExtra("url", goods)).setup();
        closed.get().finish();
        closed.pause().stop().destroy();
        assertFalse(StoreActivity.currentList.contains(closed.get()));
    }

    // ---- 4. the in-app browser ----

    @Test
    public void browserDialsLogsInDownloadsOpensTitlesLogsSignsAndPlaysVideo() {
        String page = "http://app.example:28080/andlife/html/bus/index.html";
        ActivityController<HomeListWebViewActivity> ctl = Robolectric.buildActivity(HomeListWebViewActivity.class,
                new Intent(app, HomeListWebViewActivity.class).putExtra("url", page)).setup();
        HomeListWebViewActivity a = ctl.get();
        PullableWebView wb = wb(a);
        assertEquals("javascript:refresh()", loaded(wb)); // onResume, after the page
        assertEquals(app.getResources().getColor(R.color.color_number_1), titleColor(a.findViewById(R.id.ll_title)));

        Intent dial = follow(wb, "tel:073112345");
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:073112345", dial.getData().toString());

        String key = logIn(a, "13900000605", "pw123456", "browser");
        Intent login = follow(wb, page + "#act=login");
        assertEquals(LoginActivity.class.getName(), screen(login));
        shadowOf(a).receiveResult(login, 1, null);
        assertEquals("javascript:afterLogin(\"" + key + "\",\"" + page + "#act=login\")", loaded(wb));
        shadowOf(a).receiveResult(follow(wb, page + "#act=login&q=\"x"), 1, null); // the page's address stays a string
        assertEquals("javascript:afterLogin(\"" + key + "\",\"" + page + "#act=login&q=\\u0022x\")", loaded(wb));

        String apk = "http://app.example:10080/download/game.apk";
        follow(wb, apk);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownAPKService.class.getName(), download.getComponent().getClassName());
        assertEquals(apk, download.getStringExtra("apk_url"));

        String other = "http://app.example:28080/andlife/html/food/list.html";
        Intent next = follow(wb, other);
        assertEquals(HomeListWebViewActivity.class.getName(), screen(next));
        assertEquals(other, next.getStringExtra("url"));

        finishPage(wb, page);
        assertEquals(page, title(a));

        // the page signs with the logged-in key
        HomeListWebViewActivity.AndroidJSInterface js = (HomeListWebViewActivity.AndroidJSInterface) shadowOf(wb).getJavascriptInterface("android");
        String[] digest = js.getDigist("").split("@");
        assertEquals(SignCheckUtil.getDigest(key, "2.0", Long.parseLong(digest[0])), digest[1]);
        // another site's page is neither signed for nor given files; refresh reloads this screen's page, not a link sent on
        follow(wb, "http://app.example:28080/andlife/html/food/b.html");
        a.findViewById(R.id.btn_try).performClick();
        assertEquals(page, loaded(wb));
        inPlace(wb, "http://m.ccb.com/pay.html");
        assertNull(js.getDigist(""));
        assertFalse(wb.getSettings().getAllowFileAccess());

        // full-screen video shows over the page and leaves
        WebChromeClient chrome = shadowOf(wb).getWebChromeClient();
        View video = new View(a);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.refresh_view).getVisibility());
        assertEquals(video, ((android.view.ViewGroup) a.findViewById(R.id.video_view)).getChildAt(0));
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_view).getVisibility());
    }

    @Test
    public void browserGivesSpecialPagesTheirTitles() {
        String fraud = "http://yun.m.qq.com/txwz/check/check.html";
        HomeListWebViewActivity a = open(HomeListWebViewActivity.class, fraud);
        client(wb(a)).onPageFinished(wb(a), fraud);
        assertEquals("反诈骗查询", title(a));
    }

    // ---- 5. the second browser ----

    @Test
    public void secondBrowserDraftsGiftsSharesRoutesRulesAndLogsVisits() {
        String page = "http://app.example:28080/andlife/html/currency/gift.html";
        HomeListWebView2Activity a = open(HomeListWebView2Activity.class, page);
        PullableWebView wb = wb(a);

        Intent sms = follow(wb, page + "#act=message&13900000000&30");
        assertEquals("smsto:13900000000", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("送给你30\"Hi币\",可以换取3.0MB"));

        follow(wb, page + "#act=mediashare&http://app.example:28080/andlife/apk/index.html");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle(100);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        Intent rules = follow(wb, page + "#act=hiRule");
        assertEquals(TaskCenterActivity.class.getName(), screen(rules));
        assertEquals(Constants.taskUrl, rules.getStringExtra("url"));
        assertEquals(LevelActivity.class.getName(), screen(follow(wb, page + "#act=HiRuleDetail")));
        assertEquals(HomeListWebViewActivity.class.getName(), screen(follow(wb, "http://app.example:28080/andlife/html/food/a.html")));

        finishPage(wb, page);
        assertEquals("javascript:toAndroid()", loaded(wb));
        follow(wb, "http://app.example:28080/andlife/html/food/a.html");
        a.findViewById(R.id.btn_try).performClick(); // the link sent on is not this screen's page
        assertEquals(page, loaded(wb));

        String key = logIn(a, "13900000606", "pw123456", "second");
        HomeListWebView2Activity.AndroidJSInterface js = (HomeListWebView2Activity.AndroidJSInterface) shadowOf(wb).getJavascriptInterface("android");
        String[] digest = js.getDigist("").split("@");
        assertEquals(SignCheckUtil.getDigest(key, "2.0", Long.parseLong(digest[0])), digest[1]);
        inPlace(wb, "http://m.ccb.com/pay.html");
        assertNull(js.getDigist(""));
    }

    // ---- 6. the weather page ----

    @Test
    public void weatherPageIsTitledByCityRefreshesRoutesAndLogsVisits() {
        String page = "http://app.portal.example:29080/portal/static/portal/weather.html?areaCode=101250101";
        Intent intent = new Intent(app, WeatherMActivity.class).putExtra("url", page).putExtra("city", "长沙");
        WeatherMActivity a = Robolectric.buildActivity(WeatherMActivity.class, intent).setup().get();
        PullableWebView wb = wb(a);
        assertEquals(page, loaded(wb));
        assertEquals("长沙", title(a));

        finishPage(wb, page);
        wb.loadUrl("javascript:mark()");
        pull(a.findViewById(R.id.refresh_view), 300);
        assertEquals(page, loaded(wb));

        assertEquals(LoginActivity.class.getName(), screen(follow(wb, page + "#act=login")));
        String key = logIn(a, "13900000610", "pw123456", "weather");
        shadowOf(a).receiveResult(follow(wb, page + "#act=login&q=\"x"), 1, null); // the page's address stays a string
        assertEquals("javascript:afterLogin(\"" + key + "\",\"" + page + "#act=login&q=\\u0022x\")", loaded(wb));
        Intent rules = follow(wb, page + "#act=hiRule");
        assertEquals(TaskCenterActivity.class.getName(), screen(rules));
        assertEquals(Constants.taskUrl, rules.getStringExtra("url"));
        assertEquals(LevelActivity.class.getName(), screen(follow(wb, page + "#act=HiRuleDetail")));
        assertFalse(client(wb).shouldOverrideUrlLoading(wb, page + "&day=2")); // other links load in place
    }

    // ---- 7. the life-service browsers ----

    @Test
    public void lifeBrowsersRouteColourTitlesLogVisitsAndSign() {
        String courier = "http://app.lifeservice.example:28080/andlife/html/courier/index.html";
        LifeListWebView2Activity two = open(LifeListWebView2Activity.class, courier);
        String next = "http://app.lifeservice.example:28080/andlife/html/courier/query.html";
        Intent opened = follow(wb(two), next);
        assertEquals(LifeListWebViewActivity.class.getName(), screen(opened));
        follow(wb(two), "tel:10010");
        two.findViewById(R.id.btn_try).performClick(); // neither the link sent on nor the number is this screen's page
        assertEquals(courier, loaded(wb(two)));
        finishPage(wb(two), courier);

        LifeListWebViewActivity one = Robolectric.buildActivity(LifeListWebViewActivity.class, opened).setup().get();
        PullableWebView wb = wb(one);
        assertEquals(next, loaded(wb));
        assertEquals(app.getResources().getColor(R.color.color_number_5), titleColor(one.findViewById(R.id.ll_title)));
        assertEquals("tel:10010", follow(wb, "tel:10010").getData().toString());
        assertEquals(LoginActivity.class.getName(), screen(follow(wb, next + "#act=login")));
        assertEquals(LifeListWebViewActivity.class.getName(), screen(follow(wb, courier)));
        assertFalse(client(wb).shouldOverrideUrlLoading(wb, next)); // its own page loads in place
        finishPage(wb, next);
        follow(wb, courier);
        one.findViewById(R.id.btn_try).performClick(); // the link sent on is not this screen's page
        assertEquals(next, loaded(wb));

        String key = logIn(one, "13900000607", "pw123456", "life");
        LifeListWebViewActivity.AndroidJSInterface js = (LifeListWebViewActivity.AndroidJSInterface) shadowOf(wb).getJavascriptInterface("android");
        String[] digest = js.getDigist("").split("@");
        assertEquals(SignCheckUtil.getDigest(key, "2.0", Long.parseLong(digest[0])), digest[1]);
        shadowOf(one).receiveResult(follow(wb, next + "#act=login&q=\"x"), 1, null); // the page's address stays a string
        assertEquals("javascript:afterLogin(\"" + key + "\",\"" + next + "#act=login&q=\\u0022x\")", loaded(wb));
        LifeListWebViewActivity other = open(LifeListWebViewActivity.class, "http://luna.58.com/list.html");
        assertNull(((LifeListWebViewActivity.AndroidJSInterface) shadowOf(wb(other)).getJavascriptInterface("android")).getDigist(""));
    }

    // ---- 8. the mall category chain ----

    @Test
    public void categoryChainOpensProductStoreAndSearchScreensAndReturns() {
        String first = "http://server.example:30080/app/tmpl/product_first_categroy.html";
        CategroyActivity cat = open(CategroyActivity.class, first);
        PullableWebView wb = wb(cat);
        assertEquals(first, loaded(wb));
        String base = "http://server.example:30080/app/tmpl/";
        assertEquals(ProductDetailActivity.class.getName(), screen(follow(wb, base + "product_detail.html?goods_id=1")));
        assertEquals(ProductListActivity.class.getName(), screen(follow(wb, base + "product_list.html?gc_id=2")));
        assertEquals(StoreActivity.class.getName(), screen(follow(wb, base + "store.html?store_id=3")));
        assertEquals(SearchActivity.class.getName(), screen(follow(wb, base + "search.html")));
        assertEquals(MainActivity.class.getName(), screen(follow(wb, "http://server.example:30080/app/index.html")));

        ProductDetailActivity detail = open(ProductDetailActivity.class, base + "product_detail.html?goods_id=1");
        assertEquals(ProductDetailActivity.class.getName(), screen(follow(wb(detail), base + "product_detail.html?goods_id=2")));
        detail.findViewById(R.id.btn_try).performClick(); // retry: this screen's page, not the next detail's
        assertEquals(base + "product_detail.html?goods_id=1", loaded(wb(detail)));
        assertEquals(MainActivity.class.getName(), screen(follow(wb(detail), "http://app.mall.example:30080/app/index.html")));
        ProductListActivity list = open(ProductListActivity.class, base + "product_list.html?gc_id=2");
        assertEquals(StoreActivity.class.getName(), screen(follow(wb(list), base + "store.html?store_id=4")));
        SearchActivity search = open(SearchActivity.class, base + "search.html");
        assertEquals(ProductListActivity.class.getName(), screen(follow(wb(search), base + "product_list.html?keyword=tea")));
        assertTrue(search.isFinishing());

        follow(wb, first + "#bactToCenter");
        assertTrue(cat.isFinishing());
    }

    // ---- 9. the my-center web pages ----

    @Test
    public void memberPagesCarryTheSessionHandOffToTheirTwinsAndCloseOnBackToCenter() {
        String key = logIn(app, "13900000609", "pw123456", "member");
        FootActivity foot = open(FootActivity.class, null);
        assertEquals("http://app.mobilelife.example:30080/app/tmpl/member/views_list.html", loaded(wb(foot)));
        assertTrue(CookieManager.getInstance().getCookie("http://app.mobilelife.example:30080/app/").contains("key=" + key));
        Intent twin = follow(wb(foot), "http://app.mobilelife.example:30080/app/tmpl/goods.html?id=1");
        assertEquals(Foot2Activity.class.getName(), screen(twin));
        Foot2Activity foot2 = Robolectric.buildActivity(Foot2Activity.class, twin).setup().get();
        assertEquals(FootActivity.class.getName(), screen(follow(wb(foot2), "http://app.mobilelife.example:30080/app/tmpl/x.html")));
        follow(wb(foot2), "http://app.mobilelife.example:30080/app/tmpl/x.html#bactToCenter");
        assertTrue(foot2.isFinishing());

        IntegralActivity mall = open(IntegralActivity.class, null);
        PullableWebView wb = wb(mall);
        assertEquals("http://mall.example:28080/andlife/html/flow/flow-mall.html", loaded(wb));
        String goods = "http://mall.example:28080/andlife/html/flow/goods.html";
        assertEquals(Integral2Activity.class.getName(), screen(follow(wb, goods)));
        assertEquals(Constants.taskUrl, follow(wb, goods + "#act=hiRule").getStringExtra("url"));
        Intent login = follow(wb, goods + "#act=login");
        assertEquals(LoginActivity.class.getName(), screen(login));
        shadowOf(mall).receiveResult(login, 1, null);
        assertTrue(loaded(wb).startsWith("javascript:afterLogin(\"" + key + "\""));
        Integral2Activity mall2 = open(Integral2Activity.class, goods);
        assertEquals(IntegralActivity.class.getName(), screen(follow(wb(mall2), goods + "?page=2")));

        OrderActivity order = open(OrderActivity.class, null);
        String orders = "http://app.shop.example:30080/app/tmpl/member/order_list.html";
        assertEquals(orders, loaded(wb(order)));
        assertTrue(CookieManager.getInstance().getCookie(orders).contains("key=" + key));
        assertEquals(Order2Activity.class.getName(), screen(follow(wb(order), orders + "?state=1")));
        Order2Activity order2 = open(Order2Activity.class, orders + "?state=1");
        assertEquals(OrderActivity.class.getName(), screen(follow(wb(order2), orders + "?state=2")));
        order2.findViewById(R.id.btn_try).performClick(); // retry: this screen's page, not the link sent on
        assertEquals(orders + "?state=1", loaded(wb(order2)));

        Favorites2Activity fav = open(Favorites2Activity.class, null);
        String favs = "http://app.portal.example:30080/app/tmpl/member/favorites.html";
        assertEquals(favs, loaded(wb(fav)));
        Intent linked = follow(wb(fav), favs + "?page=2"); // a link shows its page on a screen of its own
        assertEquals(Favorites2Activity.class.getName(), screen(linked));
        assertEquals(favs + "?page=2", loaded(wb(Robolectric.buildActivity(Favorites2Activity.class, linked).setup().get())));
        client(wb(fav)).onReceivedError(wb(fav), WebViewClient.ERROR_CONNECT, "offline", favs);
        fav.findViewById(R.id.btn_try).performClick();
        assertEquals(favs, loaded(wb(fav)));
        follow(wb(fav), favs + "#bactToCenter");
        assertTrue(fav.isFinishing());
    }

    // ---- 10. the task center ----

    @Test
    public void taskCenterRegistersItsBridgeRefreshesOnResumeAndRetries() {
        ActivityController<TaskCenterActivity> ctl = Robolectric.buildActivity(TaskCenterActivity.class,
                new Intent(app, TaskCenterActivity.class).putExtra("url", TASK)).setup();
        PullableWebView wb = wb(ctl.get());
        assertTrue(shadowOf(wb).getJavascriptInterface("android") instanceof OnWebViewImageListener);
        assertEquals("javascript:refresh()", loaded(wb));
        wb.loadUrl("javascript:mark()");
        ctl.pause().resume();
        assertEquals("javascript:refresh()", loaded(wb));

        client(wb).onReceivedError(wb, WebViewClient.ERROR_CONNECT, "offline", TASK);
        client(wb).onPageFinished(wb, TASK); // a WebView finishes a failed page too
        ctl.get().findViewById(R.id.btn_try).performClick();
        assertEquals(View.GONE, ctl.get().findViewById(R.id.ll_show_no_net).getVisibility());
        assertEquals(TASK, loaded(wb));

        // opened offline: once online, the retry button loads the page it was opened with
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TaskCenterActivity offline = open(TaskCenterActivity.class, TASK);
        shadowOf(cm).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_try).performClick();
        assertEquals(TASK, loaded(wb(offline)));
    }

    // ---- grouped: pulling, "#act=" names, the routes each screen tells apart ----

    private static View header(PullToRefreshLayout layout) {
        return (View) layout.findViewById(R.id.ptr_head_text).getParent();
    }

    /** The link loads in this screen: no new screen, the WebView goes on. */
    private static void inPlace(WebView wb, String url) {
        drainStarted();
        assertFalse(url, client(wb).shouldOverrideUrlLoading(wb, url));
        assertNull(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pullRefreshesOnlyPastTheHeaderWhereTheContentAllowsAndClosesAfterTheResult() {
        String page = "http://app.portal.example:29080/portal/static/portal/weather.html";
        WeatherMActivity a = open(WeatherMActivity.class, page);
        PullableWebView wb = wb(a);
        client(wb).onPageFinished(wb, page);
        PullToRefreshLayout ptrl = a.findViewById(R.id.refresh_view);
        int closed = header(ptrl).getTop();
        assertTrue(closed < 0);

        // a short pull (less than the header) springs back without refreshing
        wb.loadUrl("javascript:mark()");
        pull(ptrl, 60);
        assertEquals("javascript:mark()", loaded(wb));
        assertEquals(a.getString(R.string.ptr_pull_to_refresh), headText(ptrl));
        assertEquals(closed, header(ptrl).getTop());

        // pulling up: a web page never loads more
        pull(ptrl, -300);
        assertEquals("javascript:mark()", loaded(wb));

        // a page scrolled down scrolls instead of pulling
        wb.scrollTo(0, 40);
        pull(ptrl, 300);
        assertEquals("javascript:mark()", loaded(wb));
        wb.scrollTo(0, 0);

        // past the header: refresh, the result shows, then the header closes
        pull(ptrl, 300);
        assertEquals(page, loaded(wb));
        assertEquals(a.getString(R.string.ptr_refresh_succeed), headText(ptrl));
        assertEquals(0, header(ptrl).getTop());
        idle(1100);
        assertEquals(closed, header(ptrl).getTop());
        assertEquals(a.getString(R.string.ptr_pull_to_refresh), headText(ptrl));

        // offline: the refresh fails
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(ptrl, 300);
        assertEquals(a.getString(R.string.ptr_refresh_fail), headText(ptrl));

        // a screen that turns pulling off never refreshes
        HomeListWebViewActivity browser = open(HomeListWebViewActivity.class, page);
        PullToRefreshLayout noPull = browser.findViewById(R.id.refresh_view);
        pull(noPull, 300);
        assertEquals(closed, header(noPull).getTop());
        assertEquals(browser.getString(R.string.ptr_pull_to_refresh), headText(noPull));
    }

    @Test
    public void actNameEndsAtQuestionMarkOrDoubleHashAndUnknownNamesFallThrough() {
        String store = "http://mall.example:30080/app/tmpl/store.html";
        StoreActivity a = open(StoreActivity.class, store);
        PullableWebView wb = wb(a);
        assertEquals(LevelActivity.class.getName(), screen(follow(wb, store + "#act=hiRuleDetail##rules")));
        assertEquals(AddressSelectActivity.class.getName(), screen(follow(wb, store + "#act=addressSelect?a=1##b")));
        Intent task = follow(wb, store + "#act=task##top?x=1"); // logged out: the login screen, then the task page
        assertEquals(LoginActivity.class.getName(), screen(task));
        assertEquals(TASK, task.getStringExtra("url"));

        Intent fallback = follow(wb, store + "#act=nothing");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("webview.act.NothingComponent"));
        assertEquals(StoreActivity.class.getName(), screen(fallback));
        assertEquals(store + "#act=nothing", fallback.getStringExtra("url"));
    }

    @Test
    public void eachScreenKeepsItsOwnPagesAndSendsTheRestOn() {
        // the tabs: their own pages stay, other pages open the next screen
        launch();
        PullableWebView around = LifeFragement.getInstance().getView().findViewById(R.id.wb1);
        inPlace(around, "http://app.example:29080/portal/static/portal/around.html?tab=2");
        assertEquals(HomeListWebViewActivity.class.getName(), screen(follow(around, "http://app.example:28080/andlife/html/bus/a.html")));
        PullableWebView mall = ShoppingFragement.getInstance().getView().findViewById(R.id.wb1);
        inPlace(mall, "http://app.mobile.example:30080/app/index.html?page=2");
        StoreActivity store = open(StoreActivity.class, "http://mall.example:30080/app/tmpl/store.html");
        inPlace(wb(store), "http://mall.example:30080/app/index.html#top");

        // the browser: its page, pages under it, migu and ccb pages stay; a "target=" page keeps what it loads
        String bus = "http://app.example:28080/andlife/html/bus/index.html";
        HomeListWebViewActivity browser = open(HomeListWebViewActivity.class, bus);
        inPlace(wb(browser), bus);
        inPlace(wb(browser), bus + "?line=2");
        inPlace(wb(browser), "http://m.ccb.com/pay.html");
        HomeListWebViewActivity migu = open(HomeListWebViewActivity.class, "http://music.migu.cn/a.html");
        inPlace(wb(migu), "http://m.music.migu.cn/b.html");
        HomeListWebViewActivity target = open(HomeListWebViewActivity.class, "http://app.example:28080/andlife/go.html?target=x");
        inPlace(wb(target), "http://app.example:28080/andlife/other.html");
        HomeListWebView2Activity browser2 = open(HomeListWebView2Activity.class, bus);
        inPlace(wb(browser2), bus);
        inPlace(wb(browser2), "http://m.ccb.com/pay.html");
        assertEquals("tel:10086", follow(wb(browser2), "tel:10086").getData().toString());
        assertEquals(LoginActivity.class.getName(), screen(follow(wb(browser2), bus + "#act=login")));

        String life = "http://app.example:28080/andlife/html/courier/index.html";
        LifeListWebView2Activity life2 = open(LifeListWebView2Activity.class, life);
        inPlace(wb(life2), life);
        assertEquals("tel:10010", follow(wb(life2), "tel:10010").getData().toString());
        assertEquals(LoginActivity.class.getName(), screen(follow(wb(life2), life + "#act=login")));

        // the mall chain: pages under its first page stay; login needs the login screen
        String first = "http://server.example:30080/app/tmpl/product_first_categroy.html";
        CategroyActivity cat = open(CategroyActivity.class, first);
        inPlace(wb(cat), first + "?gc_id=1");
        assertEquals(LoginActivity.class.getName(), screen(follow(wb(cat), first + "#act=login")));
        String detail = "http://server.example:30080/app/tmpl/product_detail.html?goods_id=1";
        ProductDetailActivity pd = open(ProductDetailActivity.class, detail);
        inPlace(wb(pd), detail);
        assertEquals(LoginActivity.class.getName(), screen(follow(wb(pd), detail + "#act=login")));
        String list = "http://server.example:30080/app/tmpl/product_list.html?gc_id=2";
        ProductListActivity pl = open(ProductListActivity.class, list);
        inPlace(wb(pl), list);
        assertEquals(LoginActivity.class.getName(), screen(follow(wb(pl), list + "#act=login")));
        assertEquals(MainActivity.class.getName(), screen(follow(wb(pl), "http://app.mall.example:30080/app/index.html")));
        assertTrue(pl.isFinishing());

        // the member pages: their first page stays (the points mall also without its last '/')
        IntegralActivity points = open(IntegralActivity.class, "http://mall.example:28080/andlife/html/flow/");
        inPlace(wb(points), "http://mall.example:28080/andlife/html/flow");
        OrderActivity order = open(OrderActivity.class, null);
        inPlace(wb(order), "http://app.shop.example:30080/app/tmpl/member/order_list.html");
        follow(wb(order), "http://app.shop.example:30080/app/tmpl/member/order_list.html#bactToCenter");
        assertTrue(order.isFinishing());
    }
}
