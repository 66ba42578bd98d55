/*
 * Home tab: a title bar showing a city, above a pull-to-refresh web view that loads
 * Constants.homeUrl. One instance is kept in a static field through getInstance and delete. The
 * view is inflated once and detached from its old parent on each onCreateView so it can be
 * reattached. The page and the city load only when connected and the stored home-first-load flag
 * is set, and that flag is then cleared. BaseWebViewClient gets this fragment as its Target and
 * keeps the current page url in the static url field, which afterLogin hands back to the page
 * after a login result of 1.
 */
package com.valdetra.hunanmobile.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.bean.CityBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.MyLocationManager;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

/**
 * 首页：标题栏显示城市和天气，下面是首页网页
 */
public class HomeFragement extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, BaseWebViewClient.Target {

	/**
	 * Double-checked locking. The field is volatile so another thread never sees a partly
	 * constructed instance.
	 */
	private static volatile HomeFragement mHomeFragement;
	/**
	 * Static, so it outlives the view and any instance. The web client sets it through setUrl, and
	 * delete clears it.
	 */
	private static String url;
	/**
	 * Overwritten from preferences in initView, so the initial true matters only before that runs.
	 */
	private static boolean first = true;// 第二次加载不加载网络

	private RequestQueue mQueue;
	private Activity mActivity;
	private View view;
	private PullableWebView wb;
	private LinearLayout ll_title, ll_show_no_net;
	private TextView tv_title, tv_header_left;
	private ImageView iv_header_right;
	private Button btn_try;
	private Handler handler = new Handler();

	public static HomeFragement getInstance() {
		if (mHomeFragement == null) {
			synchronized (HomeFragement.class) {
				if (mHomeFragement == null) {
					mHomeFragement = new HomeFragement();
				}
			}
		}
		return mHomeFragement;
	}

	/**
	 * Clearing both fields makes the next getInstance build a fresh fragment and drops the last
	 * page url.
	 */
	public static void delete() {
		mHomeFragement = null;
		url = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the inflated view across view recreations so the web view and its loaded page
		// survive tab switches.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, container, false);
		}
		// A View can have only one parent. Returning a view still attached elsewhere from
		// onCreateView makes the container throw IllegalStateException when it adds it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Casts the host to MainActivity and shares its request queue.
		mQueue = ((MainActivity) mActivity).getmQueue();
		initTitleBar();
		initView();
		return view;
	}

	@Override
	public void setUrl(String url) {
		HomeFragement.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * The page title is ignored; the bar keeps "首页".
	 */
	@Override
	public void setWebViewTitle(String title) {
	}

	private void initTitleBar() {
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_header_left = (TextView) view.findViewById(R.id.tv_header_left);
		iv_header_right = (ImageView) view.findViewById(R.id.iv_header_right);
		ll_title.setBackgroundResource(R.drawable.title_index_gradient);
		tv_title.setText("首页");
	}

	private void initView() {
		first = SharePreferenceUtil.getInstance(mActivity, "sp").getIsHomeFirstLoad();
		ll_show_no_net = (LinearLayout) view.findViewById(R.id.ll_show_no_net);
		btn_try = (Button) view.findViewById(R.id.btn_try);
		btn_try.setOnClickListener(this);
		wb = (PullableWebView) view.findViewById(R.id.wb1);
		((PullToRefreshLayout) view.findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		WebSettings settings = wb.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		wb.setVerticalScrollBarEnabled(false);
		BaseWebViewClient webViewClient = new BaseWebViewClient(mActivity, mQueue, this);
		webViewClient.setNextActivity(HomeListWebViewActivity.class);
		webViewClient.setSelfUrl(Constants.homeUrl);
		webViewClient.setFragment(this);
		webViewClient.setll_show_no_net(ll_show_no_net);
		wb.setWebViewClient(webViewClient);
		// When connected but the flag is already cleared, neither the page nor the city is loaded
		// here.
		if (NetUtils.isConnected(mActivity)) {
			if (first) {
				// The flag is cleared before loading, so a later onCreateView does not load again.
				SharePreferenceUtil.getInstance(mActivity, "sp").setIsHomeFirstLoad(false);
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl(Constants.homeUrl);
				getCity().draw(iv_header_right, tv_header_left, handler, mActivity);
			}
		} else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(mActivity);
		}
	}

	/**
	 * 定位到城市后刷新标题栏和首页
	 */
	public void notifyOfCity() {
		// Before onCreateView has run there is no web view, so this returns and nothing is drawn.
		if (wb == null) {
			return;
		}
		getCity().draw(wb, iv_header_right, tv_header_left, handler, mActivity);
	}

	// 优先用户保存的城市，没有时用定位到的城市
	private CityBean getCity() {
		CityBean city = SharePreferenceUtil.getInstance(mActivity, "sp").getCity();
		MyLocationManager location = MyLocationManager.getInstance();
		// A saved area code equal to the text "null" counts as no saved city. The located city
		// replaces it only when the location manager exists and reports done; otherwise the saved
		// bean is returned unchanged.
		if (city.getAreaCode().equals("null") && location != null && location.isDone()) {
			city = location.getLoactionCity();
		}
		return city;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs result code 1 and the stored login state. It passes the session key and the last
		// page url, both escaped by CommonUtil.toJsString and quoted, to the page's afterLogin.
		if (resultCode == 1 && SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
			String session = SharePreferenceUtil.getInstance(mActivity, "sp").getKey();
			wb.loadUrl("javascript:afterLogin(\"" + CommonUtil.toJsString(session) + "\",\"" + CommonUtil.toJsString(url) + "\")");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_try) {
			refresh();
		}
	}

	public void refresh() {
		if (NetUtils.isConnected(mActivity)) {
			// The no-network panel is hidden before loading; without a connection it stays as it
			// was and only the toast shows.
			ll_show_no_net.setVisibility(View.GONE);
			wb.loadUrl(Constants.homeUrl);
		} else {
			PromptManager.showToastNoNetWork(mActivity);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (NetUtils.isConnected(mActivity)) {
			wb.loadUrl(Constants.homeUrl);
			// Reports success as soon as the load starts, not when the page finishes.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		} else {
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			PromptManager.showToastNoNetWork(mActivity);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The home page has no paging, so load-more finishes immediately.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
}
