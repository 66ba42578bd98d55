/*
 * Shows a member page in a pull-to-refresh WebView and opens each link to a different address as a
 * new screen of this same activity. onCreate copies the login session into WebView cookies when
 * the stored login flag is set. It then lets an optional "url" extra replace the default page and
 * calls InitView, which configures the WebView, installs its clients and either loads the page or
 * shows the no-network panel. The title bar follows the page title, a #bactToCenter marker in a
 * URL closes the screen, and back steps through WebView history before leaving.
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
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

public class Favorites2Activity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	@Override
	public void rightClick() {
	}

	LinearLayout ll_show_no_net;
	private Button btn_try;
	private PullableWebView wb;

	public static AbTitleBar mAbTitleBar;
	private WebViewClient webViewClient = null;
	private StringRequest stringRequest;
	private RequestQueue mQueue;

	private static String url;
	/**
	 * Default page. onCreate overwrites it with the "url" extra, and shouldOverrideUrlLoading
	 * compares each link against it.
	 */
	String first_url = "http://app.portal.example:30080/app/tmpl/member/favorites.html";
	String title=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cookies are synced before the view exists, so the first load already sends the stored
		// key and mobile.
		if (SharePreferenceUtil.getInstance(this, "sp")
				.getIsLogin()) {
			CookieManagerUtils.synCookies(this, "http://app.portal.example:30080/app/",
					SharePreferenceUtil.getInstance(this, "sp")
							.getKey(), SharePreferenceUtil
							.getInstance(this, "sp")
							.getMobile());
		}
		setLayoutView(R.layout.activity_interval);
		Intent intent1 = getIntent();
		if (intent1 != null) {
			// This extra is present when this activity started itself for a followed link.
			String weburl = intent1.getStringExtra("url");
			if (weburl != null)
				first_url = weburl;
		}
		InitView();
		mQueue = Volley.newRequestQueue(this);
	}

	private void InitView() {
		initTitle();
		ll_show_no_net=(LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try=(Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		wb.setCanPullDown(0);
		btn_try.setOnClickListener(this);
		WebSettings websettings = wb.getSettings();
		websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		websettings.setDomStorageEnabled(true);
		websettings.setDefaultTextEncodingName("utf-8");
		websettings.setSupportZoom(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setBuiltInZoomControls(true);
		// This later LOAD_NO_CACHE replaces the LOAD_DEFAULT set above, so pages bypass the
		// WebView cache.
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wb.getSettings().setAllowFileAccess(true);
		wb.getSettings().setDomStorageEnabled(true);
		wb.getSettings().setDatabaseEnabled(true);

		wb.setVerticalScrollBarEnabled(false);

		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		if (webViewClient == null) {
			webViewClient = new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A marker link finishes the screen, but execution still continues to the
					// title update and default handling below.
					if (url.contains("#bactToCenter")) {
						finish();
					}else{
						// For example, a link to detail.html starts a new Favorites2Activity whose
						// first_url becomes detail.html and returns true, so this WebView stays
						// put. That new screen then loads the link in place because it equals its
						// own first_url.
						if (!url.equals(first_url)) {
							Intent intent = new Intent(Favorites2Activity.this,
									Favorites2Activity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							return true;
						}
					}
					title = view.getTitle();
					if (title != null){
						setTitleText(title);

					}
					Log.i("qing", "shouldOverrideUrlLoading..." + url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				public void onPageStarted(WebView view, String url) {
				}

				@SuppressWarnings("deprecation")
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// The failed page is cleared and the no-network panel is shown. btn_try hides
					// it again through refresh.
					view.stopLoading();
					view.removeAllViews();
					ll_show_no_net.setVisibility(View.VISIBLE);
				}

				public void onPageFinished(WebView view, String url) {
					// This is also checked after a load, so a marker URL that never passed
					// shouldOverrideUrlLoading still closes the screen.
					if (url.contains("#bactToCenter")) {
						finish();
					}
					title = view.getTitle();
					if (title != null){
						setTitleText(title);
					}
				}
			};
			wb.setWebViewClient(webViewClient);
		}
		if (NetUtils.isConnected(this)) {
			wb.loadUrl(first_url);
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(this);
		}
	}
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * This runs before any page loads, so title is still null and the bar starts empty.
	 */
	private void initTitle() {
		if (title != null){
			setTitleText(title);

		}else{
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

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {//返回
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//设置点击物理键返回进入上个链接
		// Back goes to the previous WebView page and finishes only when there is no history. The
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wb != null && wb.canGoBack()) {
				wb.goBack();
				
			} else {
				finish();
			}
		}
		return false;
	}

	public void onBackPress(View view) {//左键返回事件及设置width页面点击返回进入上个链接
		if (wb != null && wb.canGoBack()) {
			wb.goBack();
		} else {
			super.onBackPress(view);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull does not reload anything. It only detaches this activity as listener, so later
		// pulls are not passed here.
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(null);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(null);
	}
	/**
	 * url is loaded when it is non-null and first_url otherwise, with the no-network panel hidden
	 * first.
	 */
	public void refresh(){
		if (NetUtils.isConnected(this)) {
			if (url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(url);
			}else{
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(first_url);
			}
		}else{
			PromptManager.showToastNoNetWork(this);
		}
	}

}
