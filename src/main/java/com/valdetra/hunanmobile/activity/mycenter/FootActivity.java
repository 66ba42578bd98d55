/*
 * Shows a web page in a pull-to-refresh web view. The page is the URL from the intent's "url"
 * extra, or a default list page, and stored login cookies are synced first when the user is logged
 * in. The web client keeps only the first URL in this screen: other links open Foot2Activity, and
 * a "#bactToCenter" link closes the screen. The page title drives the title bar. Load errors or no
 * network show a panel whose retry button calls refresh(). The back key and the title-bar back
 * button step through web history before leaving.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout.OnRefreshListener;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

public class FootActivity extends BaseActivity implements OnClickListener, OnRefreshListener {

	private PullableWebView wb;
	public static AbTitleBar mAbTitleBar;
	private WebViewClient webViewClient=null;
	private static String url;
	LinearLayout ll_show_no_net;
	private Button btn_try;
	private RequestQueue mQueue;
	 private StringRequest stringRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cookies for the app's base path are synced only when the stored login flag is set, and
		// before any load, so the first request already carries the stored key and mobile.
		if( SharePreferenceUtil.getInstance(FootActivity.this, "sp").getIsLogin())
			CookieManagerUtils.synCookies(this, "http://app.mobilelife.example:30080/app/", SharePreferenceUtil.getInstance(FootActivity.this, "sp").getKey(), SharePreferenceUtil.getInstance(FootActivity.this, "sp").getMobile());
		setLayoutView(R.layout.activity_interval);
		Intent intent = getIntent();
		if(intent!=null) {
			// This local shadows the static url field; a non-null extra replaces first_url, which
			// is also the one URL the web client lets load in this screen.
			String url = intent.getStringExtra("url");
			if(url!=null) {
				first_url = url;
			}
		}
		// InitView starts loading at once, so first_url must be settled above this call.
		InitView();
		mQueue = Volley.newRequestQueue(this);
	}
	 
	 

	@Override
	public void rightClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry button on the no-network panel is the only view routed here.
		case  R.id.btn_try:
			refresh();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * A pull only detaches this activity as the layout's listener, so later pulls no longer call
	 * back here; nothing is reloaded.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		  ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(null);
		
	}

	/**
	 * Same as onRefresh: the first load-more gesture removes the listener and loads nothing.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		  ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(null);
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void InitView() {
		initTitle();
		ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try=(Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);
		
		
        final PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        wb.setCanPullDown(0);
		btn_try.setOnClickListener(this);
		WebSettings webSettings = wb.getSettings();
		// 设置缓存模式  
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		wb.setVerticalScrollBarEnabled(false);
		wb.setWebChromeClient(new WebChromeClient() {    
            public void onProgressChanged(WebView view, int newProgress) {
            }  
            
            public void onReceivedTitle(WebView view, String title) {    
                super.onReceivedTitle(view, title);    
            }
            
        });
		
		// Its callbacks read first_url and write title, the same fields initTitle and refresh use.
		if(webViewClient==null){
			webViewClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 返回中心的链接关闭页面，其它链接在新页面中打开
				if(url.contains("#bactToCenter")){
					finish();
				}else if (!url.equals(first_url)) {
					Intent intent2 = new Intent(FootActivity.this, Foot2Activity.class);
					intent2.putExtra("url", url);
					FootActivity.this.startActivity(intent2);
					return true;
				}
				// Read before the new URL loads, so this is the current page's title.
				title = view.getTitle();
				if(title!=null){
					setTitleText(title);
				}
				Log.i("qing", "shouldOverrideUrlLoading..."+url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
                view.stopLoading();  
                view.removeAllViews();  
                ll_show_no_net.setVisibility(View.VISIBLE);
                
            }
			
			// When a page finishes, its document title replaces the title text; a null title
			// leaves the old text.
			public void onPageFinished(WebView view, String url) {
				title = view.getTitle();
				if(title!=null){
					setTitleText(title);
				}
			}
			
			public void onPageStarted(WebView view, String url) {
				if(url.contains("#bactToCenter")){
					finish();
				}
			}
		 };
		 wb.setWebViewClient(webViewClient);
		}
		// Offline at start, nothing loads: the panel and a toast appear, and the retry button
		// later goes through refresh().
		if(NetUtils.isConnected(FootActivity.this)) {
			wb.loadUrl(first_url);
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(FootActivity.this);
		}
	}
	/**
	 * Field initializers run before onCreate, so a "url" extra read there overrides this default.
	 */
	String first_url = "http://app.mobilelife.example:30080/app/tmpl/member/views_list.html";
	/**
	 * Last page title seen by the web client; null until a page reports one.
	 */
	String title = null;
	@Override
	protected void onDestroy() {
		// Stops the Volley queue created in onCreate before teardown.
		mQueue.stop();
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web view's history first and finishes only when nothing is left; false is
		// returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(wb!=null&&wb.canGoBack()) {
				wb.goBack();
			}else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onBackPress(View v) {
		// The title-bar back button follows the same order but ends in the base class handler
		// instead of finish().
		if(wb!=null&&wb.canGoBack()) {
			wb.goBack();
		}else {
			super.onBackPress(v);
		}
	}
	
	private void initTitle() {
		
		// Runs before any page loads, so title is still null and the title starts empty.
		if(title!=null){
			setTitleText(title);
		}else {
			setTitleText("");
		}
		hideTitleRight();
		showTvBack();
		showTitle();
	}
	/**
	 * 刷新
	 */
	public void refresh() {
		// Online, the panel is hidden and url is loaded when set, else first_url; offline, the
		// panel stays and only a toast appears.
		if(NetUtils.isConnected(FootActivity.this)) {
			if(url!=null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(url);
			}else{
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(first_url);
			}
		}else {
			PromptManager.showToastNoNetWork(FootActivity.this);
		}
	}
}
