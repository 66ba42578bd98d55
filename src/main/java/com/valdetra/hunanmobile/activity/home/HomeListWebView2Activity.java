/*
 * Shows a pull-to-refresh web page whose address comes from the launching intent's "url" extra,
 * and turns the page's special links into native actions. The WebViewClient decides per link:
 * "tel:" links go to the system as view intents; "#act=" markers open the login, level or task
 * screens, compose an SMS or open a share panel; other links that differ from the first URL open
 * in a separate web activity, and the rest load here. After each page finishes, its title fills
 * the title bar and a signed POST records the visit through a Volley queue created in onCreate and
 * stopped in onDestroy. The url field holds the page last loaded in place and is shared by
 * refresh, the login callback and the signing bridge, each falling back to first_url when it is
 * null.
 */
package com.valdetra.hunanmobile.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.activity.mycenter.LevelActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.TaskCenterActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

/**
 * 带下拉刷新的WebView页面
 */
public class HomeListWebView2Activity extends BaseActivity implements
        View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    PullableWebView wb;
    AndroidJSInterface asi;
    /**
     * Address of the page last accepted or finished in this WebView. It is null until the first
     * navigation, so readers fall back to first_url.
     */
    String url;

    LinearLayout ll_show_no_net;
    private Button btn_try;
    private RequestQueue mQueue;

    /**
     * Address from the intent extra. A link equal to it loads in place instead of opening a new
     * activity.
     */
    String first_url;
    private WebViewClient webViewClient = null;

    public static AbTitleBar mAbTitleBar = null;
    private StringRequest stringRequest;
    String title = null;

    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_home_webview);

        Intent intent = getIntent();
        if (intent != null) {
            first_url = intent.getStringExtra("url");
        }

        InitView();

        // The queue must exist before the first page finishes, because onPageFinished posts the
        // visit record through it.
        mQueue = Volley.newRequestQueue(this);

        sp = getSharedPreferences("sp",Context.MODE_PRIVATE);
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 acts here. The login screen is opened with
        // REQUEST_CODE_LOGIN_SUCCESS, but the request code itself is not checked.
        switch (resultCode) {
            case 1:
                // The session key is pushed into the page only when the user is now logged in and
                // the stored page passes CommonUtil.isAppPage.
                if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin() && CommonUtil.isAppPage(url)) {
                    String key = CommonUtil.toJsString(SharePreferenceUtil.getInstance(this, "sp").getKey());
                    String url2 = CommonUtil.toJsString(url);
                    String strCmd = "javascript:afterLogin(\"" + key + "\",\"" + url2 + "\")";
                    // Both values pass through CommonUtil.toJsString before being placed inside
                    // double quotes as arguments to the page's afterLogin(key, url) function.
                    wb.loadUrl("javascript:afterLogin(\""+key+"\",\""+url2+"\")");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreate, when the first page may still
        // be loading, so the page's refresh() may not be defined yet.
        if(wb!=null){
            String strCmd = "javascript:refresh()";
            wb.loadUrl(strCmd);
        }
    }

    /**
     *
     * 重写返回键,返回的时候，返回WebView的上一页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wb != null && wb.canGoBack()) {
                wb.goBack(); // goBack()表示返回WebView的上一页面
            } else {
                // 否则就按正常流程返回
                finish();
            }
        }
        // Returns false even after handling back, so the key event is not reported as consumed.
        return false;
    }

    @Override
    public void onBackPress(View view) {
        if (wb != null && wb.canGoBack()) {
            wb.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            if (wb != null) {
                // The WebView is destroyed and the field cleared before the activity closes. Later
                // null checks on wb in this class depend on that.
                wb.destroy();
                wb = null;
            }
            super.onBackPress(view);
        }
    }

    /**
     * @Description: 初始化界面
     */
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void InitView() {
        initTitle();
        ll_show_no_net = (LinearLayout)findViewById(R.id.ll_show_no_net);
        btn_try = (Button) findViewById(R.id.btn_try);
        wb = (PullableWebView) findViewById(R.id.wb1);
        PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        // Configures pulling on the PullableWebView before the refresh listener can fire.
        wb.setCanPullDown(0);

        btn_try.setOnClickListener(this);
        WebSettings ws = wb.getSettings();
        // Overridden below by LOAD_NO_CACHE, so pages are fetched from the network rather than
        // from the cache.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);// 设置可以使用localStorage
        ws.setDefaultTextEncodingName("utf-8");// 设置编码格式
        ws.setSupportZoom(true); // 支持缩放
        ws.setJavaScriptEnabled(true);// 设置可以支持js
        wb.setVerticalScrollBarEnabled(false); // 不显示垂直滚动条。

        asi = new AndroidJSInterface(this);
        // Page script reaches AndroidJSInterface as window.android. Only its @JavascriptInterface
        // methods, getDigist and getColorNumber, are callable from script.
        wb.addJavascriptInterface(asi, "android");
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.getSettings().setAllowFileAccess(false);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setDatabaseEnabled(true);

        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // Builds the client only once. The branches are checked in order, so a URL matching
        // several markers takes the first match.
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else if (url.contains("#act=login")) {
                        // Stores the link that asked for login. When the login result comes back,
                        // onActivityResult passes it to afterLogin.
                        HomeListWebView2Activity.this.url = url;
                        Intent intent = new Intent(HomeListWebView2Activity.this, LoginActivity.class);
                        startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_SUCCESS);
                        return true;
                    }else if (url.contains("#act=HiRuleDetail")) {
                        Intent intent = new Intent(HomeListWebView2Activity.this, LevelActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    else if (url.contains("#act=hiRule")) {
                        Intent intent = new Intent(HomeListWebView2Activity.this, TaskCenterActivity.class);
                        intent.putExtra("url", Constants.taskUrl);
                        startActivity(intent);
                        return true;
                    }
                    else if (url.contains("#act=message")) {
                        // The link must hold at least three "&"-separated parts: part 1 is the SMS
                        // recipient and part 2 is a number. For "page#act=message&R&50", the
                        // recipient is "R"; the first "%@" in the template becomes "50" and the
                        // second becomes 50/10 = "5.0". Fewer parts throw an index error, and a
                        // non-numeric part 2 throws NumberFormatException.
                        String[] hlr = url.split("&");
                        Uri uri = Uri.parse("smsto:"+hlr[1]);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        SharePreferenceUtil.getInstance(HomeListWebView2Activity.this, "sp").getMember_name();
                        // The message template comes from the "sp" preferences under
                        // "M0004content", with Constants.M0004 as the default.
                        String sendtext=sp.getString("M0004content", Constants.M0004);
                        String regex="%@";
                        if(sendtext!=null){
                            sendtext=sendtext.replaceFirst(regex,hlr[2]);
                            Double djj=Double.valueOf(hlr[2])/10;
                            String djj2=String.valueOf(djj);
                            sendtext=sendtext.replaceFirst(regex,djj2);
                        }
                        intent.putExtra("sms_body",sendtext);
                        startActivity(intent);
                        return true;
                    } else if (url.contains("act=mediashare")) {
                        // The limit of 2 keeps everything after the first "&" together as the
                        // share target. For "p#act=mediashare&t?a=1&b=2", hlr[1] is "t?a=1&b=2".
                        // This branch tests "act=mediashare" without the "#".
                        String[] hlr = url.split("&", 2);
                        // Title, text and link come from preferences with constant defaults. The
                        // link read here is not used, because the share target is taken from the
                        // URL instead.
                        String content = sp.getString("M0005content", Constants.M0005);
                        String title=sp.getString("M0005title", Constants.M0005Title);
                        String url3=sp.getString("M0005url", Constants.M0005Url);
                        UMImage image = new UMImage(HomeListWebView2Activity.this, R.drawable.fangkuai);
                        new ShareAction(HomeListWebView2Activity.this)
                                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(image)
                                .withTitle(title)
                                .withText(content)
                                .withTargetUrl(hlr[1])
                                .setCallback(umShareListener).open();
                        return true;
                    } else {
                        // Any link other than the first URL, and outside one exempt host, opens in
                        // HomeListWebViewActivity and is cancelled here. That keeps this WebView
                        // on the first page.
                        if (!url.equals(first_url)&&!url.contains("http://m.ccb.com/")) {
                            // 不是首个页面的链接，在新页面中打开
                            Intent intent = new Intent(HomeListWebView2Activity.this,
                                    HomeListWebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            return true;
                        } else {
                            // 不做处理，正常显示加载的网页
                            HomeListWebView2Activity.this.url = url;
                            title = view.getTitle();
                            // For one particular news host, the page title is replaced by a fixed
                            // string.
                            if(url!=null&&url.contains("http://xw.qq.com/")){
                                title="\u672c\u5730\u70ed\u95e8";
                            }
                            if (title != null) {
                                setTitleText(title);
                            }
                            Log.i("qing", "shouldOverrideUrlLoading..." + url);
                            // Returns the default decision, which lets this WebView load the URL
                            // itself.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }

                @Override
                @Deprecated
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Stops the failed load and shows the no-network layout. The retry button's
                    // refresh() hides that layout again.
                    view.stopLoading();
                    view.removeAllViews();
                    ll_show_no_net.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Calls the page's toAndroid() once loading ends, so the page can call back
                    // into window.android.
                    wb.loadUrl("javascript:toAndroid()");
                    title = view.getTitle();
                    // The host check reads the URL stored before this page finished; the field is
                    // updated to the finished URL only afterwards. The title override uses the
                    // string resource local_hot.
                    if(HomeListWebView2Activity.this.url!=null&&HomeListWebView2Activity.this.url.contains("http://xw.qq.com/")){
                        title=getString(R.string.local_hot);
                    }
                    if (title != null) {
                        setTitleText(title);
                    }
                    HomeListWebView2Activity.this.url = url;
                    // Every finished page is posted as a visit, but only when recorderHistory
                    // finds the network connected.
                    recorderHistory(title,HomeListWebView2Activity.this.url);
                }
            };
            wb.setWebViewClient(webViewClient);
        }

        // With no connection, nothing is loaded and the no-network layout stays visible until the
        // retry button succeeds. A null first_url also loads nothing.
        if (NetUtils.isConnected(this)) {
            if (first_url != null) {
                wb.loadUrl(first_url);
            }
        } else {
            ll_show_no_net.setVisibility(View.VISIBLE);
            PromptManager.showToastNoNetWork(this);
        }
    }

    /**
     *
     * 联网时向后台记录访问历史
     */
    public void recorderHistory(final String title,final String url1){
        if (NetUtils.isConnected(this)) {
            recorderHistoryTo(title, url1);
        }
    }

    public void recorderHistoryTo(final String title,final String url1){
        // Builds a form POST whose fields come from getParams when Volley sends it. The response
        // is only parsed and logged, and failures are logged without user feedback.
        stringRequest = new StringRequest(Request.Method.POST,
                "http://app.example:28080/andlife/base?action=addVisit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG2", response);
                try {
                    JsonObject jo = new JsonParser().parse(response).getAsJsonObject();
                    // A body that is not a JSON object, or that lacks "flag", lands in the catch
                    // below.
                    int flag = jo.get("flag").getAsInt();
                } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                    Log.e("TAG2", e.getMessage(), e);
                }
                Gson gson = new Gson();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG2", error.getMessage(), error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // The request carries version "2.0", the title, the URL, and, only when logged in,
                // the key. It also carries a sign computed from the key string, "2.0" and the
                // timestamp, sent alongside so the server can recompute the sign.
                String sign = null;
                Map<String, String> map = new HashMap<String, String>();
                map.put("version", "2.0");
                if (SharePreferenceUtil.getInstance(HomeListWebView2Activity.this, "sp").getIsLogin()) {
                    map.put("key", String.valueOf(SharePreferenceUtil.getInstance(HomeListWebView2Activity.this, "sp").getKey()));
                }
                map.put("title",title);
                map.put("url",url1);

                long timeS = System.currentTimeMillis();
                // String.valueOf turns a null key into "null", so the digest is still computed for
                // a logged-out user.
                sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(HomeListWebView2Activity.this, "sp").getKey()), "2.0", timeS);
                map.put("sign", sign);
                map.put("timestamp", String.valueOf(timeS));
                return map;
            }
        };
        // Each attempt waits up to 30000 ms, with one retry and a backoff multiplier of 1.0, so
        // the retry keeps the same 30-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending visit records from being delivered after the activity
        // is gone.
        mQueue.stop();
        super.onDestroy();
    }

    private void initTitle() {
        // In onCreate, title is still null here, so the title starts empty until a page supplies
        // one.
        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText("");
        }

        // The title bar colour follows the path segment of the first URL. For example, bus and
        // subway pages share color_number_1. When first_url is null, no colour call is made.
        if (first_url != null) {
            if (first_url.contains("andlife/html/bus/")) {
                setTitleDrawable(R.color.color_number_1);
            } else if (first_url.contains("andlife/html/subway/")) {
                setTitleDrawable(R.color.color_number_1);
            } else if (first_url.contains("andlife/html/food/")) {
                setTitleDrawable(R.color.color_number_3);
            } else if (first_url.contains("andlife/html/appointment/")) {
                setTitleDrawable(R.color.color_number_2);
            } else if (first_url.contains("andlife/html/travel/")) {
                setTitleDrawable(R.color.color_number_3);
            } else {
                commonTitle();
            }
        }

        hideTitleRight();
        showTvBack();
        showTitle();
    }

    /*
     * 分享监听
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Compares the enum constant's name. That one platform gets the favourite message;
            // every other platform gets the share message.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                ExToast.makeText(HomeListWebView2Activity.this, platform + " \u6536\u85cf\u6210\u529f\u5566", Toast.LENGTH_LONG).show();
            }else{
                ExToast.makeText(HomeListWebView2Activity.this, platform + " \u5206\u4eab\u6210\u529f\u5566", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ExToast.makeText(HomeListWebView2Activity.this, platform + " \u5206\u4eab\u5931\u8d25\u5566", Toast.LENGTH_LONG).show();
            // Share failures still show the toast when no Throwable is given; only the log line
            // needs it.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ExToast.makeText(HomeListWebView2Activity.this, platform + " \u5206\u4eab\u53d6\u6d88\u4e86", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try:
                // Triggered by the retry button on the no-network layout.
                refresh();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        if (NetUtils.isConnected(this)) {
            // 刷新操作
            if (url != null) {
                wb.loadUrl(url);
            } else {
                wb.loadUrl(first_url);
            }
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED); // 成功
        } else {
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL); // 失败
            PromptManager.showToastNoNetWork(this);
        }
    }

    /**
     * No paging is done here; the gesture is closed immediately.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 上拉加载操作
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    /**
     * Unlike onRefresh, this also hides the no-network layout before reloading. When offline, that
     * layout stays visible.
     */
    public void refresh(){
        if (NetUtils.isConnected(this)) {
            // 刷新操作
            if (url != null) {
                ll_show_no_net.setVisibility(View.GONE);
                wb.loadUrl(url);
            } else {
                ll_show_no_net.setVisibility(View.GONE);
                wb.loadUrl(first_url);
            }
        } else {
            PromptManager.showToastNoNetWork(this);
        }
    }

    /**
     * @Description 和页面交互接口说明（以 window.android 注册）：
     * <p>
     * 1) getDigist() 返回 string：时间戳@数字签名
     * 2) getColorNumber(color) 更换色调
     */
    public class AndroidJSInterface {
        private Context mContext;
        String color = null;

        public AndroidJSInterface(Context context) {
            mContext = context;
        }

        /**
         * @Description 取签名数据
         * @Return string 时间戳@数字签名
         */

        @JavascriptInterface
        public String getDigist(String strJson) {
            // Hands out a signature only while the current page, or the first URL before any
            // navigation, passes CommonUtil.isAppPage; otherwise script receives null. The strJson
            // argument is not read.
            if (!CommonUtil.isAppPage(url != null ? url : first_url)) {
                return null;
            }
            long timeS = System.currentTimeMillis();
            // Returns "timestamp@digest". For a timestamp T, the digest is
            // SignCheckUtil.getDigest(key, "2.0", T), matching the sign sent with visit records.
            String str = String.valueOf(timeS) + "@" + SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(HomeListWebView2Activity.this, "sp").getKey()), "2.0", timeS);
            return str;
        }

        /**
         * @Description 更换色调
         * @param color 颜色值如"#ffffff"
         */
        @JavascriptInterface
        public void getColorNumber(String color) {
            // Bridge calls arrive off the UI thread, so the colour is stored and changeColor is
            // posted with runOnUiThread. The posted task reads the field when it runs, so a later
            // call may replace the value first.
            this.color = color;
            if (this.color != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeColor(AndroidJSInterface.this.color);
                    }
                });
            }
        }

        public Context getmContext() {
            return mContext;
        }

        public void setmContext(Context mContext) {
            this.mContext = mContext;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

    }

}
