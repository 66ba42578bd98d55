package com.valdetra.hunanmobile;

import static com.valdetra.hunanmobile.WebTest.client;
import static com.valdetra.hunanmobile.WebTest.follow;
import static com.valdetra.hunanmobile.WebTest.headText;
import static com.valdetra.hunanmobile.WebTest.idle;
import static com.valdetra.hunanmobile.WebTest.loaded;
import static com.valdetra.hunanmobile.WebTest.open;
import static com.valdetra.hunanmobile.WebTest.pull;
import static com.valdetra.hunanmobile.WebTest.screen;
import static com.valdetra.hunanmobile.WebTest.wb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.home.HomeListWebView2Activity;
import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.activity.home.WeatherMActivity;
import com.valdetra.hunanmobile.activity.life.LifeListWebView2Activity;
import com.valdetra.hunanmobile.activity.mycenter.AddressSelectActivity;
import com.valdetra.hunanmobile.activity.mycenter.IntegralActivity;
import com.valdetra.hunanmobile.activity.mycenter.LevelActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.OrderActivity;
import com.valdetra.hunanmobile.activity.shopping.CategroyActivity;
import com.valdetra.hunanmobile.activity.shopping.ProductDetailActivity;
import com.valdetra.hunanmobile.activity.shopping.ProductListActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;
import com.valdetra.hunanmobile.fragment.life.LifeFragement;
import com.valdetra.hunanmobile.fragment.shopping.ShoppingFragement;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The rules the web jobs rest on: pulling to refresh, "#act=" names, and the routes each screen tells apart. */
@RunWith(RobolectricTestRunner.class)
public class WebRoutesTest {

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

    private static View header(PullToRefreshLayout layout) {
        return (View) layout.findViewById(R.id.ptr_head_text).getParent();
    }

    /** The link loads in this screen: no new screen, the WebView goes on. */
    private static void inPlace(WebView wb, String url) {
        WebTest.drainStarted();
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
        assertEquals(LoginActivity.class.getName(), screen(follow(wb, store + "#act=login?from=store")));
        assertEquals(LevelActivity.class.getName(), screen(follow(wb, store + "#act=hiRuleDetail##rules")));
        assertEquals(AddressSelectActivity.class.getName(), screen(follow(wb, store + "#act=addressSelect?a=1##b")));
        Intent task = follow(wb, store + "#act=task##top?x=1"); // logged out: the login screen, then the task page
        assertEquals(LoginActivity.class.getName(), screen(task));
        assertEquals(WebTest.TASK, task.getStringExtra("url"));

        Intent fallback = follow(wb, store + "#act=nothing");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("webview.act.NothingComponent"));
        assertEquals(StoreActivity.class.getName(), screen(fallback));
        assertEquals(store + "#act=nothing", fallback.getStringExtra("url"));
    }

    @Test
    public void eachScreenKeepsItsOwnPagesAndSendsTheRestOn() {
        // the tabs: their own pages stay, other pages open the next screen
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle(600);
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
