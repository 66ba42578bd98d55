/*
 * Lets a user attach a mobile number to their account. The screen collects a phone number and an
 * SMS code. getCode requests the code, and bind submits both together with any third-party login
 * token that the launching intent supplied. All requests go through one Volley queue created in
 * initView. Each is signed from the stored key and a millisecond timestamp, and the two
 * user-driven requests show a loading dialog that their response paths dismiss. When bind gets
 * flag 1, the returned profile is written to shared preferences, cookies are synced for three web
 * bases, a giveH request follows, the phone is queued as a push tag through mHandler, and the
 * activity finishes with a result code.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.bean.LoginBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.jpush.ExampleUtil;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.TimeCountUtil;
import com.valdetra.hunanmobile.utils.Validator;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**绑定手机号
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{
    protected static final String TAG = "LoginActivity";
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Handler message code for a Set of push tags to register; setTag sends it, and mTagsCallback
     * sends it again after a timeout.
     */
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Created in initView, so getCode, bind and giveHTo may only run after onCreate has called
     * initView.
     */
    private RequestQueue mQueue;
    private EditText et_phone,et_phone_code;
    private Button btn_code;

    /**
     * Taken from the "three" and "token" extras of the launching intent; both stay null when the
     * extras are absent, and bind then sends no third-party id.
     */
    String threeLogin = null;
    String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_bind_phone);
        Intent intent = getIntent();
        if(intent != null){
            threeLogin = intent.getStringExtra("three");
            token = intent.getStringExtra("token");
        }
        // initView must run before any click can arrive, because it creates mQueue and attaches
        // the click listeners.
        initTitle();
        initView();
        registerMessageReceiver();  // used for receive msg
    }
    /**
     * Opens registration with the third-party login type read from preferences rather than from
     * threeLogin, passes the token along, and closes this screen.
     */
    public void register(View v){
        Intent intent = new Intent(this,RegisterActivity.class);
        intent.putExtra("three", SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getThreeLogin());
        intent.putExtra("token", token);
        startActivity(intent);
        finish();
    }

    /**
     * Same launch as register but without finish, so going back from registration returns to this
     * screen.
     */
    @Override
    public void rightClick() {
        Intent intent = new Intent(this,RegisterActivity.class);
        intent.putExtra("three", SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getThreeLogin());
        intent.putExtra("token", token);
        startActivity(intent);
    }

    public void initTitle(){
        setRightText("注册");
        showTvBack();
        setTitleText("绑定手机");
    }

    /**
     * Binds the bind and code buttons to this activity's onClick; the phone and code fields are
     * only read at click time.
     */
    public void initView(){
        mQueue = Volley.newRequestQueue(this);
        et_phone = (EditText)findViewById(R.id.et_phone); //手机号
        et_phone_code = (EditText)findViewById(R.id.et_code);//验证码
        btn_code = (Button)findViewById(R.id.btn_code);
        findViewById(R.id.btn_bind).setOnClickListener(this);
        btn_code.setOnClickListener(this);
    }
    public void getCode(final String phone){
        // The 30000 ms countdown with 1000 ms ticks starts before the request is queued, so it
        // runs whether or not the request succeeds.
        new TimeCountUtil(BindPhoneActivity.this, 30000, 1000, btn_code).start();
        PromptManager.getInstance().LodingDialog(BindPhoneActivity.this);
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, "http://app.example:28080/andlife/base?action=getAuthCode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG2",response);

                        // If the body is not a JSON object or has no flag, json.get returns null
                        // or parsing throws; the catch shows the no-network toast and dismisses
                        // the dialog.
                        JsonParser p = new JsonParser();  //创建json解析器
                        int flag;
                        try {
                            JsonObject json = p.parse(response).getAsJsonObject(); //创建jsonObject对象  ,使用方法和JSONObject一样。
                            flag = json.get("flag").getAsInt();
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            PromptManager.showToastNoNetWork(BindPhoneActivity.this);
                            PromptManager.getInstance().dismissLoading();
                            return;
                        }
                        Gson gson = new Gson();
                        // Flag 1 shows the sent message from preference key T0009content, falling
                        // back to Constants.T0009. Flags 0 and 2 show send_sms_fail, and any other
                        // value, for example 7, shows the no-network toast.
                        if(flag==1){
                            String t0009ContentStr = sp.getString("T0009content", Constants.T0009);
                            ExToast.makeText(BindPhoneActivity.this, t0009ContentStr, Toast.LENGTH_LONG).show();
                            PromptManager.getInstance().dismissLoading();
                        }else if(flag==0||flag==2){
                            ExToast.makeText(BindPhoneActivity.this, R.string.send_sms_fail, Toast.LENGTH_LONG).show();
                            PromptManager.getInstance().dismissLoading();
                        }else {
                            PromptManager.showToastNoNetWork(BindPhoneActivity.this);
                            PromptManager.getInstance().dismissLoading();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error only logs and dismisses the dialog; no toast is shown
                        // and the countdown keeps running.
                        Log.e("TAG2", error.getMessage(), error);
                        PromptManager.getInstance().dismissLoading();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params  = new HashMap<String, String>();
                params.put("version","2.0");
                params.put("mobile", phone);
                long timestamp = System.currentTimeMillis();
                String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getKey()), "2.0", timestamp);
                params.put("sign", sign);
                params.put("timestamp", String.valueOf(timestamp));
                return params;
            }
        };
        /**设置超时时间和重试次数**/
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        mQueue.add(postRequest);
    }
    /**
     * Sends nothing while offline and never retries later.
     */
    public void giveH(){
        if (NetUtils.isConnected(BindPhoneActivity.this)){
            giveHTo();
        }
    }
    /**
     * Fire-and-forget POST whose response is only logged. It reads key and mobile from
     * preferences, so it must run after bind has stored them.
     */
    public void giveHTo(){
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, "http://app.example:28080/andlife//stream/giveH",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG2",response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG2", error.getMessage(), error);

                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params  = new HashMap<String, String>();
                params.put("key", String.valueOf(SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getKey()));
                params.put("phone",String.valueOf(SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMobile()));
                params.put("version","2.0");
                long timestamp = System.currentTimeMillis();
                String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getKey()), "2.0", timestamp);
                params.put("sign", sign);
                params.put("timestamp", String.valueOf(timestamp));
                return params;
            }
        };
        /**设置超时时间和重试次数**/
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        mQueue.add(postRequest);

    }

    @Override
    public void onClick(View v) {
        // Each branch validates in order and stops at the first failure with a toast, so at most
        // one request is sent per click.
        switch (v.getId()){
            case R.id.btn_code:
                String phone = et_phone.getText().toString().trim();
                // The empty-phone text comes from preference key T0032content with Constants.T0032
                // as fallback; a non-empty number is then checked by Validator.isMobile.
                if (TextUtils.isEmpty(phone)) {
                    String t0032ContentStr = sp.getString("T0032content", Constants.T0032);
                    ExToast.makeText(this, t0032ContentStr, Toast.LENGTH_LONG).show();
                    break;
                }
                if (!Validator.isMobile(phone)) {
                    ExToast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    break;
                }
                getCode(phone);
                break;
            // Binding needs a non-empty, valid phone, a non-empty code and a connection, checked
            // in that order; when offline only the no-network toast is shown.
            case R.id.btn_bind:
                String phone1 = et_phone.getText().toString().trim();
                String phone_code = et_phone_code.getText().toString().trim();
                if (TextUtils.isEmpty(phone1)){
                    ExToast.makeText(BindPhoneActivity.this, "手机号不能为空",Toast.LENGTH_LONG).show();
                    break;
                }
                if (!Validator.isMobile(phone1)) {
                    ExToast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    break;
                }
                if (TextUtils.isEmpty(phone_code)){
                    String t0035Content = sp.getString("T0035content", Constants.T0035);
                    ExToast.makeText(BindPhoneActivity.this, t0035Content,Toast.LENGTH_LONG).show();
                    break;
                }
                if (NetUtils.isConnected(this)){
                    bind(phone1,phone_code);
                }else {
                    PromptManager.showToastNoNetWork(this);
                }
                break;
            case R.id.ll_title_right:
                rightClick();
                break;
            default:
                break;
        }

    }
    /**
     * Unlike getCode, the caller has already checked connectivity, and the loading dialog is shown
     * before the request is built.
     */
    public void bind(final String phone,final String code){
        PromptManager.getInstance().LodingDialog(BindPhoneActivity.this);
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, "http://app.example:28080/andlife/base?action=bund",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A malformed body or a missing flag is treated like a network failure,
                        // the same as in getCode.
                        JsonParser p = new JsonParser();  //创建json解析器
                        JsonObject json;
                        int flag;
                        try {
                            json = p.parse(response).getAsJsonObject(); //创建jsonObject对象  ,使用方法和JSONObject一样。
                            flag = json.get("flag").getAsInt();
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            PromptManager.showToastNoNetWork(BindPhoneActivity.this);
                            PromptManager.getInstance().dismissLoading();
                            return;
                        }
                        Gson gson = new Gson();
                        // Order matters here. The profile must be in preferences before synCookies
                        // and giveH, because both read key, mobile and member id back from
                        // preferences rather than from the bean.
                        if(flag==1){
                            String t0022ContentStr = sp.getString("T0022content", Constants.T0022);
                            ExToast.makeText(BindPhoneActivity.this, t0022ContentStr, Toast.LENGTH_LONG).show();
                            setTag(phone);

                            PromptManager.getInstance().dismissLoading();
                            // The message object is mapped to LoginBean; member_id must be a
                            // numeric string because Integer.valueOf parses it.
                            LoginBean bean = gson.fromJson(json.getAsJsonObject("message"), LoginBean.class);

                            PromptManager.getInstance().dismissLoading();
                            SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").setMobile(bean.getMember_mobile());
                            SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").setMemberId(Integer.valueOf(bean.getMember_id()));
                            SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").setIsUogin(true);
                            SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").setKey(bean.getKey());
                            SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").setMember_name(bean.getMember_name());
                            SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").setPoint(bean.getPoint());
                            SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").setTouxiang(bean.getMember_avatar());

                            // The first cookie set gets key and mobile; the other two get key,
                            // mobile twice, and member id.
                            CookieManagerUtils.synCookies(
                                    BindPhoneActivity.this,
                                    "http://app.example:30080/app/",
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getKey(),
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMobile());
                            CookieManagerUtils.synCookies(
                                    BindPhoneActivity.this,
                                    "http://app.example:29080/hihunan/static/hihunan/",
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getKey(),
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMobile(),
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMobile(),
                                    String.valueOf(SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMemberId()));
                            CookieManagerUtils.synCookies(
                                    BindPhoneActivity.this,
                                    "http://app.example:28080/andlife/",
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getKey(),
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMobile(),
                                    SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMobile(),
                                    String.valueOf(SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getMemberId()));

                            giveH();

                            // Constants.RESULT_BIND_PHONE tells the calling activity that the bind
                            // succeeded before this screen closes.
                            BindPhoneActivity.this.setResult(Constants.RESULT_BIND_PHONE);// 登陆成功
                            finish();
                        }else if(flag==2){//对应错误码2
                            String t0021ContentStr = sp.getString("T0021content", Constants.T0021);
                            ExToast.makeText(BindPhoneActivity.this,t0021ContentStr,Toast.LENGTH_LONG).show();
                            PromptManager.getInstance().dismissLoading();
                        }else if(flag==3){//对应错误码3
                            String t0020ContentStr = sp.getString("T0020content", Constants.T0020);
                            ExToast.makeText(BindPhoneActivity.this,t0020ContentStr,Toast.LENGTH_LONG).show();
                            PromptManager.getInstance().dismissLoading();
                        }else if(flag==4){//对应错误码4
                            String t0004ContentStr = sp.getString("T0004content", Constants.T0004);
                            ExToast.makeText(BindPhoneActivity.this,t0004ContentStr,Toast.LENGTH_LONG).show();
                            PromptManager.getInstance().dismissLoading();
                        }else if(flag==5){//对应错误码5
                            String t0019ContentStr = sp.getString("T0019content", Constants.T0019);
                            ExToast.makeText(BindPhoneActivity.this,t0019ContentStr,Toast.LENGTH_LONG).show();
                            PromptManager.getInstance().dismissLoading();
                        }else {
                            PromptManager.showToastNoNetWork(BindPhoneActivity.this);
                            PromptManager.getInstance().dismissLoading();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG2", error.getMessage(), error);
                        PromptManager.getInstance().dismissLoading();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // apptype, version, smsCode and mobile are always sent; a third-party id is added
                // only in the case below.
                Map<String,String> params  = new HashMap<String, String>();
                params.put("apptype", "android");
                params.put("version","2.0");
                params.put("smsCode",code);
                params.put("mobile", phone);
                // The id field name follows threeLogin: "QQ" gives qqopenid, "WEIXIN" wxopenid and
                // "SINA" sinaopenid. For example, "QQ" with token abc adds qqopenid=abc. Any other
                // type, or a null type or token, adds no id.
                if(threeLogin!=null&&token!=null){
                    if(threeLogin.equals("QQ")){

                        params.put("qqopenid",token);
                    }else if(threeLogin.equals("WEIXIN")){
                        params.put("wxopenid",token);
                    }else if(threeLogin.equals("SINA")){
                        params.put("sinaopenid",token);
                    }
                }
                long timestamp = System.currentTimeMillis();
                // The sign uses whatever key is already stored, since the new key only arrives in
                // this request's response.
                String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(BindPhoneActivity.this, "sp").getKey()), "2.0", timestamp);
                params.put("sign", sign);
                params.put("timestamp", String.valueOf(timestamp));
                return params;
            }
        };
        /**设置超时时间和重试次数**/
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        mQueue.add(postRequest);
    }
    /**
     * Action the receiver filters on; the KEY_ constants name the extras it reads from the
     * broadcast intent.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Registered dynamically from onCreate with the highest priority; onDestroy must unregister
     * it, or the activity's receiver leaks.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Inner class, so each instance holds this activity; it ignores intents with any other action.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                // The message line is always added, even when the extra is null; the extras line
                // is added only when ExampleUtil reports extras as non-empty.
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }

    private MessageReceiver mMessageReceiver;

    private void init() {
        JPushInterface.init(getApplicationContext());
    }

    /**
     * Code 0 means success. Code 6002, logged as a timeout, re-posts the same tag set to mHandler
     * after 60000 ms, but only while connected. Any other code is only logged.
     */
    final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    Log.e(TAG, "Failed with errorCode = " + code);
            }

        }
    };
    /**
     * Runs on the main thread and sets the tags with a null alias. Because mTagsCallback can
     * re-post after each timeout, retries repeat every minute for as long as timeouts continue and
     * the device stays connected.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set) msg.obj, mTagsCallback);
                    break;
                default:
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy matches the registration made in onCreate.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Splits on commas and registers the pieces only if all of them pass isValidTagAndAlias; one
     * invalid piece cancels the whole set. A null or empty tag sends nothing. For example, "a,b,a"
     * becomes the ordered set {a, b}, because LinkedHashSet drops the duplicate.
     */
    final void setTag(String tag) {
        if(!TextUtils.isEmpty(tag)){
            String[] mobilePhone =  tag.split(",");
            Set<String> mobiles = new LinkedHashSet<String>();
            for (String s : mobilePhone) {
                if (ExampleUtil.isValidTagAndAlias(s)) {
                    mobiles.add(s);
                }else{
                    return;
                }
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, mobiles));
        }
    }
}
