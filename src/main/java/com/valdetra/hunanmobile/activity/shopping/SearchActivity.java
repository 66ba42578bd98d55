/*
 * Hosts a search page in a pull-to-refresh WebView and loads the "url" extra from the launching
 * intent once a network check passes. A custom WebViewClient inspects each navigation and records
 * it in the static url field. It hands product, list, store, home and login pages to native
 * activities instead of loading them here. The recorded url is used twice: the retry button
 * reloads it through refresh, and a login result passes it, with the stored key, to the page's
 * afterLogin script. Load errors and a missing connection both reveal the no-network panel that
 * holds the retry button.
 */
package com.valdetra.hunanmobile.activity.shopping;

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

public class SearchActivity extends BaseActivity implements android.view.View.OnClickListener,PullToRefreshLayout.OnRefreshListener {

	public static AbTitleBar mAbTitleBar;
	private PullableWebView wb;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private Button btn_try;
	/**
	 * Address from the launching intent; null when the extra is absent, in which case nothing is
	 * loaded at start.
	 */
	private String first_url;
	LinearLayout ll_show_no_net;
	/**
	 * Last address seen by the WebViewClient; being static, it is shared by every instance of this
	 * activity and outlives each one.
	 */
	static String url;
	private WebViewClient webViewClient = null;

	@Override
	public void rightClick() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_first_categroy);
		Intent i=getIntent();
		if(i!=null){
			first_url=i.getStringExtra("url");
		}
		InitView();
		mQueue=Volley.newRequestQueue(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches on the result code alone, so any child activity finishing with code 1 starts
		// the login hand-off, whatever request launched it.
		switch (resultCode) {
		case 1:
			if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin()) {
				String key = "";
				key = SharePreferenceUtil.getInstance(this, "sp").getKey();
				// Both values are escaped so that quotes or backslashes in them cannot close the
				// JavaScript string literal; a null url reaches the page as the text null.
				String script = "javascript:afterLogin(\"" + escapeJsString(key) + "\",\"" + escapeJsString(url) + "\")";
				wb.loadUrl(script);
			}
			break;
		default:
			break;
		}

	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.toString();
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
		WebSettings wss = wb.getSettings();

		// The LOAD_NO_CACHE call further down replaces this cache mode, so that later call is the
		// one in effect.
		wss.setCacheMode(wss.LOAD_DEFAULT);
		wss.setDomStorageEnabled(true);
		wss.setDefaultTextEncodingName("utf-8");
		wss.setSupportZoom(true);
		wss.setUseWideViewPort(true);
		wss.setLoadWithOverviewMode(true);
		wss.setJavaScriptEnabled(true);
		wss.setBuiltInZoomControls(true);// 设置出现缩放工具

		wb.setVerticalScrollBarEnabled(false);

		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wb.getSettings().setAllowFileAccess(true);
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

		// The client is built once per instance, and this guard keeps a repeated InitView call
		// from replacing it.
		if (webViewClient == null) {
			webViewClient = new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean end = true;
					SearchActivity.this.url=url;
					
					// The back-to-center marker closes this screen, but control then falls through
					// to the default handling below instead of returning.
					if(url.contains("#bactToCenter")){
						finish();
					}else{
						// An exact match on the mall home address opens the main screen without
						// finishing this one.
						if (url.equals("http://mall.example:30080/app/index.html")) {
							Intent i = new Intent(SearchActivity.this, MainActivity.class);
							startActivity(i);
							return end;
						}
	
						// Login is started for a result so that onActivityResult can pass the
						// recorded url to afterLogin after a successful sign-in.
						if (url.contains("#act=login")) {
							Intent i = new Intent(SearchActivity.this, LoginActivity.class);
							startActivityForResult(i, Constants.REQUEST_CODE_LOGIN_SUCCESS);
							return end;
						}
						// The checks run in this order and the first matching fragment wins.
						// Product detail, list, first-category and store pages each open their own
						// activity with the address as the "url" extra and close this screen. List
						// and first-category pages both go to ProductListActivity.
						if (url.contains("product_detail.html")) {
							Intent i = new Intent(SearchActivity.this, ProductDetailActivity.class);
							i.putExtra("url", url);
							startActivity(i);
							finish();
							return end;
						}
						if (url.contains("product_list.html")) {
							Intent i = new Intent(SearchActivity.this, ProductListActivity.class);
							i.putExtra("url", url);
							startActivity(i);
							finish();
							return end;
						}
						
						if (url.contains("product_first_categroy.html")) {
							Intent i = new Intent(SearchActivity.this, ProductListActivity.class);
							i.putExtra("url", url);
							startActivity(i);
							finish();
							return end;
						}
						if (url.contains("tmpl/store.html")) {
							Intent i = new Intent(SearchActivity.this, StoreActivity.class);
							i.putExtra("url", url);
							startActivity(i);
							finish();
							return end;
						}
					}

					Log.i("qing","shouldOverrideUrlLoading..."+url);
					// Any other address goes to the WebViewClient default, which lets the WebView
					// load it itself.
					end = super.shouldOverrideUrlLoading(view, url);
					return end;
				}
				
				@Override
				@Deprecated
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					
					// On a load failure the page is stopped and cleared and the no-network panel
					// is shown, so the user can retry through btn_try.
					view.stopLoading();
					view.removeAllViews();
					ll_show_no_net.setVisibility(View.VISIBLE);
				}

				public void onPageStarted(WebView view, String url) {

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The marker is checked again when a page finishes, so a page that ends on it
					// also closes this screen.
					if(url.contains("#bactToCenter")){
						finish();
					}	
					SearchActivity.this.url=url;
				}

			};

			wb.setWebViewClient(webViewClient);
		
		}

		// 检查网络连接
		if (NetUtils.isConnected(this)) {
			// With no url extra the WebView stays blank until a retry.
			if (first_url != null) {
				wb.loadUrl(first_url);
			}
			
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(this);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置title
	 */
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
		// Reports load-more as finished with success straight away, without loading anything.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

	}
	
	
	public void refresh(){
		// 检查网络连接
		if (NetUtils.isConnected(this)) {
			// Reloads the last recorded address, or the fixed flow-mall page if none has been seen
			// yet. The no-network panel is hidden only when a load is actually started.
			if (url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(url);
			}else{
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://mall.example:28080/andlife/html/flow/flow-mall.html");
			}
		} else {
			PromptManager.showToastNoNetWork(this);
		}
	}

}
