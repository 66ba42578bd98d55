/*
 * Shows a pull-to-refresh WebView that opens the URL from the launching intent's "url" extra,
 * titles the screen from the "city" extra and later from each page's title, and, when online,
 * reports every finished page to a remote visit log. Links whose URL contains certain "#act="
 * fragments open native screens instead of navigating. The static url field is shared state:
 * shouldOverrideUrlLoading and onPageFinished write it, while onActivityResult, onRefresh and
 * refresh read it. A JavaScript bridge named "android" lets the page send back a colour, which is
 * applied on the UI thread.
 */
package com.valdetra.hunanmobile.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.activity.mycenter.LevelActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.TaskCenterActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

import java.util.HashMap;
import java.util.Map;

public class WeatherMActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener{
	public static AbTitleBar mAbTitleBar;
	/**
	 * Static, so its value outlives this instance; a newly opened instance sees the last URL of an
	 * earlier one until its own page callbacks overwrite it.
	 */
	static String url;
	PullableWebView wb;
	private WebViewClient webViewClient = null;
	private StringRequest stringRequest;
	LinearLayout ll_show_no_net;
	private Button btn_try;
	private String first_url;
	AndroidJSInterface asi;
	/**
	 * Filled from the "city" extra before InitView so initTitle can show it; onPageFinished later
	 * replaces it with each page's title.
	 */
	String title = null;
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_weather_webview);
		Intent intent =getIntent();
		if(intent!=null){
			first_url = intent.getStringExtra("url");
			title=intent.getStringExtra("city");
		}
		// Must follow the extras read, because initTitle uses title and the first load uses
		// first_url; mQueue is created right after, before any page callback can reach
		// recorderHistoryTo.
		InitView();
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void rightClick() {

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any screen that returns 1 triggers this;
		// afterLogin runs only if the user is now logged in and the stored url passes
		// CommonUtil.isAppPage.
		switch (resultCode) {
		case 1:
			if(SharePreferenceUtil.getInstance(this, "sp").getIsLogin() && CommonUtil.isAppPage(url)){
				String key=CommonUtil.toJsString(SharePreferenceUtil.getInstance(this, "sp").getKey());
				String url2=CommonUtil.toJsString(url);
				// Key and URL go through toJsString before being placed inside double quotes in
				// the JavaScript call.
				String loadurl= "javascript:afterLogin(\""+key+"\",\""+url2+"\")";
				wb.loadUrl("javascript:afterLogin(\""+key+"\",\""+url2+"\")");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; the activity finishes only when there is no page
		// to go back to.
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
	public void onBackPress(View v) {
		// The title bar back button follows the same rule as the hardware back key.
		if (wb != null && wb.canGoBack()) {
			wb.goBack();
		} else {
			super.onBackPress(v);
		}
	}
	
	

	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void InitView() {
		initTitle();
		ll_show_no_net=(LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try=(Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);
		PullToRefreshLayout refreshLayout =(PullToRefreshLayout)findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		wb.setCanPullDown(1);
		btn_try.setOnClickListener(this);
		WebSettings ws=wb.getSettings();
		ws.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式  
        ws.setDomStorageEnabled(true); // 开启 DOM storage API 功能  
        ws.setDefaultTextEncodingName("utf-8"); //设置字符编码  
		
		
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setJavaScriptEnabled(true);
		// 启用支持缩放
		wb.getSettings().setBuiltInZoomControls(true);
		// 隐藏垂直滚动条
		wb.setVerticalScrollBarEnabled(false);
		// javascript接口
		
		asi = new AndroidJSInterface(WeatherMActivity.this);
		// Only getColorNumber carries @JavascriptInterface, so on API 17 and later it is the only
		// bridge method page scripts can call as android.getColorNumber.
		wb.addJavascriptInterface(asi, "android");
		// Set after the LOAD_DEFAULT call above, so this wins and pages are loaded from the
		// network rather than the cache.
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存
		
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

		// The client is built once per instance and installed only on that first build.
		if (webViewClient == null) {
			webViewClient = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returns true for the three act fragments so the WebView stays on the current
					// page; any other URL gets WebViewClient's default answer.
					boolean bShouldOverride = true;
					// Stored before branching, so an intercepted login link becomes the url that
					// onActivityResult later passes to afterLogin.
					WeatherMActivity.url = url;
					if (url.contains("#act=login")) {
						Intent intent = new Intent(WeatherMActivity.this,LoginActivity.class);
						startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_SUCCESS);
					}
					else if(url.contains("#act=HiRuleDetail")){//等级规则
						Intent intent = new Intent(WeatherMActivity.this,LevelActivity.class);
						startActivity(intent);
					}
					else if(url.contains("#act=hiRule")){//任务中心
						Intent intent = new Intent(WeatherMActivity.this,TaskCenterActivity.class);
						// The task center always gets Constants.taskUrl, not the clicked link.
						intent.putExtra("url", Constants.taskUrl);
						startActivity(intent);
					}
					else {
						Log.i("qing", "shouldOverrideUrlLoading..."+url);
						 bShouldOverride = super.shouldOverrideUrlLoading(view, url);
					}
					return bShouldOverride;

				}

				@SuppressWarnings("deprecation")
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// On a load error the no-network panel is shown; its retry button calls
					// refresh, which hides it again.
					view.stopLoading();
					view.removeAllViews();
					ll_show_no_net.setVisibility(View.VISIBLE);
				}

				public void onPageStarted(WebView view, String url) {
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onPageFinished(WebView view, String url) {
					// Calls the page's toAndroid function after every load; pages on xw.qq.com get
					// a fixed title instead of their own.
					wb.loadUrl("javascript:toAndroid()");
					title = view.getTitle();
					if (WeatherMActivity.url != null
							&& WeatherMActivity.url.contains("http://xw.qq.com/")) {
						title = "本地热门";
					}
					if (title != null) {
						setTitleText(title);
					} 
					// Replaced with the URL that actually finished, which after redirects can
					// differ from the clicked link, before the visit is recorded.
					WeatherMActivity.url = url;
					recorderHistory(title,WeatherMActivity.url);
				}
			};
			wb.setWebViewClient(webViewClient);
		}

		if (NetUtils.isConnected(WeatherMActivity.this)) {
			if (first_url != null) {
				wb.loadUrl(first_url);
			}
		} else {
			// 显示断网界面
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(this);
		}

	}
	
	public void recorderHistory(String title, String url) {
		// Visits are sent only while online; nothing is queued for later.
		if(NetUtils.isConnected(this)){
			recorderHistoryTo(title, url);
		}
	}

	public void recorderHistoryTo(final String title, final String url) {
		
		String urls="http://app.portal.example:28080/andlife/base?action=addVisit";
		// POSTs the visit and logs the reply; a body that is not a JSON object or lacks "flag"
		// ends up in the catch block and is only logged.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, urls,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("TAG2", response);
						try {
							JsonParser parser = new JsonParser();
							JsonElement el = parser.parse(response);
							JsonObject jsonobj = el.getAsJsonObject();
							int flag = jsonobj.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							Log.e("TAG2", e.getMessage(), e);
						}
						Gson gs = new Gson();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG2", error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when building the form body; "key" is added only for a
				// logged-in user, but "sign" is computed from the stored key every time.
				Map<String, String> params = new HashMap<String, String>();
				params.put("version","2.0");
				if(SharePreferenceUtil.getInstance(WeatherMActivity.this, "sp").getIsLogin()){
					params.put("key", String.valueOf(SharePreferenceUtil.getInstance(WeatherMActivity.this, "sp").getKey()));
				}
				params.put("title", title);
				params.put("url", url);
				// Read once so "sign" and "timestamp" are built from the same millisecond value.
				long timestram=System.currentTimeMillis();
				params.put("sign",SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(WeatherMActivity.this, "sp").getKey()),"2.0", timestram));
				params.put("timestamp",String.valueOf(timestram));
				return params;
			}
		};
		// 30000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits up to 30 s.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		mQueue.add(mStringRequest);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitle() {
		// With no "city" extra the title starts empty until the first page finishes.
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
		switch (v.getId()) {
		case R.id.btn_try:
			// The retry button on the no-network panel.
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
	 * Holds the last colour the page sent; mContext is stored but this class never reads it.
	 */
	public class AndroidJSInterface {
		String color = null;
		private Context mContext;

		public AndroidJSInterface(Context context) {
			this.mContext = context;
		}
		@JavascriptInterface
		public void getColorNumber(String color) {
			this.color = color;
			if (this.color != null) {
				// Bridge calls arrive off the UI thread, so changeColor is posted to it; the
				// Runnable reads the field when it runs, so a later call can change the colour it
				// applies.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changeColor(AndroidJSInterface.this.color);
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

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if(NetUtils.isConnected(this)){
			// Reloads the last known URL, or the intent's URL if none was seen yet; success is
			// reported as soon as the load is started, not when it ends.
			if(url!=null){
				wb.loadUrl(url);
			}else {
				wb.loadUrl(first_url);
			}
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}else {
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			PromptManager.showToastNoNetWork(this);
		}
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Nothing is loaded here; the pull-up gesture is simply closed as successful.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);	
	}
	
	public void refresh() {
		if(NetUtils.isConnected(this)){
			// Unlike onRefresh, the fallback here is a fixed mall page, not first_url, and the
			// no-network panel is hidden before loading.
			if (url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(url);
			} else {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://app.portal.example:28080/andlife/html/flow/flow-mall.html");
			}
		}else {
			PromptManager.showToastNoNetWork(this);
		}
		
	}

	
}
