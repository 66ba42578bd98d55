/*
 * Shows a store page in a pull-to-refresh WebView, colours the title bar by the path of the
 * launching "url" extra, and loads that address when the network is up. Navigation handling goes
 * to a BaseWebViewClient that receives this activity as its Target. Through that interface the
 * client records the current address with setUrl and sets the title with setWebViewTitle. The
 * recorded address is what refresh reloads and what a login result passes to the page's afterLogin
 * script, while an address-picker result is passed to _init. A static list tracks live instances:
 * each is added in onCreate and removed on destroy or back press.
 */
package com.valdetra.hunanmobile.activity.shopping;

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
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.activity.mycenter.AddressSelectActivity;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;
import com.valdetra.hunanmobile.constans.Constants;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends BaseActivity implements android.view.View.OnClickListener, PullToRefreshLayout.OnRefreshListener,BaseWebViewClient.Target {

	public static AbTitleBar mAbTitleBar;
	private PullableWebView wb;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private Button btn_try;
	private String first_url;
	private String url;
	private LinearLayout ll_show_no_net;
	
	/**
	 * Live instances in creation order; the list is shared across the process, so entries stay
	 * until onDestroy or onBackPressed removes them.
	 */
	public static List<StoreActivity> currentList=new ArrayList<StoreActivity>();
	@Override
	public void rightClick() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentList.add(this);
		setLayoutView(R.layout.activity_first_categroy);
		Intent i=getIntent();
		if(i!=null){
			first_url=i.getStringExtra("url");
		}
		// The queue must exist before InitView, because setWebViewClient hands it to the
		// BaseWebViewClient.
		mQueue=Volley.newRequestQueue(this);
		// initTitle reads first_url, so it must come after the intent lookup above.
		initTitle();
		InitView();
	}
	
	@Override
	protected void onResume() {
		if(wb!=null){
			// Lets the page react each time the screen returns to the front; skipped if the view
			// was never set up.
			wb.loadUrl("javascript:onResume()");
		}
		super.onResume();
	}
	

	/**
	 * 设置title
	 */
	private void initTitle() {
		// Path fragments are checked in order and the first match picks the colour. A null
		// first_url leaves the bar colour untouched, and any unmatched address gets commonTitle.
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
		// The text starts empty; setWebViewTitle fills it later with the page title.
		setTitleText("");
		hideTitleRight();
		showTvBack();
		showTitle();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike SearchActivity, this branches on the request code and then requires result code
		// 1.
		switch (requestCode) {
		case Constants.REQUEST_CODE_ADDRESS:
			if (1 == resultCode) {
				// The id is read from a static field of the address picker and inserted unquoted
				// as the argument of _init.
				String id = AddressSelectActivity.selectedAddressId;
				wb.loadUrl("javascript:_init("+id+")");
			}
			break;
		case Constants.REQUEST_CODE_LOGIN_SUCCESS:
			if (1 == resultCode) {
				if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin()) {
					String key = "";
					key = SharePreferenceUtil.getInstance(this, "sp").getKey();
					String script = "javascript:afterLogin(\"" + escapeJsString(key) + "\",\"" + escapeJsString(url) + "\")";
					wb.loadUrl(script);
				}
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
		ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try = (Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		wb.setCanPullDown(0);
		btn_try.setOnClickListener(this);
		WebSettings wss = wb.getSettings();

		// LOAD_NO_CACHE is set here and again below, so pages are fetched from the network rather
		// than served from the HTTP cache.
		wss.setCacheMode(wss.LOAD_NO_CACHE);
		wss.setDomStorageEnabled(true);
		wss.setDefaultTextEncodingName("utf-8");
		wss.setSupportZoom(true);
		wss.setJavaScriptEnabled(true);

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

		setWebViewClient();
		// 检查网络连接
		if (NetUtils.isConnected(this)) {
			if (first_url != null) {
				wb.loadUrl(first_url);
			}
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(this);
		}

	}

	private void setWebViewClient() {
		// The client gets this activity twice, as context and as Target. It also gets the shared
		// request queue, the activity class to open next, the mall home address and the no-network
		// panel it can reveal.
		BaseWebViewClient client = new BaseWebViewClient(this, mQueue, this);
		client.setNextActivity(StoreActivity.class);
		client.setSelfUrl("http://mall.example:30080/app/index.html");
		client.setll_show_no_net(ll_show_no_net);
		wb.setWebViewClient(client);
	}

	@Override
	protected void onDestroy() {
		// Removing by object does nothing when this instance is no longer in the list, for example
		// after onBackPressed dropped it.
		currentList.remove(this);
		super.onDestroy();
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
		// Drops the most recently added entry before the default back handling finishes the
		// activity.
		currentList.remove(currentList.size() -1);
		super.onBackPressed();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

	}

	/**
	 * Reloads the address last reported through setUrl, or the flow-mall page when none has been
	 * reported; offline, it only shows a toast.
	 */
	public void refresh() {
		// 检查网络连接
		if (NetUtils.isConnected(this)) {
			if (url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(url);				
			} else {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://mall.example:28080/andlife/html/flow/flow-mall.html");
			}
		} else {
			PromptManager.showToastNoNetWork(this);
		}
	}

	@Override
	public void setUrl(String url) {
		this.url=url;
		
	}

	/**
	 * Target callback that replaces the empty title set in initTitle.
	 */
	@Override
	public void setWebViewTitle(String title) {
		setTitleText(title);
	}

	@Override
	public String getUrl() {
		return url;
	}

}
