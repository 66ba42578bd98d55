/*
 * Hosts one web page in a pull-to-refresh WebView and decides, link by link, whether to load it in
 * place, hand it to the system, open the login screen or push a new copy of this activity. The
 * start address comes from the launching intent. The `url` field tracks the page currently shown,
 * and `first_url` is the anchor that link routing compares against; both are read by the page
 * callbacks, the JavaScript bridge, login return and refresh. Each finished page sets the title
 * and is posted to a visit-history endpoint through a Volley queue. Fullscreen video is swapped
 * into a separate container by the chrome client.
 */
package com.valdetra.hunanmobile.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout.OnRefreshListener;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

import java.util.Map;

public class HomeListWebViewActivity extends BaseActivity implements
        OnClickListener, OnRefreshListener {

    /**
     * Registered as the JavaScript object named "android", so page scripts call
     * window.android.getDigist and window.android.getColorNumber.
     */
    AndroidJSInterface asi;
    private PullableWebView wb;
    LinearLayout ll_show_no_net;
    private Button btn_try;
    private WebViewClient webViewClient = null;
    PullToRefreshLayout refresh_view;
    /**
     * Address of the page shown now; null until the first link is loaded in place or the first
     * page finishes, so readers fall back to first_url.
     */
    String url;
    BaseWebChromeClient webChromeClient;
    private FrameLayout video_view;
    /**
     * Anchor for link routing; isLoaded can replace it with a later link, so it is not always the
     * launch address.
     */
    String first_url;
    String title = null;
    protected SharedPreferences sp;
    protected RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_home_webview);
        Intent intent = getIntent();
        if (intent != null) {
            // An explicit "url" extra wins; otherwise the "from" extra picks a preset address,
            // e.g. from "bus" looks up key "busUrl" in the constants map.
            first_url = intent.getStringExtra("url");
            if (first_url == null) {
                String from = intent.getStringExtra("from");
                first_url = Constants.getConstantsMap().get(from + "Url");
            }
        }
        // Runs before InitView because both read first_url; initTitle styles the header from it
        // and InitView loads it.
        initTitle();
        InitView();
        // The queue is used by recorderHistoryTo, which runs from onPageFinished.
        mQueue = Volley.newRequestQueue(this);
        sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wb != null) {
            // Runs on every resume, including the first, and asks the page's own refresh() script
            // to run.
            wb.loadUrl("javascript:refresh()");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Switches on the result code, not the request code, so any child activity returning 1
        // triggers this path.
        switch (resultCode) {
            case 1:
                if (SharePreferenceUtil.getInstance(HomeListWebViewActivity.this,
                        "sp").getIsLogin() && CommonUtil.isAppPage(url)) {
                    // Builds a call like javascript:afterLogin("key","pageUrl"), with the stored
                    // key and the current page address each passed through CommonUtil.toJsString.
                    String js = "javascript:afterLogin(" + "\""
                            + CommonUtil.toJsString(SharePreferenceUtil.getInstance(HomeListWebViewActivity.this,
                            "sp").getKey()) + "\"," + "\"" + CommonUtil.toJsString(url) + "\"" + ")";
                    wb.loadUrl(js);
                }
                break;
        }
    }

    /**
     * 页面按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // While fullscreen video is up, back does nothing here.
            if (!webChromeClient.IsVideoShow()) {
                if (wb != null && wb.canGoBack()) {
                    wb.goBack();// 返回上一页面
                } else {
                    if (wb != null) {
                        // The WebView is destroyed and nulled before finishing, which is why the
                        // other methods check wb for null.
                        wb.destroy();
                        wb = null;
                    }
                    finish();
                }
            }
        }
        // Always returns false and never calls super.onKeyDown.
        return false;
    }

    @Override
    public void onBackPress(View v) {
        // Same history-then-finish rule as the hardware back key, but without the video check.
        if (wb != null && wb.canGoBack()) {
            wb.goBack();// 返回上一页面
        } else {
            if (wb != null) {
                wb.destroy();
                wb = null;
            }
            finish();
        }
    }

    /**
     * 页面布局初始化
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @JavascriptInterface
    private void InitView() {
        video_view = (FrameLayout) findViewById(R.id.video_view);
        this.ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
        this.btn_try = (Button) findViewById(R.id.btn_try);
        this.wb = (PullableWebView) findViewById(R.id.wb1);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        wb.setCanPullDown(0);
        btn_try.setOnClickListener(this);
        WebSettings setting = wb.getSettings();

        // Overridden a few lines below by LOAD_NO_CACHE; the last setCacheMode call wins.
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setDomStorageEnabled(true);
        setting.setDefaultTextEncodingName("utf-8");
        setting.setSupportZoom(true);
        setting.setJavaScriptEnabled(true);

        wb.setVerticalScrollBarEnabled(false);

        asi = new AndroidJSInterface(this);
        wb.addJavascriptInterface(asi, "android");
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.getSettings().setAllowFileAccess(false);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setDatabaseEnabled(true);
        webChromeClient = new BaseWebChromeClient();
        wb.setWebChromeClient(webChromeClient);
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                // 不加载的连接：
                private boolean isLoaded(String url) {
                    boolean flag = true;
                    if (first_url.contains("target=")) {
                        if (url.contains("target=")) {

                            flag = false;
                        } else {
                            first_url = url;
                            flag = false;
                        }

                    }
                    return flag;
                }

                // 会使用application加载的连接
                public boolean overrideUrl(String url) {
                    boolean flag = false;
                    if (url.contains(first_url)) {
                        flag = true;
                    }
                    if (url.contains("music.migu")
                            && first_url.contains("music.migu")) {
                        flag = true;
                    }
                    return flag;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = true;
                    Log.e("error", "shouldOverrideUrlLoading: " + url);

                    if (url.startsWith("tel:")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } else if (url.contains("#act=login")) {
                        Intent intent = new Intent(
                                HomeListWebViewActivity.this, LoginActivity.class);
                        startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_SUCCESS);
                    } else if (overrideUrl(url)) {
                        result = super.shouldOverrideUrlLoading(view, url);
                    } else {
                        if (isLoaded(url)) {
                            // An address containing both "download" and "apk" is handed to
                            // CommonUtil.downlaodApk and is also loaded in place.
                            if (url.contains("download") && url.contains("apk")) {
                                CommonUtil
                                        .downlaodApk(HomeListWebViewActivity.this,
                                                url);
                                result = super.shouldOverrideUrlLoading(view, url);
                            } else {
                                if (url.equals(first_url)
                                        || url.contains("http://m.ccb.com/")) {
                                    result = super.shouldOverrideUrlLoading(view,
                                            url);
                                } else {
                                    // Any other link opens a new copy of this activity, where it
                                    // becomes that copy's first_url.
                                    Intent intent = new Intent(
                                            HomeListWebViewActivity.this,
                                            HomeListWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            result = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                    // Records the address when it loads here, or when it is the login link, so
                    // afterLogin in onActivityResult can name the page that asked for login.
                    if (!result || url.contains("#act=login")) {
                        HomeListWebViewActivity.this.url = url;// 本页加载的和登录回调用的地址
                    }
                    return result;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Clears the failed page and shows the no-network panel; its retry button
                    // calls refresh, which hides the panel again.
                    view.stopLoading();
                    view.removeAllViews();
                    ll_show_no_net.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    title = view.getTitle();

                    if (HomeListWebViewActivity.this.url != null) {
                        if (HomeListWebViewActivity.this.url
                                .contains("http://xw.qq.com/")) {
                            title = getString(R.string.local_hot);
                        }
                    }

                    if (title != null) {
                        setTitleText(title);
                    }

                    // Runs after the page title is set, so setSpecialTitle can replace it for
                    // particular start addresses.
                    setSpecialTitle(first_url);
                    HomeListWebViewActivity.this.url = url;
                    // Every finished load, including reloads and refreshes, posts one visit
                    // record.
                    recorderHistory(title, HomeListWebViewActivity.this.url);

                }
            };
            wb.setWebViewClient(webViewClient);
        }

        if (NetUtils.isConnected(this)) {
            if (first_url != null) {
                wb.loadUrl(first_url);
            }
        } else {
            ll_show_no_net.setVisibility(View.VISIBLE);
            PromptManager.showToastNoNetWork(this);
        }
    }

    public void recorderHistory(String title, String url) {
        // Skips the record when offline; nothing is queued for later.
        if (NetUtils.isConnected(this)) {
            recorderHistoryTo(title, url);
        }
    }

    public void recorderHistoryTo(final String title, final String url) {
        // POST whose form fields come from CommonUtil.getParams with version "2.0", plus the page
        // title and url captured as final parameters.
        StringRequest sr = new StringRequest(Request.Method.POST,
                "http://api.example:28080/andlife/base?action=addVisit",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        Log.d("TAG2", arg0);
                        try {
                            JsonParser parse = new JsonParser();
                            JsonObject jo = parse.parse(arg0).getAsJsonObject();
                            // Only "flag" is read. A non-object body, a missing "flag" or bad JSON
                            // lands in the catch and is logged.
                            int flag = jo.get("flag").getAsInt();
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            Log.e("TAG2", e.getMessage(), e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("TAG2", arg0.getMessage(), arg0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = CommonUtil.getParams(
                        HomeListWebViewActivity.this, "2.0");
                map.put("title", title);
                map.put("url", url);
                return map;
            }

        };
        // Thirty-second timeout, one retry, backoff multiplier 1.0, so the retry also waits thirty
        // seconds.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                1.0F));
        mQueue.add(sr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitle() {
        // title is still null when onCreate calls this, so the header starts empty until
        // onPageFinished sets it.
        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText("");
        }

        if (first_url != null) {
            // Picks a header color from the path segment of the start address; bus and subway
            // share one color, food and travel share another, and unmatched addresses get the
            // common style. A null first_url gets no styling.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try:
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
            if (url != null) {
                wb.loadUrl(url);
            } else {
                // Falls back to the start address when no page has been recorded yet.
                wb.loadUrl(first_url);
            }

            // Success is reported right after the load is issued, not when the page finishes.
            pullToRefreshLayout
                    .refreshFinish(PullToRefreshLayout.SUCCEED);
        } else {
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            PromptManager.showToastNoNetWork(this);
        }
    }



    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    /**
     * Called from the retry button; hides the no-network panel only when online and reloads the
     * current page or the start address.
     */
    public void refresh() {
        if (NetUtils.isConnected(this)) {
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
     * 供网页调用的接口
     */
    public class AndroidJSInterface {

        private Context mContext;

        String color = null;

        public AndroidJSInterface(Context mContext) {
            super();
            this.mContext = mContext;
        }

        @JavascriptInterface
        public String getDigist(String string) {
            // Returns null unless the current page, or the start address if none is recorded,
            // passes CommonUtil.isAppPage. The argument string is not used.
            if (!CommonUtil.isAppPage(url != null ? url : first_url)) {
                return null;
            }
            long timestamp = System.currentTimeMillis();
            // Result has the form "timestamp@digest", where the digest comes from the stored key,
            // version "2.0" and the same millisecond timestamp, so the page can send both.
            return String.valueOf(timestamp)
                    + "@"
                    + SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil
                    .getInstance(HomeListWebViewActivity.this,
                            "sp").getKey()), "2.0",
            timestamp);
        }

        @JavascriptInterface
        public void getColorNumber(String string) {

            // Bridge calls arrive off the UI thread, so the color change is posted with
            // runOnUiThread. The runnable reads the field when it runs, not the value passed here.
            this.color = string;

            if (color != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        changeColor(color);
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

    public class BaseWebChromeClient extends WebChromeClient {

        /**
         * Non-null exactly while a fullscreen custom view is shown; onKeyDown checks it through
         * IsVideoShow.
         */
        private CustomViewCallback customViewCallback;

        /** 是否是全屏 */
        public boolean IsVideoShow() {
            return customViewCallback != null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Locks to landscape, hides the header and swaps the refresh layout for the video
            // container holding the page's view.
            setFullScreen();

            customViewCallback = callback;

            hideTitle();

            refresh_view.setVisibility(View.GONE);
            video_view.setVisibility(View.VISIBLE);
            video_view.addView(view);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Restores portrait, header and layout only if a custom view was shown, so a stray
            // hide call changes nothing.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                quitFullScreen();
                showTitle();
                refresh_view.setVisibility(View.VISIBLE);
                video_view.setVisibility(View.GONE);
                video_view.removeAllViews();
            }
            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        /** 全屏 */
        private void setFullScreen() {


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /** 退出全屏 */
        private void quitFullScreen() {


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

}
