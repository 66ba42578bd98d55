/*
 * Drives the account screens under Robolectric as a user would: fields are filled by view id,
 * buttons pressed by id or by visible text, the slider check dragged with synthetic touches, and
 * results read from toasts, started activities, result codes and the session stored in
 * SharePreferenceUtil. Backend is started before each test, seeded with users, and supplies the
 * SMS codes the screens ask for; replies that come later are awaited with TestSupport.waitFor.
 * State shared between steps lives in the fragment singletons, which setUp and pressLogin clear,
 * and in ShadowToast, which helpers reset before any step whose answer is read from the latest
 * toast.
 */
package com.valdetra.hunanmobile;

import static com.valdetra.hunanmobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.Reques.MultipartRequest;
import com.valdetra.hunanmobile.activity.mycenter.BindPhoneActivity;
import com.valdetra.hunanmobile.activity.mycenter.FavoritesActivity;
import com.valdetra.hunanmobile.activity.mycenter.ForgetPasswordActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.MessageActivity;
import com.valdetra.hunanmobile.activity.mycenter.RegisterActivity;
import com.valdetra.hunanmobile.activity.mycenter.UpdateInfoActivity;
import com.valdetra.hunanmobile.activity.mycenter.UpdatePasswordActivity;
import com.valdetra.hunanmobile.dialog.CheckLoginDialog;
import com.valdetra.hunanmobile.fragment.mycenter.login.ServicePasswordFragement;
import com.valdetra.hunanmobile.fragment.mycenter.login.SmsPasswordFragement;
import com.valdetra.hunanmobile.fragment.mycenter.update_info.UpdateBindFragement;
import com.valdetra.hunanmobile.fragment.mycenter.update_info.UpdateUserInfoFragement;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.DouYuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** The accounts jobs (issue 4), each started from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // the screens' fragments are singletons that only the login screen clears when it closes
        ServicePasswordFragement.delete();
        SmsPasswordFragement.delete();
        UpdateUserInfoFragement.delete();
        UpdateBindFragement.delete();
    }

    // ---- jobs ----

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheScreenAskedFor() {
        Backend.addUser("13900000001", "pw0001", "小一");
        // The "from" extra "mes" is what makes login end by starting MessageActivity, as asserted
        // below.
        LoginActivity login = pressLogin(new Intent().putExtra("from", "mes"), "13900000001", "pw0001");
        // Pressing login only opens the slider check dialog; login completes after slide(true)
        // passes it.
        slide(true);
        waitFor(login::isFinishing);
        assertSession("13900000001", "小一");
        assertEquals(MessageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String key = sp().getKey();
        // The stored session key must also be present as a key=<session key> cookie for the portal
        // address.
        assertTrue(CookieManager.getInstance().getCookie("http://app.portal.example:28080/andlife/").contains("key=" + key));
        // giveH: once its answer is logged, the daily login bonus is in the points the next login brings
        waitFor(() -> ShadowLog.getLogsForTag("TAG2").stream().anyMatch(l -> l.msg.contains("flag")));
        passwordLogin("13900000001", "pw0001");
        assertEquals(5, sp().getPoint());
    }

    @Test
    public void smsLoginWithTheCodeSentToThePhone() {
        Backend.addUser("13900000002", "pw0002", "小二");
        LoginActivity login = open(LoginActivity.class, new Intent());
        // btn2 switches to the SMS tab, whose fragment singleton supplies the view below.
        login.findViewById(R.id.btn2).performClick();
        View tab = SmsPasswordFragement.getInstance().getView();
        type(tab, R.id.et_register_phone, "13900000002");
        Button codeButton = tab.findViewById(R.id.btn_code);
        codeButton.performClick();
        // code() waits until Backend holds a code for this number and a sent-toast shows; the next
        // wait pins the exact toast of the SMS tab.
        String code = code("13900000002", null);
        waitFor(() -> "验证码已发送".equals(toast()));
        // Right after sending, the code button shows a countdown ending in the seconds text and
        // refuses clicks.
        assertTrue(codeButton.getText().toString().endsWith("秒后可发"));
        assertFalse(codeButton.isClickable());
        type(tab, R.id.et_code, code);
        tab.findViewById(R.id.btn_login).performClick();
        slide(true);
        waitFor(login::isFinishing);
        // Opened without extras, the SMS route finishes with result code 1 for its caller.
        assertEquals(1, shadowOf(login).getResultCode());
        assertSession("13900000002", "小二");
        assertKeyNotLogged();
    }

    @Test
    public void thirdPartyLoginOfAnUnknownIdBindsThePhoneAndGoesOn() {
        Backend.addUser("13900000003", "pw0003", "小三");
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("from", "fav"));
        login.findViewById(R.id.iv_weixin).performClick();
        // Moves the main looper clock forward one second so main-thread work posted with up to
        // that delay has run before the started screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An unknown third-party id leads to BindPhoneActivity, carrying the platform in the
        // "three" extra.
        Intent bindIntent = waitForStarted(login, BindPhoneActivity.class);
        assertEquals("WEIXIN", bindIntent.getStringExtra("three"));
        assertEquals("该用户不存在", toast());

        BindPhoneActivity bind = bind(bindIntent, "13900000003", null);
        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        // 1000 is the result code that is handed back to the login screen below.
        assertEquals(1000, shadowOf(bind).getResultCode());
        assertSession("13900000003", "小三");

        // Given that result, the login screen goes on to the screen named by "from" ("fav" opens
        // FavoritesActivity) and closes.
        shadowOf(login).receiveResult(bindIntent, 1000, null);
        assertEquals(FavoritesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // the id is now known: signing in again with the same platform logs straight in
        logOut();
        // Same platform button, and no bind step this time: login finishes by itself and opens the
        // same follow-up screen.
        LoginActivity again = open(LoginActivity.class, new Intent().putExtra("from", "fav"));
        again.findViewById(R.id.iv_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(again::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(FavoritesActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertSession("13900000003", "小三");
        assertKeyNotLogged();
    }

    @Test
    public void registerThenLogIn() {
        // Registering sets the first-registration flag but leaves the user logged out, so a
        // password login follows.
        register(new Intent(), "新人", "13900000004", "pw0004");
        assertEquals("注册成功", toast());
        assertTrue(sp().getRegisterFirst());
        assertFalse(sp().getIsLogin());

        passwordLogin("13900000004", "pw0004");
        assertSession("13900000004", "新人");
    }

    @Test
    public void bindPhoneTitleOpensRegisterWithTheThirdPartyIdWhichThenLogsIn() {
        // The bind screen is opened with the platform stored in the session and the platform and
        // token in its extras.
        sp().setThreeLogin("QQ");
        BindPhoneActivity bind = open(BindPhoneActivity.class, new Intent().putExtra("three", "QQ").putExtra("token", "qq-token-5"));
        // The title's right-hand control hands both extras on to RegisterActivity and leaves the
        // bind screen open.
        bind.findViewById(R.id.ll_title_right).performClick();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("QQ", next.getStringExtra("three"));
        assertEquals("qq-token-5", next.getStringExtra("token"));
        assertFalse(bind.isFinishing());

        register(next, "企鹅", "13900000005", "pw0005");
        LoginActivity login = open(LoginActivity.class, new Intent());
        // loginTo is called with the token directly; it succeeds only because the registration
        // above linked that token to the new account.
        login.loginTo("qq-token-5");
        waitFor(login::isFinishing);
        assertSession("13900000005", "企鹅");
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        // TestSupport.logIn creates and signs in the user with this password, so the screens below
        // start from a live session.
        TestSupport.logIn(app, "13900000006", "old0006", "小六");
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, new Intent());
        // The forgot-password link starts ForgetPasswordActivity; Robolectric only records the
        // intent, so it is opened by hand next.
        clickText(update, "忘记密码？");
        Intent next = shadowOf(update).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, next);
        // The phone field comes pre-filled from the session.
        assertEquals("13900000006", text(forget, R.id.et_phone));
        forget.findViewById(R.id.btn_code).performClick();
        type(forget, R.id.et_code, code("13900000006", null));
        type(forget, R.id.et_password, "new0006");
        type(forget, R.id.et_confirm_password, "new0006");
        clickText(forget, "确定");
        waitFor(() -> "密码更新成功".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        logOut();
        // The old password must now fail with the wrong-credentials toast and leave the user
        // logged out; the new one must log in.
        passwordLogin("13900000006", "old0006");
        assertEquals("手机号或密码错误", toast());
        assertFalse(sp().getIsLogin());
        passwordLogin("13900000006", "new0006");
        assertTrue(sp().getIsLogin());
    }

    @Test
    public void changePasswordThenTheNewOneLogsIn() {
        TestSupport.logIn(app, "13900000007", "old0007", "小七");
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, new Intent());
        changePassword(update, "old0007", "new0007", "new0007");
        waitFor(update::isFinishing);
        assertEquals("密码更新成功", toast());

        logOut();
        passwordLogin("13900000007", "new0007");
        assertTrue(sp().getIsLogin());
    }

    @Test
    public void editProfileSavesNicknameAvatarAndBoundPhone() throws Exception {
        TestSupport.logIn(app, "13900000008", "pw0008", "小八");
        UpdateInfoActivity info = open(UpdateInfoActivity.class, new Intent());
        // The nickname field starts from the stored member name.
        EditText name = UpdateUserInfoFragement.getInstance().getView().findViewById(R.id.et_name);
        assertEquals("小八", name.getText().toString());
        type(UpdateUserInfoFragement.getInstance().getView(), R.id.et_name, "八哥");

        // avatar: gallery, then the system crop hands back a picture
        clickText(info, "头像（点击修改）");
        // The avatar choice is a popup window, fetched from the application shadow rather than
        // from the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_select).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the gallery pick with a content Uri makes the screen start the system crop
        // action next.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries the picture as a 150 x 150 bitmap in the "data" extra.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

        // Save sends the new nickname and the cropped picture; afterwards the stored avatar must
        // be a URL beginning with http.
        info.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "保存成功".equals(toast()));
        assertEquals("八哥", sp().getMember_name());
        String avatar = sp().getTouxing();
        assertTrue(avatar, avatar.startsWith("http"));

        // tab 1: a new bound phone, with a code sent to the old one
        info.findViewById(R.id.btn2).performClick();
        // Idling lets the second tab's fragment be created and attached before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View bindTab = UpdateBindFragement.getInstance().getView();
        assertEquals("13900000008", text(bindTab, R.id.et_old_phone));
        bindTab.findViewById(R.id.btn_code).performClick();
        type(bindTab, R.id.et_code, code("13900000008", null));
        type(bindTab, R.id.et_new_phone, "13900000088");
        // Resetting here makes the wait below see the new save toast rather than the one left from
        // the nickname save.
        ShadowToast.reset();
        info.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "保存成功".equals(toast()));
        assertEquals("13900000088", sp().getMobile());
        // After saving, the old-phone field shows the new number, so a further change starts from
        // it.
        assertEquals("13900000088", text(bindTab, R.id.et_old_phone));
        // a broken reply to the code request: the no-network text, the loading dialog closed
        Backend.replyOnce("getAuthCode", "<html>502</html>");
        bindTab.findViewById(R.id.btn_code).performClick();
        waitFor(() -> NO_NETWORK.equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the next visit shows the saved avatar, loaded and made round
        UpdateUserInfoFragement.delete();
        UpdateBindFragement.delete();
        ImageView shown = open(UpdateInfoActivity.class, new Intent()).findViewById(R.id.iv_touxiang);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void inputChecksStopTheRequest() {
        // An empty phone fails the first check and a ten-digit number starting with 2 fails the
        // format check; the null dialog below shows neither reached the slider.
        pressLogin(new Intent(), "", "");
        assertEquals("请输入手机号", toast());
        pressLogin(new Intent(), "2390000000", "x");
        assertEquals("手机号格式不正确", toast());
        assertNull(ShadowDialog.getLatestDialog());

        TestSupport.logIn(app, "13900000009", "pw0009", "小九");
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, new Intent());
        // Mismatched new passwords are refused on the screen itself, which stays open.
        changePassword(update, "pw0009", "a1", "a2");
        assertEquals("新密码和确认密码不一致", toast());
        assertFalse(update.isFinishing());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same form answers with the no-network toast and the screen
        // stays open.
        shadowOf(network).setActiveNetworkInfo(null);
        changePassword(update, "pw0009", "a1", "a1");
        assertEquals("网络无连接，请确认打开网络", toast());
        assertFalse(update.isFinishing());
    }

    @Test
    public void sliderPassesOnlyOverTheGap() {
        Backend.addUser("13900000010", "pw0010", "小十");
        pressLogin(new Intent(), "13900000010", "pw0010");
        CheckLoginDialog dialog = (CheckLoginDialog) ShadowDialog.getLatestDialog();

        // a jump of more than 20 snaps back and is not checked
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = dialog.getmSeekBar();
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // One move straight from 0 to max is far more than 20, so the bar returns to 0 and no
        // failed attempt is counted.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getMax());
        touch(bar, MotionEvent.ACTION_UP, bar.getMax());
        assertEquals(0, bar.getProgress());
        assertEquals(0, dialog.getErrorNum());

        // slide(false) stops 30 off the gap: the failed check shows the failure toast and resets
        // the bar to 0.
        slide(false);
        assertEquals("验证失败", toast());
        assertEquals(0, bar.getProgress());
        slide(false);
        // The third failure in a row shows the try-later toast and closes the dialog without
        // logging in.
        slide(false);
        assertEquals("验证失败,请稍后再试", toast());
        assertFalse(dialog.isShowing());
        assertFalse(sp().getIsLogin());
    }

    @Test
    public void backendFlagsShowTheirTexts() {
        // bind: 2 no third-party id, 3 not registered, 4 wrong code, 5 this kind of id already bound
        Backend.addUser("13900000011", "pw0011", "十一");
        // Opened without extras there is no third-party id, so binding fails whatever phone and
        // code are given.
        BindPhoneActivity noId = open(BindPhoneActivity.class, new Intent());
        type(noId, R.id.et_phone, "13900000011");
        type(noId, R.id.et_code, "123456");
        noId.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> "绑定失败".equals(toast()));

        // A phone with no account gets the not-registered toast; a wrong code on a registered
        // phone then gets the code-error toast.
        BindPhoneActivity bind = bind(sina("sina-11"), "13900000012", null);
        assertEquals("手机号未注册", toast());
        type(bind, R.id.et_phone, "13900000011");
        type(bind, R.id.et_code, "000000");
        bind.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> "短信验证码错误或者已过期".equals(toast()));
        // A fresh bind screen with the right code binds this id.
        bind(sina("sina-11"), "13900000011", null);
        assertEquals("绑定成功", toast());
        logOut();
        // After logging out, a second id of the same kind is bound to the same phone; the code
        // from the last bind is passed so code() waits for a newly sent one.
        bind(sina("sina-11b"), "13900000011", Backend.lastCode("13900000011"));
        assertEquals("此账号已经绑定", toast());
        // broken replies to the code request and to bind: the no-network text, the loading dialog closed
        BindPhoneActivity broken = open(BindPhoneActivity.class, sina("sina-11c"));
        type(broken, R.id.et_phone, "13900000011");
        Backend.replyOnce("getAuthCode", "<html>502</html>");
        broken.findViewById(R.id.btn_code).performClick();
        waitFor(() -> NO_NETWORK.equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(broken, R.id.et_code, "123456");
        // Reset so the wait below is not met by the no-network toast already shown for the code
        // request.
        ShadowToast.reset();
        // A bind reply with an empty message must also end in the no-network toast with the dialog
        // closed.
        Backend.replyOnce("bund", "{\"message\":\"\"}");
        broken.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> NO_NETWORK.equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // change password: 3 old one wrong, 4 no such user
        TestSupport.logIn(app, "13900000013", "pw0013", "十三");
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, new Intent());
        changePassword(update, "wrong", "n1", "n1");
        waitFor(() -> "原密码错误".equals(toast()));
        // A key no user has: the same form now answers with the no-such-user toast, and the screen
        // stays open.
        sp().setKey("no-such-key");
        clickText(update, "确定");
        waitFor(() -> "用户不存在".equals(toast()));
        assertFalse(update.isFinishing());
    }

    @Test
    public void multipartRequestUploadsAFileAndItsFields() throws Exception {
        // logIn returns the session key, which the upload sends as its key field.
        String key = TestSupport.logIn(app, "13900000014", "pw0014", "十四");
        File picture = new File(app.getCacheDir(), "avatar.jpg");
        // A small real JPEG on disk is the file part of the upload.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("version", "3.0");
        fields.put("key", key);
        fields.put("member_name", "上传者");
        AtomicReference<String> answer = new AtomicReference<String>();
        RequestQueue queue = Volley.newRequestQueue(app);
        // member_avatar is the part name of the file; the error listener stores a string too, so a
        // failure also ends the wait and shows in the flag assertion's message.
        queue.add(new MultipartRequest("http://app.example:28080/andlife/base/updateUserInfo",
                error -> answer.set("error " + error), answer::set, "member_avatar", picture, fields));
        waitFor(() -> answer.get() != null);
        JsonObject reply = JsonParser.parseString(answer.get()).getAsJsonObject();
        assertEquals(answer.get(), 1, reply.get("flag").getAsInt());
        assertEquals("上传者", reply.getAsJsonObject("message").get("member_name").getAsString());
        assertNotEquals("", reply.getAsJsonObject("message").get("member_avatar").getAsString());
        // Stopping the queue ends its dispatcher threads so they do not run on into the next test.
        queue.stop();
    }

    // ---- helpers ----

    private static final String NO_NETWORK = "网络无连接，请确认打开网络";

    /**
     * setup() takes the activity through create, start and resume; idling then runs work those
     * steps posted to the main looper.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the my-center logout leaves behind. */
    private void logOut() {
        // Only the login flag and the key are cleared; the stored mobile, name and other fields
        // stay as they were.
        sp().setIsUogin(false);
        sp().setKey("");
    }

    private SharePreferenceUtil sp() {
        return SharePreferenceUtil.getInstance(app, "sp");
    }

    /**
     * Text of the newest toast since the last ShadowToast.reset(), or null if none has shown
     * since.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text (buttons wired through android:onClick). */
    private static void clickText(Activity activity, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may show the label; an ambiguous or missing label fails with the label
        // as message.
        assertEquals(label, 1, found.size());
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a new SMS code to that mobile (other than the one given). */
    private static String code(String mobile, String previous) {
        // With previous null any code counts; passing the earlier code keeps the wait going until
        // a newer one has been sent.
        waitFor(() -> Backend.lastCode(mobile) != null && !Backend.lastCode(mobile).equals(previous));
        // Either sent-toast ends the wait, since screens word it differently.
        waitFor(() -> "发送成功".equals(toast()) || "验证码已发送".equals(toast()));
        return Backend.lastCode(mobile);
    }

    /** What the bind screen is opened with after a Weibo sign-in of this id. */
    private static Intent sina(String token) {
        return new Intent().putExtra("three", "SINA").putExtra("token", token);
    }

    /** A new bind screen: a code sent to the phone, typed in, bind pressed; returns once a toast answers. */
    private static BindPhoneActivity bind(Intent intent, String mobile, String previousCode) {
        // Toasts are reset twice: before opening, and again after the code so the final wait ends
        // on the bind answer, not the code toast.
        ShadowToast.reset();
        BindPhoneActivity bind = open(BindPhoneActivity.class, intent);
        type(bind, R.id.et_phone, mobile);
        bind.findViewById(R.id.btn_code).performClick();
        type(bind, R.id.et_code, code(mobile, previousCode));
        ShadowToast.reset();
        bind.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> toast() != null);
        return bind;
    }

    /** A new register screen: nickname, phone, the code sent to it, password, register, slider passed; returns once it closes. */
    private static void register(Intent intent, String nickname, String mobile, String password) {
        RegisterActivity register = open(RegisterActivity.class, intent);
        type(register, R.id.et_nickname, nickname);
        type(register, R.id.et_phone, mobile);
        register.findViewById(R.id.btn_code).performClick();
        type(register, R.id.et_code, code(mobile, null));
        type(register, R.id.et_password, password);
        register.findViewById(R.id.btn_register).performClick();
        slide(true);
        waitFor(register::isFinishing);
    }

    private static void changePassword(UpdatePasswordActivity update, String old, String password, String confirm) {
        type(update, R.id.et_old_password, old);
        type(update, R.id.et_password, password);
        type(update, R.id.et_confirm_password, confirm);
        clickText(update, "确定");
    }

    private static Intent waitForStarted(Activity from, Class<?> type) {
        AtomicReference<Intent> started = new AtomicReference<Intent>();
        // Each poll takes the next started intent off the queue; intents for other screens are
        // dropped, so only the wanted one is kept.
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) started.set(next);
            return started.get() != null;
        });
        return started.get();
    }

    /** A new login screen: the password tab filled in and 登录 pressed. */
    private static LoginActivity pressLogin(Intent intent, String mobile, String password) {
        // Fresh tab fragments each time, so the view read below belongs to this login screen.
        ServicePasswordFragement.delete();
        SmsPasswordFragement.delete();
        LoginActivity login = open(LoginActivity.class, intent);
        View tab = ServicePasswordFragement.getInstance().getView();
        type(tab, R.id.et_phone, mobile);
        type(tab, R.id.et_password, password);
        tab.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the password tab of a new login screen (the slider passed). */
    private void passwordLogin(String mobile, String password) {
        // Reset so the wait below can end on a toast from this attempt, such as the wrong-password
        // toast.
        ShadowToast.reset();
        LoginActivity login = pressLogin(new Intent(), mobile, password);
        slide(true);
        // Ends on success (the screen finishing) or on any answer toast, so callers check the
        // outcome themselves.
        waitFor(() -> login.isFinishing() || toast() != null);
    }

    private void assertSession(String mobile, String name) {
        SharePreferenceUtil sp = sp();
        assertTrue(sp.getIsLogin());
        assertEquals(mobile, sp.getMobile());
        assertEquals(name, sp.getMember_name());
        assertNotEquals("", sp.getKey());
        // A real session has a positive member id and a non-negative point count.
        assertTrue(sp.getMemberId() > 0);
        assertTrue(sp.getPoint() >= 0);
    }

    /** The login reply carries the session key: no log line may show it. */
    private void assertKeyNotLogged() {
        String key = sp().getKey();
        // String.valueOf keeps null log messages from throwing in the contains check.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(key)));
    }

    /** The slider progress that puts the piece over the gap, read off the puzzle as the user sees it. */
    private static int gapProgress(CheckLoginDialog dialog) {
        try {
            // The gap position is private to the puzzle view, so it is read by reflection from the
            // dialog's puzzle instance.
            Field gap = DouYuView.class.getDeclaredField("mGapLeft");
            gap.setAccessible(true);
            SeekBar bar = dialog.getmSeekBar();
            // Turns the gap's left edge into a bar progress by dividing by getAverageDistance(max)
            // and rounding: 301.5 over 3 gives 100.5, which rounds to 101.
            return Math.round(gap.getFloat(dialog.getmDY()) / dialog.getmDY().getAverageDistance(bar.getMax()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags the slider of the showing check dialog in small steps, to the gap or away from it, and lets go. */
    private static void slide(boolean toTheGap) {
        shadowOf(Looper.getMainLooper()).idle();
        CheckLoginDialog dialog = (CheckLoginDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.getmSeekBar();
        int gap = gapProgress(dialog);
        // A miss lands 30 away on the side with room: with max 100, a gap at 80 gives 50 and a gap
        // at 20 gives 50.
        int target = toTheGap ? gap : (gap > bar.getMax() / 2 ? gap - 30 : gap + 30);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // Steps of 10 stay under the 20 beyond which a move snaps back; for target 45 the moves
        // are 10, 20, 30, 40 and then 45.
        for (int p = 10; p < target; p += 10) touch(bar, MotionEvent.ACTION_MOVE, p);
        touch(bar, MotionEvent.ACTION_MOVE, target);
        touch(bar, MotionEvent.ACTION_UP, target);
    }

    private static void touch(SeekBar bar, int action, int progress) {
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps progress onto the track between the paddings: padding 10, track 200 and progress 50
        // of 100 give x = 110.
        float x = bar.getPaddingLeft() + width * progress / bar.getMax();
        long now = SystemClock.uptimeMillis();
        // Down, move and up all land on the bar's vertical middle, with no meta keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event lets the bar's listeners react before the next one is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
