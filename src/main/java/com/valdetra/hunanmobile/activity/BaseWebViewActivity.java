/*
 * A web-page screen built on BaseActivity. onCreate reads the "url" extra as first_url, creates a
 * Volley queue, styles the header from that URL, and then sets up the pull-to-refresh WebView. It
 * loads first_url if the network is up and shows the no-network panel if not. Subclasses must
 * supply setWebViewClient, which runs before the first load. The Target methods let that client
 * record the current page's url and title. refresh and the retry button reload url, or first_url
 * when no url has been recorded.
 */
package com.valdetra.hunanmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ab.view.titlebar.AbTitleBar;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.mycenter.AddressSelectActivity;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;
import com.valdetra.hunanmobile.constans.Constants;

public abstract class BaseWebViewActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener, BaseWebViewClient.Target {
	private StringRequest stringRequest;
	/**
	 * Current page as recorded through setUrl; null until a client sets it, and refresh then uses
	 * first_url.
	 */
	private String url;
	public PullableWebView wb;
	public static AbTitleBar mAbTitleBar;
	protected LinearLayout ll_show_no_net;
	private Button btn_try;
	public RequestQueue mQueue;
	/**
	 * Start page from the launching intent; null when the extra is missing, and nothing is loaded
	 * at startup in that case.
	 */
	private String first_url;

	@Override
	public void rightClick() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_first_categroy);
		Intent intent = getIntent();
		if (null != intent) {
			first_url = intent.getStringExtra("url");
		}
		mQueue = Volley.newRequestQueue(this);
		initTitle();
		InitView();
	}

	/**
	 * The first path fragment that matches, in the order tested, picks the header colour:
	 * ".../andlife/html/food/..." gives color_number_3. A URL that matches none gets commonTitle,
	 * and a null URL keeps the base colours. Every case then clears the title, hides the right
	 * area and shows the back text.
	 */
	protected void initTitle() {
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
				setTitleDrawable(R.color.color_number_2);
			} else if (first_url.contains("andlife/html/courier/")) {
				setTitleDrawable(R.color.color_number_5);
			} else {
				commonTitle();
			}
		}
		setTitleText("");
		hideTitleRight();
		showTvBack();
		showTitle();
	}

	/**
	 * 重写这个方法能获得返回参数
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled; any other result is ignored.
		if (resultCode == 1) {
			switch (requestCode) {
			case Constants.REQUEST_CODE_LOGIN_SUCCESS:
				// 回调
				// 获取登录token
				if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin()) {
					// Runs only when the preferences say the user is logged in, and passes the
					// stored key and the current url, both through CommonUtil.toJsString, to the
					// page's afterLogin function.
					String js = "javascript:afterLogin(\""
							+ CommonUtil.toJsString(SharePreferenceUtil.getInstance(this, "sp")
									.getKey()) + "\",\"" + CommonUtil.toJsString(url) + "\")";
					wb.loadUrl(js);
				}
				break;
			case Constants.REQUEST_CODE_ADDRESS:
				// Passes the id stored in AddressSelectActivity.selectedAddressId to the page's
				// _init function.
				String id = AddressSelectActivity.selectedAddressId;
				wb.loadUrl("javascript:_init(" + id + ")");
				break;
			}
		}
	};

	private void InitView() {
		ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try = (Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);
		PullToRefreshLayout refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh.setOnRefreshListener(this);
		wb.setCanPullDown(0);
		btn_try.setOnClickListener(this);
		WebSettings webSettings = wb.getSettings();
		// No cache, so every load goes to the network; this is also why loads are gated on
		// NetUtils.isConnected.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);

		webSettings.setJavaScriptEnabled(true);

		wb.setVerticalScrollBarEnabled(false);

		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wb.getSettings().setAllowFileAccess(true);
		wb.getSettings().setDomStorageEnabled(true);
		wb.getSettings().setDatabaseEnabled(true);
		// Titles go only to the default handler and progress is ignored; the header title is set
		// through setWebViewTitle.
		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView arg0, String title) {
				super.onReceivedTitle(arg0, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

		});
		// The subclass's client is set before the first loadUrl, so the first page's callbacks
		// reach it.
		setWebViewClient();
		// When offline, first_url is not loaded; the panel and toast appear, and the retry button
		// later calls refresh.
		if (NetUtils.isConnected(BaseWebViewActivity.this)) {
			if (first_url != null) {
				wb.loadUrl(first_url);
			}
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(BaseWebViewActivity.this);
		}

	}

	/**
	 * 不同的webView有不同的client 这里设置client
	 */
	public abstract void setWebViewClient();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_try:
			// The retry button on the no-network panel reloads through refresh.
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

	/**
	 * Pull-down refresh does nothing here.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	}

	/**
	 * Load-more ends at once with SUCCEED, so pulling up never loads more content.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 取消加载更多
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	/**
	 * Uses url first, then first_url. When offline only the toast shows, and the no-network panel
	 * keeps its current visibility.
	 */
	public void refresh() {
		if (NetUtils.isConnected(BaseWebViewActivity.this)) {
			if (url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(url);
			} else {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(first_url);
			}
		} else {
			PromptManager.showToastNoNetWork(BaseWebViewActivity.this);
		}
	}

	/**
	 * Target callback: a page title reported by the client becomes the header title text.
	 */
	@Override
	public void setWebViewTitle(String title) {
		setTitleText(title);
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Target callback that records the current page; refresh and the login result use it.
	 */
	@Override
	public void setUrl(String url) {
		this.url = url;
	}
}
