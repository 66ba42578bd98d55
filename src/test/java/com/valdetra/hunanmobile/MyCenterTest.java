/*
 * Exercises the "my" tab and the screens reachable from it under Robolectric, against a Backend
 * that is started before each test. Each test uses its own mobile number, either logged in up
 * front or left logged out so it meets the login gate. Screens are built directly, and the intents
 * they start are read from their shadows. Those intents are often used to build the next screen,
 * so a test follows a user's path step by step. Asynchronous answers are awaited by polling
 * toasts, adapter counts or view state. One-off canned replies cover the error branches, and the
 * scroll and pull helpers imitate the gestures that page or refresh a list.
 */
package com.valdetra.hunanmobile;

import static com.valdetra.hunanmobile.TestSupport.logIn;
import static com.valdetra.hunanmobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.activity.mycenter.AboutActivity;
import com.valdetra.hunanmobile.activity.mycenter.AddressManageActivity;
import com.valdetra.hunanmobile.activity.mycenter.FavoritesActivity;
import com.valdetra.hunanmobile.activity.mycenter.LevelActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.MessageActivity;
import com.valdetra.hunanmobile.activity.mycenter.MessageDetailActivity;
import com.valdetra.hunanmobile.activity.mycenter.SettingActivity;
import com.valdetra.hunanmobile.activity.mycenter.ShareActivity;
import com.valdetra.hunanmobile.activity.mycenter.TaskCenterActivity;
import com.valdetra.hunanmobile.activity.mycenter.UpdatePasswordActivity;
import com.valdetra.hunanmobile.bean.FavoritesBean;
import com.valdetra.hunanmobile.bean.MessageBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.dialog.CheckLoginDialog;
import com.valdetra.hunanmobile.fragment.mycenter.MyCenterFragement;
import com.valdetra.hunanmobile.fragment.mycenter.login.ServicePasswordFragement;
import com.valdetra.hunanmobile.fragment.mycenter.login.SmsPasswordFragement;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** My center (issue 5): the tab, its shortcuts, messages, favourites, share, tasks, level, settings. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

    /**
     * This is the URL the task shortcut passes as its "url" extra, and the base that hash actions
     * are appended to in the task center test.
     */
    private static final String TASK_URL = "http://app.portal.example:28080/andlife/html/currency/currency-index.html";
    private Application app;
    /**
     * Set only by openMyTab. It is null when the tab was never opened, or after a test has
     * destroyed the activity itself, so tearDown skips it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Backend.start();
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Destroying the main activity also stops the tab's refresh timer, which one test
            // checks.
            main.pause().stop().destroy();
        }
    }

    /** Starts the app's main screen and opens the "my" tab; returns the tab's view. */
    private View openMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rl_bottom_my).performClick();
        // Idling one second lets the fragment switch and the tab's first requests run before its
        // view is read. The fragment comes from its singleton, not from the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return MyCenterFragement.getInstance().getView();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with a header or footer wraps its adapter. Unwrapping it means counts and
        // items refer only to data rows: 10 messages give 10, not 10 plus the extra views.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(ListView list) {
        // A null adapter counts as 0, so waitFor can poll before the screen has set one.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** The user scrolls the list to its last row. */
    private static void scrollToBottom(ListView list) {
        list.setSelection(list.getCount() - 2); // the last row; the footer follows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Down at y=10, two moves to y=200 and y=400 within 100 ms, then up. This is a 390-pixel
        // pull from the top that goes through the list's own touch handling and triggers its
        // refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** The user logs in on the login screen opened by the intent (the slider check is AccountsTest's); returns the screen it opens next. */
    private Intent logInThroughApp(Intent toLogin, String mobile, String password) {
        ServicePasswordFragement.delete(); // the login tabs are singletons that outlive another test's screen
        SmsPasswordFragement.delete();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        // Idling attaches the login fragments, so the password tab's view exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View form = ServicePasswordFragement.getInstance().getView();
        ((EditText) form.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
        ((CheckLoginDialog) ShadowDialog.getLatestDialog()).getConfirmLoginInterface.doOk();
        // Login is complete once the "sp" preferences report a logged-in state.
        waitFor(() -> SharePreferenceUtil.getInstance(app, "sp").getIsLogin());
        // The started intent shows where the login screen sends the user next. The controller is
        // then torn down so the screen does not linger into later steps.
        Intent next = next(login.get());
        login.pause().stop().destroy();
        return next;
    }

    private static WebViewClient client(TaskCenterActivity task) {
        return shadowOf(task.wb).getWebViewClient();
    }

    private static String lastUrl(WebView wb) {
        return shadowOf(wb).getLastLoadedUrl();
    }

    // ---------------------------------------------------------------- job 1: the tab

    @Test
    public void tabShowsTheAccountNumbersOfTheLoggedInUser() {
        String mobile = "13950000001";
        logIn(app, mobile, "pass1234", "小湘");
        SharePreferenceUtil.getInstance(app, "sp").setTouxiang("http://app.portal.example:29080/hihunan/static/weather/qing.png");
        Backend.addMessage(mobile, "欢迎", "欢迎使用");
        ShareActivity share = start(ShareActivity.class, null);
        // Checking in first gives the account points and turns the tab's sign button grey.
        share.findViewById(R.id.ll_qiandao).performClick();
        waitForToast("签到成功");

        View tab = openMyTab();
        TextView hibi = tab.findViewById(R.id.my_center_hibi_num);
        TextView level = tab.findViewById(R.id.my_center_tv_level_num);
        TextView data = tab.findViewById(R.id.tv_availdata_num);
        // The account numbers load asynchronously, so the test waits until the level text is
        // filled.
        waitFor(() -> level.getText().length() > 0);
        assertEquals("LV1", level.getText().toString());
        assertEquals("小湘", ((TextView) tab.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_user_info).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_unlogin).getVisibility());
        int points = Integer.parseInt(hibi.getText().toString());
        assertTrue(points > 0);
        // The data balance shows a tenth of the points by integer division: 25 points would show
        // 2.
        assertEquals(String.valueOf(points / 10), data.getText().toString()); // the stand-in's balance: a tenth of the points
        View sign = tab.findViewById(R.id.my_center_sign);
        waitFor(() -> resId(sign.getBackground()) == R.drawable.gray_button);
        ImageView message = tab.findViewById(R.id.my_center_message);
        // The message added above switches the bell to its second drawable.
        waitFor(() -> resId(message.getDrawable()) == R.drawable.my_center_message_2);
        ImageView avatar = tab.findViewById(R.id.iv_touxiang);
        // The avatar counts as loaded once it is a bitmap rather than the default avatar resource.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && resId(avatar.getDrawable()) != R.drawable.my_center_touxiang);
    }

    @Test
    public void tabAfterRegisteringRefreshesTwiceThenItsTimerStops() {
        logIn(app, "13950000016", "pass1234", "小新");
        // The registered-first flag makes the tab start its periodic refresh, held as a Runnable
        // on a Handler.
        SharePreferenceUtil.getInstance(app, "sp").setRegisterFirst(true);
        openMyTab();
        MyCenterFragement tab = MyCenterFragement.getInstance();
        // Handler and runnable are private fields read through reflection, so renaming them breaks
        // this test.
        Handler handler = ReflectionHelpers.getField(tab, "handler");
        Runnable timer = ReflectionHelpers.getField(tab, "runnable");
        assertTrue(handler.hasCallbacks(timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten seconds the runnable is no longer scheduled: the timer has stopped on its own.
        assertFalse(handler.hasCallbacks(timer));

        main.get().findViewById(R.id.rl_bottom_home).performClick();
        main.get().findViewById(R.id.rl_bottom_my).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving the tab and coming back schedules the timer again.
        assertTrue(handler.hasCallbacks(timer));
        main.pause().stop().destroy();
        // The activity is already destroyed here, so main is cleared to stop tearDown destroying
        // it a second time.
        main = null;
        assertFalse(handler.hasCallbacks(timer));
    }

    @Test
    public void avatarWiderThanTallIsShownSquare() throws Exception {
        File wide = new File(app.getCacheDir(), "wide.png");
        // An 80×40 PNG is written to the cache directory and used as a file URL avatar.
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", wide);
        logIn(app, "13950000017", "pass1234", "小宽");
        SharePreferenceUtil.getInstance(app, "sp").setTouxiang("file://" + wide.getPath());
        ImageView avatar = openMyTab().findViewById(R.id.iv_touxiang);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && resId(avatar.getDrawable()) != R.drawable.my_center_touxiang);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The shown bitmap is 40 by 40, the shorter side of the wide source.
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }

    // ---------------------------------------------------------------- job 2: shortcuts

    @Test
    public void shortcutBehindTheLoginGateLandsOnItsScreenAfterLogin() {
        String mobile = "13950000002";
        // The user exists on the backend but is not logged in, so the tab shows its logged-out
        // state.
        Backend.addUser(mobile, "pass1234", "阿明");
        View tab = openMyTab();
        assertEquals(View.GONE, tab.findViewById(R.id.rl_user_info).getVisibility());
        assertEquals("未登录", ((TextView) tab.findViewById(R.id.tv_phone)).getText().toString());

        tab.findViewById(R.id.ll_fav).performClick();
        Intent toLogin = next(main.get());
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The gate passes the shortcut's name as "from" so that login can continue to that screen.
        assertEquals("fav", toLogin.getStringExtra("from"));

        Intent landed = logInThroughApp(toLogin, mobile, "pass1234");
        // After logging in, the login screen opens FavoritesActivity, chosen by the "from" value
        // "fav".
        assertEquals(FavoritesActivity.class.getName(), landed.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- job 3: log out

    @Test
    public void logoutClearsTheSessionAndCookiesAndShowsTheLoggedOutTab() {
        Backend.addUser("13950000003", "pass1234", "小周");
        // Logging in through the app, not through the test helper, is what sets the cookies
        // checked below.
        logInThroughApp(new Intent(app, LoginActivity.class), "13950000003", "pass1234");
        View tab = openMyTab();
        assertTrue(CookieManager.getInstance().hasCookies());

        tab.findViewById(R.id.tv_unlogin).performClick();
        waitForToast("注销成功");
        SharePreferenceUtil sp = SharePreferenceUtil.getInstance(app, "sp");
        assertFalse(sp.getIsLogin());
        assertEquals("", sp.getKey());
        assertEquals("", sp.getMobile());
        // Logging out clears the session fields in preferences and also the web cookies.
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals("未登录", ((TextView) tab.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.rl_user_info).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_unlogin).getVisibility());

        // the backend refuses a session it does not know
        sp.setIsUogin(true);
        sp.setKey("not-a-session-key");
        tab.findViewById(R.id.tv_unlogin).performClick();
        waitForToast("注销失败");
        assertTrue(sp.getIsLogin());
    }

    // ---------------------------------------------------------------- job 4: messages

    @Test
    public void messagesListOpenOneAndItIsMarkedRead() {
        String mobile = "13950000004";
        logIn(app, mobile, "pass1234", "小李");
        Backend.addMessage(mobile, "流量到账", "您的流量已到账");
        MessageActivity messages = start(MessageActivity.class, null);
        ListView list = messages.findViewById(R.id.r_list);
        waitFor(() -> count(list) == 1);
        assertEquals(View.GONE, messages.findViewById(R.id.tv_content).getVisibility());
        MessageBean first = (MessageBean) rows(list).getItem(0);
        // A new message is anything but "1", the read mark.
        assertFalse("1".equals(first.getRead_Status()));

        list.performItemClick(null, 1, 1); // row 0 is the pull-down header
        Intent open = next(messages);
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        // Opening the message marks the same bean object read, which the test polls until it
        // happens.
        waitFor(() -> "1".equals(first.getRead_Status()));
        MessageDetailActivity detail = start(MessageDetailActivity.class, open);
        assertEquals("流量到账", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("您的流量已到账", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());

        // the backend keeps it read: a refresh brings it back read
        pullDown(list);
        // A refresh replaces the row objects, so the wait is on object identity. The new row's
        // read mark comes from the backend.
        waitFor(() -> rows(list).getItem(0) != first);
        assertEquals("1", ((MessageBean) rows(list).getItem(0)).getRead_Status());
    }

    @Test
    public void messagesPageByTenRefreshAndSayWhenThereAreNone() {
        String mobile = "13950000005";
        logIn(app, mobile, "pass1234", "小王");
        for (int i = 1; i <= 12; i++) {
            Backend.addMessage(mobile, "消息" + i, "内容" + i);
        }
        MessageActivity messages = start(MessageActivity.class, null);
        ListView list = messages.findViewById(R.id.r_list);
        // 12 messages load as a first page of 10.
        waitFor(() -> count(list) == 10);

        Backend.replyOnce("getMsgList", "{\"flag\":1}"); // a broken page costs no page
        scrollToBottom(list);
        // The canned reply lacks a message list, so the screen toasts Constants.T0026.
        waitForToast(Constants.T0026);
        scrollToBottom(list);
        // The next scroll still brings the 2 remaining messages (10 + 2 = 12), which shows the
        // failed page did not move the page counter.
        waitFor(() -> count(list) == 12);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            titles.add(((MessageBean) rows(list).getItem(i)).getTitle());
        }
        // All 12 titles are distinct, so no row was loaded twice across the pages.
        assertEquals(12, titles.stream().distinct().count());

        Backend.addMessage(mobile, "消息13", "内容13");
        pullDown(list);
        // A pull-down starts over at one page of 10, and the newly added message is among them.
        waitFor(() -> count(list) == 10);
        boolean found = false;
        for (int i = 0; i < 10; i++) {
            found |= "消息13".equals(((MessageBean) rows(list).getItem(i)).getTitle());
        }
        assertTrue(found);

        boolean[] told = {false};
        // The observer records whether the adapter reports a change when a refresh comes back
        // empty.
        rows(list).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        Backend.replyOnce("getMsgList", "{\"flag\":1,\"message\":[]}");
        pullDown(list);
        TextView emptied = messages.findViewById(R.id.tv_content);
        waitFor(() -> emptied.getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", emptied.getText().toString());
        assertTrue(told[0]); // the list view is told its rows are gone

        logIn(app, "13950000015", "pass1234", "空空");
        MessageActivity none = start(MessageActivity.class, null);
        TextView content = none.findViewById(R.id.tv_content);
        // A user with no messages: the test waits for the loading dialog to close before reading
        // the empty text.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closes on the answer
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("暂无消息", content.getText().toString());
    }

    // ---------------------------------------------------------------- job 5: favourites

    private static ListView favoritesList(FavoritesActivity fav, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // tab index picks the list of that tab.
        Fragment f = fav.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return f.getView().findViewById(R.id.r_list);
    }

    private static String favoriteTitle(ListView list, int row) {
        return ((FavoritesBean) rows(list).getItem(row)).getFavorites_title();
    }

    @Test
    public void favoritesListLoadMoreOpenAndDeleteByLongPress() {
        String mobile = "13950000006";
        logIn(app, mobile, "pass1234", "小赵");
        for (int i = 1; i <= 11; i++) {
            Backend.addFavorite(mobile, "收藏" + i, "http://app.portal.example:28080/andlife/html/food/" + i + ".html", "3");
        }
        FavoritesActivity fav = start(FavoritesActivity.class, null);
        ListView list = favoritesList(fav, 0);
        // 11 favourites load as 10, and a scroll to the bottom brings the 11th.
        waitFor(() -> count(list) == 10);
        scrollToBottom(list);
        waitFor(() -> count(list) == 11);
        fav.findViewById(R.id.ib_search).performClick(); // a new search starts over and pages again
        waitFor(() -> count(list) == 10);
        scrollToBottom(list);
        waitFor(() -> count(list) == 11);

        FavoritesBean first = (FavoritesBean) rows(list).getItem(0);
        // This list has no header, so position 0 is the first data row.
        list.performItemClick(null, 0, 0);
        Intent open = next(fav);
        assertEquals(HomeListWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The row's URL is passed as the "url" extra to HomeListWebViewActivity.
        assertEquals(first.getFavorites_url(), open.getStringExtra("url"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long press shows a list dialog whose first item removes the favourite. The list then
        // drops from 11 to 10 rows without the removed title.
        shadowOf(confirm).clickOnItem(0);
        waitForToast("取消收藏成功");
        assertEquals(10, count(list));
        for (int i = 0; i < 10; i++) {
            assertFalse(first.getFavorites_title().equals(favoriteTitle(list, i)));
        }
    }

    @Test
    public void favoritesTabsFilterByTypeAndSearchFiltersByTitle() {
        String mobile = "13950000007";
        logIn(app, mobile, "pass1234", "小钱");
        Backend.addFavorite(mobile, "音乐节活动", "http://app.portal.example:28080/andlife/html/appointment/1.html", "1");
        Backend.addFavorite(mobile, "臭豆腐美食", "http://app.portal.example:28080/andlife/html/food/1.html", "3");
        Backend.addFavorite(mobile, "米粉美食", "http://app.portal.example:28080/andlife/html/food/2.html", "3");
        FavoritesActivity fav = start(FavoritesActivity.class, null);
        ListView all = favoritesList(fav, 0);
        waitFor(() -> count(all) == 3);

        fav.findViewById(R.id.btn2).performClick();
        ListView activities = favoritesList(fav, 1);
        // The second tab shows only favourites of type "1", and the third tab only those of type
        // "3".
        waitFor(() -> count(activities) == 1);
        assertEquals("音乐节活动", favoriteTitle(activities, 0));

        fav.findViewById(R.id.btn3).performClick();
        ListView food = favoritesList(fav, 2);
        waitFor(() -> count(food) == 2);

        ((EditText) fav.findViewById(R.id.et_search)).setText("米粉");
        fav.findViewById(R.id.ib_search).performClick();
        // The search keeps the current tab's type and narrows it by title text.
        waitFor(() -> count(food) == 1);
        assertEquals("米粉美食", favoriteTitle(food, 0));

        Backend.replyOnce("getFavoritesList", "{\"flag\":1,\"message\":null}");
        fav.findViewById(R.id.ib_search).performClick();
        // A null message list gives the "none" string toast, and the loading dialog is closed
        // afterwards.
        waitForToast(app.getString(R.string.favorites_have_none));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------------------------------------------------------------- job 6: share, invite, check-in

    @Test
    public void shareAppRewardsTheUserInviteCodeOpensTheShareBoardAndCheckInTwiceInADay() {
        logIn(app, "13950000008", "pass1234", "小孙");
        ShareActivity share = start(ShareActivity.class, null);
        share.findViewById(R.id.btn_share_weixin).performClick();
        // The WeChat share button on this screen awards hi coins and toasts that.
        waitForToast("分享应用,已获赠hi币");

        share.findViewById(R.id.ll_invite).performClick();
        waitForToast("获取邀请码成功");
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        // The share board's fourth item is QQ, and picking it toasts plain success.
        assertEquals("QQ", shadowOf(board).getItems()[3].toString());
        shadowOf(board).clickOnItem(3);
        waitForToast("分享成功");

        share.findViewById(R.id.ll_qiandao).performClick();
        waitForToast("签到成功");
        // Clearing toasts means the wait below can only pass on a toast from the second tap.
        ShadowToast.reset();
        share.findViewById(R.id.ll_qiandao).performClick();
        waitForToast("今日已经签到");
    }

    // ---------------------------------------------------------------- job 7: task center

    @Test
    public void taskCenterSharesHiCoinsSharesLinksAndLogsThePageIn() {
        logIn(app, "13950000010", "pass1234", "小郑");
        TaskCenterActivity task = start(TaskCenterActivity.class, new Intent(app, TaskCenterActivity.class).putExtra("url", TASK_URL));
        // Setting up the task center loads refresh() into its page as a JavaScript URL.
        assertEquals("javascript:refresh()", lastUrl(task.wb));

        client(task).shouldOverrideUrlLoading(task.wb, TASK_URL + "#act=share");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitForToast("今日的晒hi币任务完成,已获赠hi币");
        // The #act=share action shows a dialog. Its first item completes the daily task and calls
        // shareSuccess() in the page.
        assertEquals("javascript:shareSuccess()", lastUrl(task.wb));

        // Clearing dialogs means the latest dialog below is the board opened by the media share.
        ShadowDialog.reset();
        // The text after "&" is the link being shared. The first board item shares it to Sina.
        client(task).shouldOverrideUrlLoading(task.wb, TASK_URL + "#act=mediashare&http://app.portal.example:28080/andlife/html/food/9.html");
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(0);
        waitForToast("SINA 分享成功");

        String loginUrl = TASK_URL + "#act=login";
        client(task).shouldOverrideUrlLoading(task.wb, loginUrl);
        Intent toLogin = shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        shadowOf(task).receiveResult(toLogin, 1, new Intent());
        String key = SharePreferenceUtil.getInstance(app, "sp").getKey();
        // #act=login starts LoginActivity for a result. Result 1 calls afterLogin in the page with
        // the stored key and the URL that asked for login, both quoted.
        assertEquals("javascript:afterLogin(\"" + key + "\",\"" + loginUrl + "\")", lastUrl(task.wb));
    }

    // ---------------------------------------------------------------- job 8: level

    @Test
    public void levelShowsGradeAndExperience() {
        logIn(app, "13950000011", "pass1234", "小冯");
        View tab = openMyTab();
        tab.findViewById(R.id.rl_leve).performClick();
        Intent open = next(main.get());
        assertEquals(LevelActivity.class.getName(), open.getComponent().getClassName());
        LevelActivity level = start(LevelActivity.class, open);
        TextView grade = level.findViewById(R.id.tv_grade_name);
        waitFor(() -> grade.getText().length() > 0);
        // A new user at grade LV1 shows 0 of 100 experience, and the bar's maximum matches that
        // grade's limit.
        assertEquals("LV1", grade.getText().toString()); // the stand-in's first grade, up to 100 points
        assertEquals("经验值 0/100", ((TextView) level.findViewById(R.id.tv_exp)).getText().toString());
        assertEquals(100, ((ProgressBar) level.findViewById(R.id.pb_exp)).getMax());
    }

    // ---------------------------------------------------------------- job 9: settings, about

    @Test
    public void settingsCleanCacheAndAboutShowsItsPage() throws Exception {
        File cached = new File(app.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.ll_clean_cache).performClick();
        // The cache clean runs synchronously: the file is gone and the toast is shown as soon as
        // the click returns.
        assertFalse(cached.exists());
        assertEquals("缓存清理成功", toast());

        AboutActivity about = start(AboutActivity.class, null);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_about_text).getVisibility());
    }

    // ---------------------------------------------------------------- grouped: the login gate both ways

    @Test
    public void loginGateOpensLoginWithItsFromOrTheScreenItself() {
        // Nobody is logged in yet, so each gated entry starts LoginActivity with its own "from"
        // value.
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.ll_update_password).performClick();
        Intent gate = next(setting);
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("upPass", gate.getStringExtra("from"));
        setting.findViewById(R.id.ll_address_manager).performClick();
        assertEquals("addressManage", next(setting).getStringExtra("from"));

        View tab = openMyTab();
        tab.findViewById(R.id.my_center_message).performClick();
        assertEquals("mes", next(main.get()).getStringExtra("from"));
        tab.findViewById(R.id.ll_task).performClick();
        gate = next(main.get());
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("task", gate.getStringExtra("from"));
        tab.findViewById(R.id.ll_share).performClick();
        // The share shortcut opens its screen without the gate.
        assertEquals(ShareActivity.class.getName(), next(main.get()).getComponent().getClassName());

        // Logging in while the same screens stay open makes each gated entry open its target
        // screen directly.
        logIn(app, "13950000012", "pass1234", "小陈");
        setting.findViewById(R.id.ll_update_password).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(), next(setting).getComponent().getClassName());
        setting.findViewById(R.id.ll_address_manager).performClick();
        assertEquals(AddressManageActivity.class.getName(), next(setting).getComponent().getClassName());
        tab.findViewById(R.id.my_center_message).performClick();
        assertEquals(MessageActivity.class.getName(), next(main.get()).getComponent().getClassName());
        tab.findViewById(R.id.ll_task).performClick();
        Intent task = next(main.get());
        assertEquals(TaskCenterActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(TASK_URL, task.getStringExtra("url"));
    }

    // ---------------------------------------------------------------- grouped: flag branches with their own texts

    @Test
    public void refusedRequestsShowTheirOwnTexts() {
        logIn(app, "13950000013", "pass1234", "小褚");
        // The key is unknown to the backend, so every request below is refused.
        SharePreferenceUtil.getInstance(app, "sp").setKey("not-a-session-key");
        ShareActivity share = start(ShareActivity.class, null);
        Backend.replyOnce("signin", "<html>502</html>");
        share.findViewById(R.id.ll_qiandao).performClick();
        // An HTML body where JSON is expected shows Constants.T0026, and the loading dialog is
        // closed.
        waitForToast(Constants.T0026);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        share.findViewById(R.id.ll_qiandao).performClick();
        waitForToast("签到失败");
        share.findViewById(R.id.ll_invite).performClick();
        waitForToast("获取邀请码失败");
        share.findViewById(R.id.btn_share_qq).performClick();
        // A refused QQ share shows the same text as a refused check-in.
        waitForToast("签到失败");

        SharePreferenceUtil.getInstance(app, "sp").setIsUogin(false);
        ShadowToast.reset();
        share.findViewById(R.id.btn_share_sina).performClick();
        // Marked as logged out, the Sina share only shows the plain success text.
        waitForToast("分享成功");
    }
}
