/*
 * A support-library Fragment that shows a fixed web page in a pull-to-refresh WebView under a
 * custom title bar, and exposes an "android" JavaScript bridge that lets the page recolour that
 * bar. getInstance hands out one shared instance kept in a static field, and delete clears it
 * together with the static url. onCreateView reuses a single inflated view, binds the title bar
 * through initTitleBar, then configures the WebView in initView, whose BaseWebViewClient receives
 * this fragment as its Target and reaches url through setUrl and getUrl. initView loads the page
 * only when the network is up and the shared-preference first-load flag is still set, and it
 * clears that flag as it loads; refresh, the retry button and pull-to-refresh load the page again.
 */
package com.valdetra.hunanmobile.fragment.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import com.ab.view.titlebar.AbTitleBar;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.DensityUtil;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class LifeFragement extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, BaseWebViewClient.Target{
	/**
	 * Static, so it is shared by every instance and survives a new instance; written through the
	 * Target setter, read by onActivityResult and the reload paths, and reset by delete.
	 */
	private static String url = null;

	/**
	 * The initial true is overwritten in initView from shared preferences before it is read, so
	 * the stored flag is what decides whether the page loads.
	 */
	private static boolean first = true;// 第二次加载不加载网络
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private static String title = null;
	/**
	 * title_bar
	 */
	private LinearLayout ll_title_content;
	private LinearLayout ll_content;
	private LinearLayout ll_title;
	private ImageView iv_back;
	private LinearLayout ll_title_left;
	private TextView tv_text;
	private TextView tv_back;
	private TextView tv_back2;
	private TextView tv_right_home;
	private ImageView iv_title;
	private ImageView iv_right;
	private TextView tv_right;
	private LinearLayout ll_title_right;
	private AbTitleBar mAbTitleBar;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private LinearLayout ll_show_no_net;
	private Button btn_try;
	private ViewGroup.LayoutParams layoutParams;
	private Thread thread;
	AndroidJSInterface asi;
	private WebViewClient webViewClient = null;
	/**
	 * volatile so the double-checked locking in getInstance never sees a half-built instance from
	 * another thread.
	 */
	private static volatile LifeFragement mLifeFragement;
	private PullableWebView wb;
	/**
	 * Inflated once and kept, so returning to this fragment keeps the same WebView and its loaded
	 * page.
	 */
	private View view;

	/**
	 * Clears the shared instance and url so the next getInstance builds a new fragment; this
	 * object itself is not detached or torn down.
	 */
	public void delete() {
		mLifeFragement = null;
		url = null;
	}

	/**
	 * The first null check skips the lock on the common path; the second, inside the lock, stops
	 * two threads that both saw null from each creating an instance.
	 */
	public static LifeFragement getInstance() {
		if (mLifeFragement == null) {
			synchronized (LifeFragement.class) {
				if (mLifeFragement == null) {
					mLifeFragement = new LifeFragement();
				}
			}
		}
		return mLifeFragement;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs the fragment to be attached: getActivity would be null otherwise and the next line
		// would throw; onCreateView later replaces mInflater with the inflater it is given.
		this.mActivity = getActivity();
		this.mInflater = mActivity.getLayoutInflater();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUrl(String url) {
		LifeFragement.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.fragment_life, container, false);
		}
		// A reused view may still sit in the container of an earlier onCreateView; it must be
		// removed, or adding it to the new container throws IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		mInflater = inflater;
		// The cast requires the host to be MainActivity and throws ClassCastException for any
		// other activity; the shared queue is handed to the web client in setWebViewClient.
		mQueue = ((MainActivity)mActivity).getmQueue();
		initTitleBar();
		initView(view);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled and the request code is ignored; when the user is logged
		// in, the page's afterLogin receives the session key and the current url, each passed
		// through CommonUtil.toJsString and wrapped in double quotes. When the user is not logged
		// in, nothing happens.
		switch (resultCode) {
			case 1:
				if (SharePreferenceUtil.getInstance(mActivity, "sp")
						.getIsLogin()) {
					String session = SharePreferenceUtil
							.getInstance(mActivity, "sp").getKey();
					String loginbackfun = "javascript:afterLogin(" + '"'
							+ CommonUtil.toJsString(session) + '"' + "," + '"' + CommonUtil.toJsString(url) + '"' + ")";
					wb.loadUrl(loginbackfun);

				}
				break;
		}
	}

	private void initView(View mContentView) {
		// Reads the persisted first-load flag, so after one successful load, later view creations
		// leave the WebView content as it is.
		first = SharePreferenceUtil.getInstance(getActivity(), "sp").getIsAroundFirstLoad();
		ll_show_no_net = (LinearLayout) mContentView
				.findViewById(R.id.ll_show_no_net);
		btn_try = (Button) mContentView.findViewById(R.id.btn_try);
		wb = (PullableWebView) view.findViewById(R.id.wb1);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		btn_try.setOnClickListener(this);
		WebSettings settings = wb.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		wb.setVerticalScrollBarEnabled(false);
		asi = new AndroidJSInterface(mActivity);
		// Page scripts see the bridge as window.android, and only methods marked
		// @JavascriptInterface can be called from them.
		wb.addJavascriptInterface(asi, "android");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wb
				.getLayoutParams();
		// A 0 dip bottom margin is applied while the other three margins are kept.
		int marginBottom = DensityUtil.dip2px(mActivity, 0);
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin,
				marginBottom);
		wb.setLayoutParams(lp);
		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

		});
		setWebViewClient();
		if (NetUtils.isConnected(getActivity())) {
			// Both branches do the same thing (hide the offline panel, clear the flag, load the
			// page), so while online the url value does not change the outcome.
			if (url != null && first) {
				SharePreferenceUtil.getInstance(getActivity(), "sp").setIsAroundFirstLoad(false);
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://app.example:29080/portal/static/portal/around.html");

			} else if (first) {
				ll_show_no_net.setVisibility(View.GONE);
				SharePreferenceUtil.getInstance(getActivity(), "sp").setIsAroundFirstLoad(false);
				wb.loadUrl("http://app.example:29080/portal/static/portal/around.html");
			}

		} else {
			// While offline, the panel with the retry button is shown, and that button calls
			// refresh through onClick.
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(getActivity());
		}
	}
	private void setWebViewClient() {
		// This local variable shadows the field of the same name, so the field keeps its null
		// value.
		BaseWebViewClient webViewClient = new BaseWebViewClient(mActivity,mQueue,this);
		webViewClient.setNextActivity(HomeListWebViewActivity.class);
		webViewClient.setSelfUrl("http://app.example:29080/portal/static/portal/around.html");
		webViewClient.setFragment(this);
		webViewClient.setll_show_no_net(ll_show_no_net);
		wb.setWebViewClient(webViewClient);
	}
	@Override
	public void setWebViewTitle(String title) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * These title bar helpers use views bound in initTitleBar and throw NullPointerException if
	 * they are called before onCreateView.
	 */
	public void setTvRihtHome(String text) {
		tv_right_home.setText(text);
	}

	public void showRightHome() {
		tv_right_home.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.GONE);
		ll_title_right.setVisibility(View.VISIBLE);
	}

	public void showTvBack2() {
		ll_title_left.setVisibility(View.VISIBLE);
		tv_back.setVisibility(View.GONE);
		tv_back2.setVisibility(View.VISIBLE);
		// Disabling the left area makes it ignore clicks while tv_back2 is shown.
		ll_title_left.setEnabled(false);
		iv_back.setVisibility(View.GONE);
	}

	public LinearLayout getllLeft() {
		return ll_title_left;
	}

	public void showLeft() {
		ll_title_left.setEnabled(true);
		ll_title_left.setVisibility(View.VISIBLE);
		tv_back.setVisibility(View.GONE);
		tv_back2.setVisibility(View.GONE);
		iv_back.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示标题栏左侧按钮
	 */
	public void showTvBack() {
		ll_title_left.setEnabled(true);
		tv_back.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.GONE);
		tv_back2.setVisibility(View.GONE);
		tv_back.setEnabled(false);
		ll_title_left.requestFocus();
		ll_title_left.setVisibility(View.VISIBLE);
		ll_title_left.setEnabled(true);
	}

	public void setRightDrawable(int resId) {
		tv_right.setVisibility(View.GONE);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_right.setBackgroundResource(resId);
		iv_right.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题栏背景
	 */
	public void setTitleDrawable(int resId) {
		// The bar is hidden, given its new background, then shown again, so it is always visible
		// after this call.
		ll_title.setVisibility(View.GONE);
		ll_title.setBackgroundResource(resId);
		ll_title.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题栏左侧图标
	 */
	public void setLeftDrawable(int resId) {
		iv_back.setVisibility(View.GONE);
		iv_back.setBackgroundResource(resId);
		iv_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题栏图标
	 */
	public void setDrawable(int resId) {
		tv_text.setVisibility(View.GONE);
		iv_title.setBackgroundResource(resId);
		iv_title.setVisibility(View.VISIBLE);
	}

	public void setBackGroundColor(int color) {
		ll_title.setBackgroundColor(color);
	}

	public void setTextColor(int color) {
		tv_text.setTextColor(color);
		tv_right.setTextColor(color);
	}

	/**
	 * Registers this fragment as the right area's click listener; onClick's switch has a case only
	 * for btn_try.
	 */
	public void setRightText(String text) {
		tv_right_home.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
		tv_right.setText(text);
		ll_title_right.setEnabled(true);
		ll_title_right.requestFocus();
		setClickListener();
		tv_right.setVisibility(View.VISIBLE);
		ll_title_right.setVisibility(View.VISIBLE);
	}

	public ImageView getIv_right() {
		return iv_right;
	}

	public void setClickListener() {
		ll_title_right.setOnClickListener(this);
	}

	public void hideTitleLeft() {
		ll_title_left.setVisibility(View.INVISIBLE);
	}

	public void hideTitleRight() {
		ll_title_right.setVisibility(View.INVISIBLE);
	}

	public void showTitle() {
		ll_title.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		ll_title.setVisibility(View.GONE);
	}

	/**
	 * 设置标题栏标题
	 */
	public void setTitleText(String title) {
		iv_title.setVisibility(View.GONE);
		tv_text.setVisibility(View.VISIBLE);
		// The title text is always forced to black, overriding any earlier setTextColor.
		tv_text.setTextColor(getResources().getColor(R.color.black));
		tv_text.setText(title);
	}

	/**
	 * 设置标题栏
	 */
	private void initTitleBar() {
		ll_title_content = (LinearLayout) view.findViewById(R.id.ll_title_content);
		ll_title_left = (LinearLayout) view.findViewById(R.id.ll_title_left);
		ll_title_right = (LinearLayout) view.findViewById(R.id.ll_title_right);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		tv_text = (TextView) view.findViewById(R.id.tv_title);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		iv_title = (ImageView) view.findViewById(R.id.iv_title);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_back2 = (TextView) view.findViewById(R.id.tv_back2);
		tv_right_home = (TextView) view.findViewById(R.id.tv_right_home);
		// The starting bar has a gradient background and a fixed title; INVISIBLE keeps the space
		// of the hidden side areas so the title stays centred.
		setTitleDrawable(R.drawable.title_index_gradient);
		// 隐藏左右2边按钮
		hideTitleRight();
		hideTitleLeft();
		setTitleText(getString(R.string.title_faxian));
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

	/**
	 *  判断网络连接
	 */
	public void refresh() {
		// Online, both url branches hide the offline panel and reload the same page; offline, only
		// a toast is shown and the panel stays as it was.
		if (NetUtils.isConnected(mActivity)) {
			if (LifeFragement.url != null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://app.example:29080/portal/static/portal/around.html");

			} else {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://app.example:29080/portal/static/portal/around.html");

			}

		} else {
			PromptManager.showToastNoNetWork(mActivity);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// SUCCEED is reported straight after loadUrl is called, and loadUrl returns before the
		// page has loaded, so the spinner stops before the page finishes or fails.
		if (NetUtils.isConnected(mActivity)) {
			if (LifeFragement.url != null) {
				wb.loadUrl("http://app.example:29080/portal/static/portal/around.html");

			} else {
				wb.loadUrl("http://app.example:29080/portal/static/portal/around.html");

			}
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		} else {
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			PromptManager.showToastNoNetWork(mActivity);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more has nothing to fetch and closes right away with SUCCEED.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	/**
	 * Bridge object the page calls to choose the title bar colour; it keeps the last value
	 * received in color.
	 */
	public class AndroidJSInterface {
		private Context mContext;
		String color = null;

		public AndroidJSInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void getColorNumber(final String str) {
			color = str;
			if (color != null) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (color.equals("1")) {
							setTitleDrawable(R.color.black);
						} else if (color.equals("2")) {
							setTitleDrawable(R.color.red_50);
						} else {
							setTitleDrawable(R.color.red_50);
						}

					}
				});
			}

		}

	}

	/**
	 * 位置监听函数
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}

		@Override
		public void onProviderEnabled(String arg0) {

		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		// 位置更改时
		@Override
		public void onLocationChanged(Location arg0) {
			// Stores the new position in shared preferences and, when the stored values are not
			// both "0", syncs longitude and latitude into the portal's cookies.
			float accuracy = arg0.getAccuracy();
			double altitude = arg0.getAltitude();
			double jingdu = arg0.getLongitude();
			double weidu = arg0.getLatitude();

			String info = "jingdu:" + jingdu + "," + "weidu:" + weidu
					+ ",haiba:" + altitude + ",jingquedu:" + accuracy;
			// The narrowing cast to float keeps about seven significant digits, so a longitude of
			// 112.938814 may be stored as 112.93881.
			SharePreferenceUtil.getInstance(mActivity, "sp").setX((float) jingdu);
			SharePreferenceUtil.getInstance(mActivity, "sp").setY((float) weidu);
			// The values are read back from preferences, so the cookie gets the stored float
			// values rather than the doubles from the fix.
			String lng = String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getX());
			String lat = String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getY());
			if (!lng.equals("0") && !lat.equals("0"))
				CookieManagerUtils.synCookies2(mActivity, "http://app.example:29080/portal/static/portal/", lng, lat);

		}

	}

}
