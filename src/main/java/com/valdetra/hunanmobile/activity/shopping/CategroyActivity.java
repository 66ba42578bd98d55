/*
 * Shows a web page in a pull-to-refresh WebView, starting from the "url" intent extra, and
 * intercepts link navigation to open matching pages in native activities. The WebViewClient
 * records each visited address in the static url field. refresh reloads that address, and
 * onActivityResult passes it, with the stored key, to the page's afterLogin function once
 * LoginActivity returns. When offline or when a load fails, the no-network layout is shown, and
 * its retry button calls refresh. Because url is static, every instance of this activity reads and
 * overwrites the same value.
 */
package com.valdetra.hunanmobile.activity.shopping;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.constans.Constants;

public class CategroyActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private StringRequest stringRequest;
	private RequestQueue mQueue;

	private PullableWebView webView;

	LinearLayout ll_show_no_net;

	private Button btn_try;

	public static AbTitleBar mAbTitleBar;

	/**
	 * Entry address from the launching intent; it stays null when the extra is absent, and then
	 * nothing is loaded on start.
	 */
	String first_url;

	@Override
	public void rightClick() {
	}

	private WebViewClient webViewClient = null;//自定义的WebView回调类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_first_categroy);
		Intent intent = getIntent();
		if (intent != null)
			first_url = intent.getStringExtra("url");
		InitView();
		mQueue = Volley.newRequestQueue(this);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any started activity that finishes with code
		// 1 triggers the login handoff.
		switch (resultCode) {
			case 1:
				//登录成功，给网页传值
				boolean isLogin = SharePreferenceUtil.getInstance(this, "sp").getIsLogin();
				// The key is pushed into the page only when the current page shares scheme, host
				// and port with first_url, so a page from another origin does not receive it.
				if (isLogin && isSameOrigin(webView.getUrl(), first_url)) {
					String key = SharePreferenceUtil.getInstance(this, "sp").getKey();
					// Both arguments pass through CommonUtil.toJsString before being placed inside
					// the double-quoted string literals of the javascript: call.
					String javascript = "javascript:afterLogin(\"" + CommonUtil.toJsString(String.valueOf(key)) + "\",\""
							+ CommonUtil.toJsString(String.valueOf(url)) + "\")";
					webView.loadUrl(javascript);
				}
				break;
			default:
				break;
		}


	}

	/**
	 * Compares scheme and host case-insensitively and ports exactly. Uri.getPort returns -1 when
	 * no port is written, so an address with an explicit port 80 does not match the same address
	 * without one. A null argument on either side gives false.
	 */
	private static boolean isSameOrigin(String pageUrl, String baseUrl) {
		if (pageUrl == null || baseUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(baseUrl);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
				&& page.getPort() == base.getPort();
	}

	private void InitView() {
		initTitle();
		ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try = (Button) findViewById(R.id.btn_try);
		webView = (PullableWebView) findViewById(R.id.wb1);


		((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.setOnRefreshListener(this);
		webView.setCanPullDown(0);//设置WebView不能下拉刷新
		btn_try.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();

		//设置WebView属性，能够执行Javascript脚本
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);//开启DOM Storage API功能
		webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
		webSettings.setSupportZoom(true);              //支持缩放
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		//取消滚动条
		webView.setVerticalScrollBarEnabled(false);
		// This replaces the LOAD_DEFAULT mode set above, so pages come from the network instead of
		// the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}


			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		// The client is built once per instance; the null check keeps a second InitView call from
		// replacing it.
		if (webViewClient == null) {
			webViewClient = new WebViewClient() {
				public void onPageStarted(WebView view, String url) {
				}


				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
					// Every intercepted navigation is recorded, including ones opened natively
					// below, so refresh and the login callback use the last requested address.
					url = loadingUrl;
					// Branch order matters: a page under first_url that is not the login anchor
					// stays in this WebView, even if its address also names a product, store or
					// search page. The back-to-center marker finishes the activity but then falls
					// through to the default handling at the end.
					if (loadingUrl.contains("#bactToCenter")) {
						CategroyActivity.this.finish();
					} else
						if (loadingUrl.equals("http://server.example:30080/app/index.html")) {
							Intent intent = new Intent(CategroyActivity.this, MainActivity.class);
							startActivity(intent);
							return true;
						}
						//判断商城，个人中心和积分商城是否是外链接
						else if (loadingUrl.contains(first_url) && !loadingUrl.contains("#act=login")) {

							return super.shouldOverrideUrlLoading(view, loadingUrl);
						}
						else if (loadingUrl.contains("#act=login")) {
							// Login is started for a result, so onActivityResult can hand the key
							// to the page afterwards.
							Intent intent_login = new Intent(CategroyActivity.this, LoginActivity.class);
							startActivityForResult(intent_login, Constants.REQUEST_CODE_LOGIN_SUCCESS);
							return true;
						}
						//判断商品详情页
						else if (loadingUrl.contains("product_detail.html")) {
							// Returning true after starting a native screen cancels the WebView's
							// own load; the full address is passed on as the "url" extra.
							Intent intent_product_detail = new Intent(CategroyActivity.this, ProductDetailActivity.class);
							intent_product_detail.putExtra("url", loadingUrl);
							startActivity(intent_product_detail);
							return true;

						}
						//判断 产品列表 页
						else if (loadingUrl.contains("product_list.html")) {

							Intent intent_product_list = new Intent(CategroyActivity.this, ProductListActivity.class);
							intent_product_list.putExtra("url", loadingUrl);
							startActivity(intent_product_list);
							return true;

						}
						//判断 产品分类 页
						else if (loadingUrl.contains("product_first_categroy.html")) {

							// Category pages reuse ProductListActivity.
							Intent intent_product_list = new Intent(CategroyActivity.this, ProductListActivity.class);
							intent_product_list.putExtra("url", loadingUrl);
							startActivity(intent_product_list);
							return true;

						}
						//判断 店铺详情 页
						else if (loadingUrl.contains("tmpl/store.html")) {

							Intent intent_product_list = new Intent(CategroyActivity.this, StoreActivity.class);
							intent_product_list.putExtra("url", loadingUrl);
							startActivity(intent_product_list);
							return true;
						}
						//判断商城的搜索页
						else if (loadingUrl.contains("tmpl/search.html")) {
							Intent intent = new Intent(CategroyActivity.this, SearchActivity.class);
							intent.putExtra("url", loadingUrl);
							startActivity(intent);
							return true;
						}

					Log.i("qing", "shouldOverrideUrlLoading..." + loadingUrl);
					return super.shouldOverrideUrlLoading(view, loadingUrl);

				}

				@Deprecated
				@Override
				public void onReceivedError(WebView view, int errorCode,
											String description, String failingUrl) {
					// 加载失败的时候会回调这个方法，所以在这里增加无网络时的处理
					view.stopLoading();
					// Stops the failed load, clears child views and reveals the no-network layout,
					// whose retry button calls refresh.
					view.removeAllViews();
					ll_show_no_net.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// A finished page carrying the back-to-center marker also closes the activity,
					// which covers loads that never passed through shouldOverrideUrlLoading.
					if (url.contains("#bactToCenter")) {
						CategroyActivity.this.finish();
					}
					CategroyActivity.url = url;
				}
			};
			webView.setWebViewClient(webViewClient);
		}
		// With no connection the page is not loaded at all; the overlay and a toast are shown
		// instead.
		if (NetUtils.isConnected(CategroyActivity.this)) {
			if (first_url != null) {
				webView.loadUrl(first_url);
			}
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(CategroyActivity.this);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Static, so the last address is shared across instances of this activity; it is null until a
	 * first navigation or finished load sets it.
	 */
	static String url;

	private void initTitle() {
		setTitleText("积分商城");
		hideTitleRight();
		showTvBack();
		hideTitle();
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

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more is reported finished at once, so the footer closes without fetching anything.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

	}

	/**
	 * Hides the no-network layout and reloads the last recorded address, or a fixed mall page when
	 * none is recorded. Offline, it only shows a toast and leaves the layout as it was.
	 */
	public void refresh() {
		if (NetUtils.isConnected(CategroyActivity.this)) {
			if (url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				webView.loadUrl(url);
			} else {
				ll_show_no_net.setVisibility(View.GONE);
				webView.loadUrl("http://server.example:28080/andlife/html/flow/flow-mall.html");
			}

		} else {
			PromptManager.showToastNoNetWork(CategroyActivity.this);
		}
	}

}
