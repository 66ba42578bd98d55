/*
 * Shows a web page in a pull-to-refresh WebView and intercepts link loads by URL fragment: one
 * closes the screen, one launches login and one opens the task center. Links to any page other
 * than the start page open in Integral2Activity. The start page is the "url" intent extra when
 * present, otherwise a built-in address. The WebViewClient stores the latest URL and title in
 * fields that refresh(), back navigation and the afterLogin JavaScript call depend on. Connection
 * loss or a load error reveals a retry panel.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ab.view.titlebar.AbTitleBar;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

public class IntegralActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    private WebViewClient webViewClient = null;
    /**
     * Default start page; onCreate overwrites it from the "url" extra, and
     * shouldOverrideUrlLoading keeps only this URL in the current WebView.
     */
    String first_url = "http://mall.example:28080/andlife/html/flow/flow-mall.html";
    private StringRequest stringRequest;
    private RequestQueue mQueue;
    LinearLayout ll_show_no_net;
    private Button btn_try;
    public static AbTitleBar mAbTitleBar;

    private PullableWebView wb;

    String title = null;
    /**
     * Most recent URL from the client callbacks; null before any callback, in which case refresh()
     * loads first_url and toJsString turns it into the text "null".
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_interval);
        Intent intent = getIntent();
        if (intent != null) {
            // Shadows the url field, so the field stays null here and only first_url is updated.
            String url = intent.getStringExtra("url");//通过url进来，才是url页
            if (url != null) {
                first_url = url;
            }
        }
        // Runs after the layout is set because it resolves view ids and triggers the initial load.
        InitView();
        mQueue = Volley.newRequestQueue(this);
    }


    private void InitView() {
        initTitle();
        ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
        btn_try = (Button) findViewById(R.id.btn_try);
        wb = (PullableWebView) this.findViewById(R.id.wb1);
        PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        wb.setCanPullDown(0);//不用下拉执行刷新操作
        btn_try.setOnClickListener(this);

        WebSettings settings = wb.getSettings();
        // Superseded by the LOAD_NO_CACHE call below, since the last cache mode set is the one
        // used.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);// 支持缩放
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true); //设置支持变更缩放
        wb.setVerticalScrollBarEnabled(false); // 纵向滚动条不可用


        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.getSettings().setAllowFileAccess(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setDatabaseEnabled(true);
        // Neither override adds behaviour; titles come from view.getTitle() in the WebViewClient
        // instead.
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        if (null == webViewClient) {
            webViewClient = new WebViewClient() {

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    IntegralActivity.this.url = url;
                    // Execution continues after finish(), so the title and default handling below
                    // also run for this URL.
                    if (url.contains("#bactToCenter")) {
                        finish();
                    } else if (url.contains("#act=login")) {
                        Intent intent = new Intent(IntegralActivity.this, LoginActivity.class);
                        // The outcome arrives in onActivityResult, which checks resultCode only.
                        IntegralActivity.this.startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_SUCCESS);
                        return true;
                    } else if (url.contains("#act=hiRule")) {
                        Intent intent = new Intent(IntegralActivity.this, TaskCenterActivity.class);
                        intent.putExtra("url", Constants.taskUrl);
                        startActivity(intent);
                        return true;
                    } else if (!url.equals(first_url) && !(url + "/").equals(first_url)) {
                        // 其他页面在新的页面中打开
                        Intent intent = new Intent(IntegralActivity.this, Integral2Activity.class);
                        // Integral2Activity forwards its own links back here, so successive pages
                        // alternate between the two classes.
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    }
                    // Only the start page or a #bactToCenter URL reaches this; the title belongs
                    // to the page still displayed and is refreshed in onPageFinished.
                    title = view.getTitle();
                    if (title != null) {
                        IntegralActivity.this.setTitleText(title);
                    }
                    Log.i("qing", "shouldOverrideUrlLoading..." + url);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                public void onPageStarted(WebView view, String url) {

                }

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Halting and clearing the page before showing the panel leaves the retry
                    // button, which calls refresh(), as the way back.
                    view.stopLoading();
                    view.removeAllViews();
                    ll_show_no_net.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    //当链接不需要跳转，复用h5的bact函数
                    if (url.contains("#bactToCenter")) {
                        // Handles #bactToCenter for loads that never pass through
                        // shouldOverrideUrlLoading, such as URLs given to loadUrl.
                        finish();
                    }
                    IntegralActivity.this.url = url;
                    title = view.getTitle();
                    if (title != null) {
                        IntegralActivity.this.setTitleText(title);
                    }
                }
            };
            wb.setWebViewClient(webViewClient);
        }

        // If offline, the page is not requested; the panel and a toast appear, and the retry
        // button makes the first load.
        if (NetUtils.isConnected(this)) {
            wb.loadUrl(first_url);
        } else {
            ll_show_no_net.setVisibility(View.VISIBLE);
            PromptManager.showToastNoNetWork(this);
        }
    }


    //设置返回键的当前页面在webview的返回效果
    @Override
    public void onBackPress(View v) {
        // Uses WebView history before leaving the screen, so back first returns to earlier pages.
        if (wb != null && wb.canGoBack()) {
            wb.goBack();
        } else {
            super.onBackPress(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keyed on resultCode alone, so result 1 from any launched activity leads to the
        // afterLogin call.
        switch (resultCode) {
            case 1:
                if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin()) {
                    String key = SharePreferenceUtil.getInstance(this, "sp").getKey();
                    // The key and URL are escaped so characters such as quotes cannot break out of
                    // the JavaScript string arguments.
                    String js = "javascript:afterLogin(\"" + toJsString(key) + "\",\"" + toJsString(url) + "\")";
                    wb.loadUrl(js);
                }
                break;
        }
    }

    /**
     * Keeps ASCII letters, digits and - _ . / : unchanged and turns each other char into a
     * backslash, u and four hex digits; a quote (0x22) is written as a backslash followed by
     * u0022. null input yields the text null via String.valueOf.
     */
    private static String toJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '/' || c == ':') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Adds leading zeros so every escape has four hex digits, since
                // Integer.toHexString of 0x22 gives only "22".
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Stops the Volley queue created in onCreate before the activity is torn down.
        mQueue.stop();
        super.onDestroy();
    }

    private void initTitle() {
        // Called from InitView while title is still null, so the bar is blank until a page reports
        // its title.
        if (null != title) {
            setTitleText(title);
        } else {
            setTitleText("");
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
        }
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Finishes the load-more gesture immediately with SUCCEED, without loading anything.
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    /**
     * Loads url if a page callback has recorded one, otherwise first_url; the no-network panel is
     * hidden only when online.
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

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through WebView history or finishes the activity; all other keys are ignored,
        // and the method returns false in every case.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (wb != null && wb.canGoBack()) {
                    wb.goBack();
                } else {
                    finish();
                }
                break;
        }
        return false;
    }
}
