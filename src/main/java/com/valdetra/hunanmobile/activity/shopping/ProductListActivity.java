/*
 * Shows a mall list page in a pull-to-refresh WebView, loaded once at creation from the "url"
 * Intent extra when the device is online. Its WebViewClient routes navigation. A back-to-center
 * fragment closes the screen, and the index address opens MainActivity and closes this screen. A
 * login fragment opens LoginActivity for a result, and any other link outside the starting page
 * opens StoreActivity. The url field tracks the last finished page for refresh and for the
 * afterLogin call made after a successful login.
 */
package com.valdetra.hunanmobile.activity.shopping;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.constans.Constants;

public class ProductListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	public static AbTitleBar mAbTitleBar = null;
	LinearLayout ll_show_no_net;
	private Button btn_try;

	private PullableWebView wb;

	private WebViewClient webViewClient = null;

	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Last finished page address, or the intercepted login link. It is null until one of those
	 * happens, and refresh then falls back to first_url.
	 */
	String url;

	/**
	 * Starting address from the Intent. Links that contain it, without the login fragment, load
	 * inside this WebView.
	 */
	String first_url;
	@Override
	public void rightClick() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_product_list);
		Intent intent = getIntent();
		if (intent != null) {
			first_url = intent.getStringExtra("url");
		}
		InitView();
		mQueue = Volley.newRequestQueue(this);


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 combined with the stored login flag calls the page's afterLogin; the
		// request code is not checked.
		switch (resultCode) {
			case 1:
				if(SharePreferenceUtil.getInstance(ProductListActivity.this, "sp").getIsLogin()){
					String key = SharePreferenceUtil.getInstance(ProductListActivity.this, "sp").getKey();
					// jsEscape keeps the key and address from ending the double-quoted JavaScript
					// literals early.
					wb.loadUrl("javascript:afterLogin(\"" + jsEscape(key) + "\",\"" + jsEscape(url) + "\")");
				}
				break;
		}
	}

	/**
	 * Letters and digits pass through unchanged, and every other UTF-16 unit becomes a backslash-u
	 * escape with four hex digits. For example, a double quote becomes backslash-u-0022. A null
	 * value becomes the text "null".
	 */
	private static String jsEscape(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@SuppressLint({ "setJavaScriptEnabled", "SetJavaScriptEnabled", "InlinedApi", "JavascriptInterface", "JavascriptInterface" }) @SuppressWarnings("deprecation")
	private void InitView() {
		initTitle();
		ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try = (Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);

		wb.setCanPullDown(2);


		btn_try.setOnClickListener(this);

		WebSettings ws = wb.getSettings();
		ws.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		ws.setDomStorageEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setSupportZoom(true); // 支持缩放
		ws.setUseWideViewPort(true); // 打开页面时， 自适应屏幕
		ws.setLoadWithOverviewMode(true); // 打开页面时， 自适应屏幕
		ws.setJavaScriptEnabled(true);

		wb.setVerticalScrollBarEnabled(false);

		// The last cache mode set wins, so LOAD_NO_CACHE replaces the LOAD_DEFAULT set above.
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
		wb.getSettings().setAllowFileAccess(true);
		wb.getSettings().setDomStorageEnabled(true); // 开启本地DOM存储
		wb.getSettings().setDatabaseEnabled(true);

		wb.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			};

		});

		if(webViewClient==null){
			webViewClient = new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Finishes without returning, so execution continues to the log line and the
					// default handling.
					if(url.contains("#bactToCenter")){
						ProductListActivity.this.finish();
					}else if(url.equals("http://app.mall.example:30080/app/index.html")){
						Intent intent = new Intent(ProductListActivity.this, MainActivity.class);
						startActivity(intent);
						// Unlike the detail screen, this screen also closes itself, so the list is
						// not left under MainActivity.
						ProductListActivity.this.finish();
						return true;
					} else if(!url.contains(first_url)||(url.contains(first_url)&&url.contains("#act=login"))){
						if(url.contains("#act=login")){
							// Stored so that onActivityResult can send it to afterLogin once login
							// succeeds.
							ProductListActivity.this.url = url;
							Intent intent = new Intent(ProductListActivity.this,LoginActivity.class);
							startActivityForResult(intent,Constants.REQUEST_CODE_LOGIN_SUCCESS);
							return true;
						}else if(!url.equals(first_url)){
							Intent intent = new Intent(ProductListActivity.this,StoreActivity.class);
							intent.putExtra("url",url);
							startActivity(intent);
							return true;
						}
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
					// Reached only after the back-to-center close, because each routed branch
					// returns first.
					Log.i("qing","shouldOverrideUrlLoading..."+url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Deprecated
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// A load error stops the page and shows the no-network panel; its retry button
					// calls refresh.
					view.stopLoading();
					view.removeAllViews();
					ll_show_no_net.setVisibility(View.VISIBLE);
				};


				@Override
				public void onPageFinished(WebView view, String url) {
					if(url.contains("#bactToCenter")){
						ProductListActivity.this.finish();
					}
					// Recording the finished page lets refresh and the login callback use the page
					// the user is on.
					ProductListActivity.this.url = url;
				}

				public void onPageStarted(WebView view, String url) {
				}
			};
			wb.setWebViewClient(webViewClient);
		}

		// When offline at start, nothing is loaded, so url stays null until a retry loads
		// first_url.
		if (!NetUtils.isConnected(ProductListActivity.this)) {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(ProductListActivity.this);
		}else{
			if(first_url!=null){
				wb.loadUrl(first_url);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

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
		}
	}


	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	}


	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Reports load-more as finished straight away; no extra content is fetched.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	public void refresh(){
		// When online, hides the panel and reloads url, or first_url if no page has finished. When
		// offline, it only shows the toast.
		if (NetUtils.isConnected(ProductListActivity.this)) {
			ll_show_no_net.setVisibility(View.GONE);
			if(url!=null){
				wb.loadUrl(url);
			}else {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(first_url);
			}
		}else {
			PromptManager.showToastNoNetWork(ProductListActivity.this);
		}
	}
}
