/*
 * Shows one life-service web page, passed in as the "url" extra, in a pull-to-refresh WebView, and
 * opens any other page the WebView navigates to in a new instance of this same activity. The page
 * title becomes the title bar text, each finished page is posted to a visit-history endpoint, and
 * a JavaScript bridge named "android" gives app pages a timestamped signature. Login links start
 * LoginActivity; when it returns result code 1 and the user is logged in, the page's afterLogin
 * function is called with the user key and the stored url. Field url holds the last page the
 * WebView client saw, and both refresh paths reload it, falling back to first_url.
 */
package com.valdetra.hunanmobile.activity.life;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.constans.Constants;

import java.util.HashMap;
import java.util.Map;

public class LifeListWebViewActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	PullableWebView wb;
	
	// 设置一个网址
	 String first_url;
	/**
	 * Null until the WebView client or a login link sets it; refresh and onRefresh fall back to
	 * first_url while it is null.
	 */
	String url;
	public static AbTitleBar mAbTitleBar;
	private Button btn_try;
	LinearLayout ll_show_no_net;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Built once in InitView and kept so the null check there never builds a second client.
	 */
	private WebViewClient webViewClient = null;
	String title = null;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayoutView(R.layout.activity_around_webview);
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, first_url stays null and InitView loads nothing.
			first_url = intent.getStringExtra("url");		}
		// Must follow reading first_url, because initTitle picks the title colour from it.
		initTitle();
		InitView();
		// The page load started in InitView finishes asynchronously, and its onPageFinished uses
		// this queue through recorderHistoryTo.
		mQueue = Volley.newRequestQueue(LifeListWebViewActivity.this);
	}

	
	/**
	 * Registers MyLocationListener with the best enabled provider that allows cost, with zero
	 * minimum time and distance, so every fix is delivered; a SecurityException from missing
	 * location permission is swallowed and nothing is registered.
	 */
	public void getGps(){
		LocationManager lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		lm.getAllProviders();
		Criteria cri=new Criteria();
		cri.setCostAllowed(true);//制定一个查询条件，设置是否收费
		String provider=lm.getBestProvider(cri, true);//获得最好的定位提供者
		try{
			ml=new MyLocationListener();
			lm.requestLocationUpdates(provider, 0, 0,  ml);//--监听地理位置
		}
		catch(SecurityException e){}
	
	}

	private MyLocationListener ml;
	/**
	 * A separate field from the local manager used in getGps.
	 */
	LocationManager lm=null;

	@Override
	public void rightClick() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode; result 1 is treated as a finished login.
		switch (resultCode) {
		case 1:
			if (SharePreferenceUtil.getInstance(this, "sp").getIsLogin() && CommonUtil.isAppPage(url)) {
				// Key and url pass through CommonUtil.toJsString before going inside double-quoted
				// JS literals, so key K and url U give javascript:afterLogin("K","U").
				String str = "javascript:afterLogin(\""
						+ CommonUtil.toJsString(SharePreferenceUtil.getInstance(this, "sp").getKey())
						+ "\",\"" + CommonUtil.toJsString(url) + "\")";
				wb.loadUrl(str);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and finishes the activity only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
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
		// Title bar back button, with the same history rule as the back key.
		if (wb != null && wb.canGoBack()) {
			wb.goBack();
		} else {
			super.onBackPress(v);
		}
	}

	AndroidJSInterface asi;

	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void InitView() {
		ll_show_no_net = (LinearLayout) findViewById(R.id.ll_show_no_net);
		btn_try = (Button) findViewById(R.id.btn_try);
		wb = (PullableWebView) findViewById(R.id.wb1);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		wb.setCanPullDown(0);

		btn_try.setOnClickListener(this);

		WebSettings ws = wb.getSettings();
		// LOAD_NO_CACHE makes every load come from the network.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 开启dom缓存
		ws.setDomStorageEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setSupportZoom(true);// 设置可以支持缩放
		ws.setJavaScriptEnabled(true);// 启用js

		wb.setVerticalScrollBarEnabled(false);

		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wb.getSettings().setAllowFileAccess(false);
		wb.getSettings().setDomStorageEnabled(true);
		wb.getSettings().setDatabaseEnabled(true);
		// App-private "database" directory, used as the geolocation database path.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		// 启用地理定位
		wb.getSettings().setGeolocationEnabled(true);
		// 设置定位的数据库路径
		wb.getSettings().setGeolocationDatabasePath(dir);
		asi = new AndroidJSInterface(LifeListWebViewActivity.this);
		// Page script reaches this object as window.android; on newer platforms only its
		// @JavascriptInterface methods are callable.
		wb.addJavascriptInterface(asi, "android");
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
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url_) {
					// Returning true stops the WebView loading the url itself; only the first_url
					// branch hands the decision back to super.
					boolean ret = true;
					// tel: links go to the system handler via ACTION_VIEW instead of loading.
					if (url_.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url_));
						startActivity(intent);
					} else if (url_.contains("#act=login")) {
						// Kept so onActivityResult can pass this page to afterLogin after the
						// login screen returns.
						url = url_;
						Intent intent = new Intent(LifeListWebViewActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_SUCCESS);
					} else {
						// A page at A linking to B opens a new activity with extra B; inside it B
						// equals first_url, so it loads in place there.
						if (!url_.equals(first_url)) {
							Intent intent = new Intent(LifeListWebViewActivity.this,
									LifeListWebViewActivity.class);
							intent.putExtra("url", url_);
							startActivity(intent);
						} else {
							title = view.getTitle();
							url = url_;
							// Pages under xw.qq.com get a fixed title in place of the page title.
							if (url != null && url.contains("http://xw.qq.com/")) {
								title = "本地热门";
							}
							if (title != null){
								setTitleText(title);
							}
							Log.i("qing", "shouldOverrideUrlLoading..." + url);
							ret = super.shouldOverrideUrlLoading(view, url);
						}
					}
					return ret;
				}

				@Override
				@Deprecated
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					// Any load error stops the page and shows the no-network panel; the retry
					// button hides it again.
					view.stopLoading();
					view.removeAllViews();
					ll_show_no_net.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url_) {
					CookieManager.getInstance().getCookie(url_);

					// Calls the page's toAndroid function after every finished load.
					wb.loadUrl("javascript:toAndroid()");
					title = view.getTitle();
					url = url_;
					if (url != null && url.contains("http://xw.qq.com/")) {
						title = "本地热门";
					}
					if (title != null){
						setTitleText(title);
					}
					 setSpecialTitle(first_url);
					 
					// History is recorded only when both the page title and url are non-null.
					if (view.getTitle() != null && url != null) {
						recorderHistory(title, url);
					}
				}
			};
			wb.setWebViewClient(webViewClient);
		}

		// The first load happens only when connected and first_url is set; otherwise the
		// no-network panel and toast appear.
		if (NetUtils.isConnected(LifeListWebViewActivity.this)) {
			if (first_url != null){
				wb.loadUrl(first_url);
			}
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(LifeListWebViewActivity.this);
		}
	}

	public class AndroidJSInterface {

		private Context mContext;
		String color = null;

		public AndroidJSInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public String getDigist(String uid) {
			// Before any navigation url is null, so first_url decides whether the page counts as
			// an app page; other pages get null.
			if (!CommonUtil.isAppPage(url != null ? url : first_url)) {
				return null;
			}
			long timestamp = System.currentTimeMillis();
			String version = "2.0";

			// Timestamp 1234 gives "1234@" followed by the digest of the user key, "2.0" and 1234,
			// the same inputs recorderHistoryTo signs.
			return timestamp + "@" + SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil
					.getInstance(LifeListWebViewActivity.this, "sp").getKey()),version, timestamp);
		}		

		@JavascriptInterface
		public void getColorNumber(String val) {
			// Stores the value the page passes in; getColor returns it later.
			color = val;
			if (color != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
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

	public void recorderHistory(final String title, final String url) {
		// Skips recording entirely when offline; nothing is queued for later.
		if (NetUtils.isConnected(LifeListWebViewActivity.this)) {
			recorderHistoryTo(title,url);
		}
	}
	
	public void recorderHistoryTo(final String title, final String url) {
		// Sent as a POST form built by getParams.
		String addUrl = "http://app.lifeservice.example:28080/andlife/base?action=addVisit";
		// 创建StringRequest请求
		StringRequest request = new StringRequest(Request.Method.POST, addUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 显示请求结果
						Log.d("TAG2", response + "日志");
						try {
							JsonParser parser = new JsonParser();
							JsonObject object = parser.parse(response)
									.getAsJsonObject();
							// The flag value is not kept; a non-JSON body, a non-object body or a
							// missing flag is logged through the catch below.
							object.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							Log.e("TAG2", e.getMessage(), e);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG2", error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				if (SharePreferenceUtil.getInstance(LifeListWebViewActivity.this,
						"sp").getIsLogin()) {
					map.put("key", String.valueOf(SharePreferenceUtil.getInstance(
						LifeListWebViewActivity.this, "sp").getKey()));
				}
				map.put("title", title);
				map.put("url", url);
				// The timestamp is sent alongside the sign it was computed with.
				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil
						.getInstance(LifeListWebViewActivity.this, "sp")
						.getKey()), "2.0", timestamp);
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		// 30 s timeout, one retry, backoff multiplier 1.0 so the retry also waits 30 s.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
				1.0F));
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		if (lm != null) {
			lm = null;
		}
		super.onDestroy();
	}
	
	/**
	 * title is still null on create, so the text starts empty until a page loads; the colour comes
	 * from the first path substring that matches first_url.
	 */
	private void initTitle() {
		if (title != null){
			setTitleText(title);
		} else{
			setTitleText("");
		}
		if (first_url != null) {
			// Bus and subway share colour 1, appointment and travel share colour 2; any other url
			// gets commonTitle, and a null first_url gets neither.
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
		hideTitleRight();
		showTvBack();
		showTitle();
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Retry button on the no-network panel.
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
		// Reports SUCCEED as soon as the reload starts, not when the page finishes.
		if (NetUtils.isConnected(LifeListWebViewActivity.this)) {
			if (url != null) {
				wb.loadUrl(url);
			} else {
				wb.loadUrl(first_url);
			}
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		} else {
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			PromptManager.showToastNoNetWork(LifeListWebViewActivity.this);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// No paging here, so a pull-up finishes at once as a success.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	public void refresh()
	{
		// The no-network panel is hidden only when connected; offline, it stays and a toast is
		// shown.
		if (NetUtils.isConnected(LifeListWebViewActivity.this)) {
			if (url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(url);
			} else {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(first_url);
			}
			
		} else {
			PromptManager.showToastNoNetWork(LifeListWebViewActivity.this);
		}
	}
	
	/**
	 * Only onLocationChanged acts; the provider callbacks do nothing.
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			//显示位置坐标
			float accuracy = location.getAccuracy();
			double altitude = location.getAltitude();// 海拔
			double latitude = location.getLatitude();// 纬度
			double longitude = location.getLongitude();// 经度

			// Builds a text of longitude, latitude, altitude and accuracy for the toast below.
			final String str = "jingdu:"+longitude+",weidu:"
			+latitude+",haiba:"+altitude
			+",jingquedu:"+ accuracy;

			
			// Longitude is stored as X and latitude as Y, each narrowed from double to float.
			SharePreferenceUtil.getInstance(LifeListWebViewActivity.this, "sp")
			.setX((float) longitude);
			SharePreferenceUtil.getInstance(LifeListWebViewActivity.this, "sp")
			.setY((float)latitude);
			String n = String.valueOf(SharePreferenceUtil.getInstance(LifeListWebViewActivity.this, "sp")
					.getX());
			String m = String.valueOf(SharePreferenceUtil.getInstance(LifeListWebViewActivity.this, "sp")
					.getY());
			// Coordinate cookies are synced only when neither stored value reads back as the
			// string "0".
			if (!n.equals("0") && !m.equals("0")) {
				CookieManagerUtils.synCookies2(LifeListWebViewActivity.this,
						"http://app.lifeservice.example:29080/portal/static/portal/",
						n, m);

			}
			// Shows the coordinate text on every location update.
			ExToast.makeText(LifeListWebViewActivity.this,
					str, Toast.LENGTH_LONG).show();
		}

	}

}
