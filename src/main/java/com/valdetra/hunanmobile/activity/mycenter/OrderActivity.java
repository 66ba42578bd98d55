/*
 * Shows one shop web-app page in a pull-to-refresh WebView, the counterpart of Order2Activity. It
 * opens on the "url" extra when given, or else on the order list. Links other than the start page
 * open in a new Order2Activity, which sends its own links back here, so each activity shows
 * exactly one page. Login cookies are synced at creation and on each in-view navigation. A failed
 * load shows a no-network panel that the retry button clears through refresh().
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.Intent;
import android.net.Uri;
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
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

public class OrderActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	private PullableWebView wb;
	private WebViewClient webViewClient = null;
	LinearLayout ll_show_no_net;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private Button btn_try;
	/**
	 * Replaced in onCreate by the "url" extra, which Order2Activity sets to the link it hands
	 * over.
	 */
	String first_url = "http://app.shop.example:30080/app/tmpl/member/order_list.html";
	String title = null;
	/**
	 * Null until a link navigates to first_url within this view; refresh() and the afterLogin call
	 * use it.
	 */
	String url;
	@Override
	public void rightClick() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Done before setLayoutView and the first load so that a logged-in user's key and mobile
        // go with the start page request.
        if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin()) {
        	CookieManagerUtils.synCookies(this, "http://app.shop.example:30080/app/",
        			SharePreferenceUtil.getInstance(this, "sp").getKey(),
        			SharePreferenceUtil.getInstance(this, "sp").getMobile());
        }
		setLayoutView(R.layout.activity_interval);
		Intent it = getIntent();
		if (it != null) {
			String url = it.getStringExtra("url");
			if (url != null)
				first_url = url;
		}
		InitView();
		mQueue = Volley.newRequestQueue(this);

	}


	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The request code is ignored; only result code 1 triggers anything.
		 switch (resultCode) {
			case 1:
				// The key is sent only while the current page is on the app's origin, as decided
				// by isAppPage.
				if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin() && isAppPage(wb.getUrl())) {
					String key = SharePreferenceUtil.getInstance(this, "sp").getKey();
					// Produces afterLogin("key","url") with both values escaped by
					// CommonUtil.toJsString before being put between the quotes.
					String script = "javascript:afterLogin(\""+CommonUtil.toJsString(key)+"\""+","+"\""+CommonUtil.toJsString(url)+"\")";
					wb.loadUrl(script);
				}
				break;

			default:
				break;
		}
	}

	private boolean isAppPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse("http://app.shop.example:30080/app/");
		return base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getPort() == page.getPort();
	}

	private void InitView() {
		initTitle();
		ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try = (Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		wb.setCanPullDown(0);
		btn_try.setOnClickListener(this);
		WebSettings webSettings = wb.getSettings();

		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		wb.setVerticalScrollBarEnabled(false);
		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		if (webViewClient == null) {
			webViewClient = new WebViewClient() {
				// The marker URL closes the activity yet falls through to the title and cookie
				// steps; links sent to Order2Activity return true so this WebView never loads
				// them.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("#bactToCenter")) {
						finish();
					}else if(url.equals(first_url)){
						// the start page loads in this view
						OrderActivity.this.url = url;
                    }

                    else{
						// every other link opens in the sibling activity
						Intent it = new Intent(OrderActivity.this, Order2Activity.class);
						it.putExtra("url", url);
						OrderActivity.this.startActivity(it);
						return  true;

					}
					title = view.getTitle();
					if (title != null) {
						setTitleText(title);
					}
					// Cookies are synced again here so a login that happened after onCreate
					// applies to the navigation in progress.
					if (SharePreferenceUtil.getInstance(OrderActivity.this, "sp").getIsLogin()) {
                    	CookieManagerUtils.synCookies(OrderActivity.this, "http://app.shop.example:30080/app/",
                    			SharePreferenceUtil.getInstance(OrderActivity.this, "sp").getKey(),
                    			SharePreferenceUtil.getInstance(OrderActivity.this, "sp").getMobile());
                    }
					Log.i("Order", "shouldOverrideUrlLoading..." + url);

					return super.shouldOverrideUrlLoading(view, url);
				}

				public void onPageStarted(WebView view, String url) {
				}

				// On any error the WebView stops and empties, and the no-network panel appears
				// until refresh() hides it.
				@Override
				@Deprecated
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					view.stopLoading();
					view.removeAllViews();
					ll_show_no_net.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Checked again after loading because loads started by loadUrl do not go
					// through shouldOverrideUrlLoading.
					if (url.contains("#bactToCenter")) {
						finish();
					}
					title = view.getTitle();
					if (title != null) {
						setTitleText(title);
					}

				}
			};
			wb.setWebViewClient(webViewClient);
		}
		// Without a connection the page is not loaded; the user retries through the button.
		if (NetUtils.isConnected(OrderActivity.this)) {
			wb.loadUrl(first_url);
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(this);
		}

	}

	/**
	 * Back goes to the previous WebView page, or finishes the activity when there is none; the
	 * method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wb != null && wb.canGoBack()) {
				wb.goBack();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onBackPress(View view) {
		if (wb != null && wb.canGoBack()) {
			wb.goBack();
		} else {
			super.onBackPress(view);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called before the first load, when title is still null, so the title text starts empty.
	 */
	private void initTitle() {
		if (title != null) {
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
		int id = v.getId();
		switch (id) {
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
		// Ends the load-more gesture immediately as successful, fetching nothing.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
	/**
	 * Reloads url if set, otherwise first_url, hiding the panel first; without a connection only a
	 * toast appears.
	 */
	public void refresh() {
		if (NetUtils.isConnected(this)) {
					if(url!=null){
						ll_show_no_net.setVisibility(View.GONE);
						wb.loadUrl(url);
					}else{
						ll_show_no_net.setVisibility(View.GONE);
						wb.loadUrl(first_url);
					}

			} else {
			PromptManager.showToastNoNetWork(this);
		}
	}
}
