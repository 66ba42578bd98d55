/*
 * Hosts the app's four bottom-tab fragments in one container and switches between them by hiding
 * all four and showing one in a single transaction. The current tab is kept in the static
 * nowFragment, which the back-key and resume code branch on. onCreate resets first-load flags,
 * syncs cookies, starts location updates and, when online, starts a background version check. That
 * check posts a NEED_UPDATE message to the main-thread handler, which shows a full-screen update
 * dialog. Back presses first walk the current tab's WebView history; two presses within 2000 ms
 * then tear down the singletons and finish.
 */
package com.valdetra.hunanmobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.dialog.UpdateDialog;
import com.valdetra.hunanmobile.fragment.home.HomeFragement;
import com.valdetra.hunanmobile.fragment.life.LifeFragement;
import com.valdetra.hunanmobile.fragment.mycenter.MyCenterFragement;
import com.valdetra.hunanmobile.fragment.shopping.ShoppingFragement;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.update.DownAPKService;
import com.valdetra.hunanmobile.update.UpdateInfo;
import com.valdetra.hunanmobile.update.UpdateInfoService;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.MyLocationManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.constans.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout ll_bottom;// 底部导航，为了实现隐藏和显示
	TelephonyManager tm;
	/**
	 * Set as the first step of onCreate and cleared in ClickToExit's exit branch, so getInstance
	 * returns null before the first onCreate and after that exit.
	 */
	private static MainActivity instance;
	private RequestQueue mQueue;
	private MyLocationManager myLocationManager;// 用来获取定位

	/**
	 * Filled by initBottom in tab order home, life, shopping, my_center. Every tab switch first
	 * resets all four to the unselected colour and then highlights one, so the list must be filled
	 * before any click, goAround or goShopping.
	 */
	ArrayList<TextView> btnList = new ArrayList<TextView>();

	TextView home, life, shopping, my_center;// 底部四个按钮；花果、生边、精选、上溯
	private ImageView iv_home, iv_around, iv_shopping, iv_my;// 底部四个按钮对应的有颜色和暗色的图片
	private RelativeLayout rl_home, rl_around, rl_shopping, rl_my;// 底部四个按钮对应的图片的边框
	/**
	 * Static, so it outlives this activity object. onBackPress, onKeyDown and onResume choose
	 * their behaviour by its runtime type, and every tab switch sets it after committing.
	 */
	static Fragment nowFragment;
	/**
	 * Starts at 0. The first back press after launch is far more than 2000 ms past it, so that
	 * press only shows the exit toast.
	 */
	private long mExitTime;// 双击退出时间戳
	private PopupWindow popupWindow;
	static Thread thread = null;
	/**
	 * Assigned on the check thread and read later on the main thread in handleMessage and
	 * doConfirm. The NEED_UPDATE message is only sent after the assignment.
	 */
	UpdateInfo uinfo;
	/**
	 * Filled from getVersion in onCreate before the check thread starts, because the thread
	 * compares it with the server's version.
	 */
	String version;
	private SharedPreferences sp;

	private PullableWebView web;

	// 获取mainactivity

	public static MainActivity getInstance() {
		return instance;
	}

	/** 获取当前程序的版本号 */
	public String getVersion() {
		String version = "";
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			// Reads versionName of this app's own package. A NameNotFoundException is caught and a
			// fixed error text is returned instead, so callers never see the exception.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "version get erro";
		}
		return version;
	}

	// 得到手机相关信息
	public void getPhoneInfo() {

		tm.getCallState();
		tm.getCellLocation();
		tm.getDeviceId();
		tm.getDeviceSoftwareVersion();
		tm.getLine1Number();
		tm.getNetworkCountryIso();
		tm.getNetworkOperator();
		tm.getNetworkOperatorName();
		tm.getNetworkType();
		tm.getPhoneType();
		tm.getSimCountryIso();
		tm.getSimOperator();
		tm.getSimOperatorName();
		tm.getSimSerialNumber();
		tm.getSimState();
		// When a subscriber ID is present, it is saved to the "sp" preferences through setEmsi.
		if (tm.getSubscriberId() != null) {
			SharePreferenceUtil.getInstance(MainActivity.this, "sp").setEmsi(
					tm.getSubscriberId());
		}
		tm.getVoiceMailAlphaTag();
		tm.getVoiceMailNumber();
		tm.hasIccCard();
		tm.isNetworkRoaming();

	}

	public RequestQueue getmQueue() {
		return mQueue;
	}

	public void setmQueue(RequestQueue mQueue) {
		this.mQueue = mQueue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything else so that getInstance returns this activity for all later work.
		instance = MainActivity.this;

		// LoadActivity is started on top right away, and this activity keeps building its layout
		// and state underneath it.
		Intent in = new Intent(MainActivity.this,LoadActivity.class);
		startActivity(in);

		setLayoutView(R.layout.activity_main);
		// tm must be assigned before getPhoneInfo, which dereferences it.
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Volley对象初始化
		mQueue = Volley.newRequestQueue(MainActivity.this);
		// 得到手机相关信息
		getPhoneInfo();

		// The three first-load flags are reset to true on every launch; ClickToExit sets them to
		// true again on exit.
		SharePreferenceUtil.getInstance(MainActivity.this, "sp")
				.setIsShoppingFirstLoad(true);
		SharePreferenceUtil.getInstance(MainActivity.this, "sp")
				.setIsHomeFirstLoad(true);
		SharePreferenceUtil.getInstance(MainActivity.this, "sp")
				.setIsAroundFirstLoad(true);

		// Only a logged-in user gets the stored key and mobile number written as cookies.
		if (SharePreferenceUtil.getInstance(MainActivity.this, "sp")
				.getIsLogin()) {

			CookieManagerUtils
					.synCookies(
							MainActivity.this,
							"http://app.portal.example:30080/app/",
							SharePreferenceUtil.getInstance(MainActivity.this,
									"sp").getKey(),
							SharePreferenceUtil.getInstance(MainActivity.this,
									"sp").getMobile());
		}

		// Binds the bottom-bar views and selects icon 1. This must come before InitFragment shows
		// home, and before any click handler touches these fields.
		InitView();

		// Runs after mQueue is created, because getLocation passes the queue to
		// MyLocationManager.initialize.
		getLocation();// 获取定位
		// 对程序的版本号进行初始化，已获取最新的版本信息
		version = getVersion();

		// 开启checkversionag 的线程
		if (NetUtils.isConnected(MainActivity.this)) {
			// A new thread is never alive before start, so this check passes and the version check
			// begins. When offline, no thread is started and no update prompt can appear.
			thread = new Thread(new CheckVersionTask());
			if (!thread.isAlive()) {
				thread.start();
			}

		}
		CookieManagerUtils.synCookies3(MainActivity.this, "http://app.portal.example:29080/hihunan/static/hihunan/",
				"android");
		CookieManagerUtils.synCookies3(MainActivity.this, "http://app.portal.example:28080/andlife/",
				"android");
		CommonUtil.synCookies(MainActivity.this);

		this.getSharedPreferences("sp", MODE_PRIVATE);

		getIntent();
		
		// Home is shown by default, matching the initBottomImageView(1) call made in InitView.
		InitFragment();

	}

	// 得到定位信息
	private void getLocation() {

		// 初始化定位
		MyLocationManager.initialize(MainActivity.this, mQueue);
		// 定位
		myLocationManager = MyLocationManager.getInstance();

		// begin starts locating; the manager is released by delete() in ClickToExit's exit branch.
		myLocationManager.begin();

	}

	// 定义handler,对apk版本信息进行查询

	Handler handlers = new Handler() {

		// The handler is created on the main thread during construction, so the dialog is built
		// there. Only NEED_UPDATE is acted on; any other what value, including UPDATE_ERROR, falls
		// through with no effect.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Constants.NEED_UPDATE:
				// msg.obj holds the forbidden-version list built by CheckVersionTask; it is final
				// so doCancel can read it.
				final List<String> lists = (List<String>) msg.obj;
				final UpdateDialog updateDialog = new UpdateDialog(
						MainActivity.this, R.style.updateDialog, getApplication()
								.getString(R.string.update_title),// 设置主标题
						uinfo.getDesciption(),// 设置副标题 从后台获取版本更新描述
						getApplication().getString(R.string.update_true),// 设置确认键
						getApplication().getString(R.string.update_no));// 设置取消键
				// Not cancelable, so back or an outside touch cannot dismiss it and the user must
				// pick confirm or cancel.
				updateDialog.setCancelable(false);	
				updateDialog.show();
				Display d = getWindowManager().getDefaultDisplay();
				Window dialogWindow = updateDialog.getWindow();
				// Anchored top-left and sized to the full display width and height, so the dialog
				// window covers the screen.
				dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.height = d.getHeight();
				lp.width = d.getWidth();
				dialogWindow.setAttributes(lp);
				updateDialog
						.setClicklistener(new UpdateDialog.ClickListenerInterface() {
							@Override
							public void doConfirm() {
								// 开启更新服务

								Intent service = new Intent(MainActivity.this,
										DownAPKService.class);
								// The download address from the fetched update info is passed to
								// DownAPKService under the extra key apk_url.
								service.putExtra("apk_url", uinfo.getUrl());
								startService(service);
								ExToast.makeText(MainActivity.this,
										"正在后台进行下载，稍后会自动安装", Toast.LENGTH_LONG)
										.show();
								updateDialog.dismiss();
							}

							@Override
							public void doCancel() {
								/**
								 * 当前版本在禁用版本列表中就退出
								 */

								if (lists.contains(version)) {
									finish();
								}
								updateDialog.dismiss();
							}
						});
			}
		}
	};

	/**
	 * Does blocking network I/O, so it runs on its own thread. It fetches update info from the
	 * address in the serverurl string resource, parses it, and reports through handlers.
	 */
	private class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			try {
				// 构建远程调用的url
				String path = getString(R.string.serverurl);
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);// 设置连接超时
				InputStream is = conn.getInputStream();
				// 传入输入流，从输入流中获取数据
				try {
					uinfo = UpdateInfoService.getUpdateInfo(is);
				} finally {
					is.close();
					conn.disconnect();
				}

				// 判断如果不相等，提示用户更新版本
				if (!version.equals(uinfo.getVersion())) {
					List<String> forbidVersions = new ArrayList<String>();
					// Forbidden versions arrive as one '#'-separated string; for example,
					// "1.0#1.1" becomes [1.0, 1.1].
					String[] str = uinfo.getForbidVersion().split("#");
					for (int i = 0; i < str.length; i++) {
						Log.d("data", str[i]);
						forbidVersions.add(str[i]);
					}
					// 把消息发送到主线程，提示用户下载新版本
					Message msg = new Message();
					msg.what = Constants.NEED_UPDATE;
					msg.obj = forbidVersions;
					// Sent through handlers so that the dialog is created on the main thread
					// rather than on this worker.
					handlers.sendMessage(msg);

				}

			} catch (Exception e) {
				// 出现异常发送一个错误信息
				e.printStackTrace();
				// Any failure here, whether network, parsing or a null field, is reported as
				// UPDATE_ERROR.
				Message msg = new Message();
				msg.what = Constants.UPDATE_ERROR;
				handlers.sendMessage(msg);
			}
		}

	}

	/**
	 * 上溯数据 Intial Fragment.
	 * 
	 * @return void
	 */

	public void InitFragment() {

		// Each singleton fragment is added to content_frame only when it is not already added, so
		// a repeated call adds no duplicates. All four are then hidden and home is shown in the
		// same transaction.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		nowFragment = HomeFragement.getInstance();

		if (!HomeFragement.getInstance().isAdded()) {

			transaction.add(R.id.content_frame, HomeFragement.getInstance(),
					"home");
		}
		if (!LifeFragement.getInstance().isAdded()) {
			transaction.add(R.id.content_frame, LifeFragement.getInstance(),
					"around");
		}
		if (!ShoppingFragement.getInstance().isAdded()) {
			transaction.add(R.id.content_frame, ShoppingFragement.getInstance(),
					"shop");
		}
		if (!MyCenterFragement.getInstance().isAdded()) {
			transaction.add(R.id.content_frame, MyCenterFragement.getInstance(),
					"my");
		}
		// Hiding all four before showing one leaves only the chosen fragment visible once the
		// transaction commits.
		hideFragment(transaction);
		transaction.show(HomeFragement.getInstance());// 首页默认展示

		transaction.commit();

	}

	/**
	 * Only queues hide operations on the given transaction; the caller must show one fragment and
	 * commit.
	 */
	final void hideFragment(FragmentTransaction transaction) {
		transaction.hide(HomeFragement.getInstance());
		transaction.hide(LifeFragement.getInstance());
		transaction.hide(ShoppingFragement.getInstance());
		transaction.hide(MyCenterFragement.getInstance());
	}

	/**
	 * 初始化界面 This method is to inflate the layout and initial items in the view.
	 */

	private void InitView() {

		initTitle();
		initBottom();
		// 1 selects home; 2, 3 and 4 select the other tabs in btnList order.
		initBottomImageView(1);// 初始化这里默认首页
	}

	/**
	 * 隐藏底部导航栏 This method is to hide bottom tab nav.
	 * 
	 * @return void
	 */
	public void hideBottom() {
		ll_bottom.setVisibility(View.GONE);
	}

	/**
	 * This method is show bottom tab.
	 * 
	 * @return void
	 */
	public void ShowBottom() {
		ll_bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * This method is hide bottom tab.
	 * 
	 * @return void
	 */
	public void HideBottom() {
		ll_bottom.setVisibility(View.GONE);
	}

	/**
	 * 底部栏按钮初始化 The method is to set background of group tab content and
	 * set onclick listener.
	 * 
	 * @return void
	 */
	private void initBottom() {
		home = (TextView) findViewById(R.id.tab_1);
		life = (TextView) findViewById(R.id.tab_2);
		ll_bottom = (RelativeLayout) findViewById(R.id.fl_bottom);
		// ll_bottom is looked up on the line just before, because ShowBottom dereferences it.
		ShowBottom();
		shopping = (TextView) findViewById(R.id.tab_4);
		my_center = (TextView) findViewById(R.id.tab_5);

		rl_home = (RelativeLayout) findViewById(R.id.rl_bottom_home);
		rl_around = (RelativeLayout) findViewById(R.id.rl_bottom_around);
		rl_shopping = (RelativeLayout) findViewById(R.id.rl_bottom_shopping);
		rl_my = (RelativeLayout) findViewById(R.id.rl_bottom_my);
		iv_home = (ImageView) findViewById(R.id.iv_bottom_tuijian);
		iv_around = (ImageView) findViewById(R.id.iv_bottom_shenbian);
		iv_shopping = (ImageView) findViewById(R.id.iv_bottom_jingxuan);
		iv_my = (ImageView) findViewById(R.id.iv_bottom_my);

		// Clicks are taken on the icon frames, not the TextViews, and onClick switches on these
		// frame ids.
		rl_home.setOnClickListener(this);
		rl_around.setOnClickListener(this);
		rl_shopping.setOnClickListener(this);
		rl_my.setOnClickListener(this);
		// This order matches tab numbers 1 to 4 used by initBottomImageView.
		btnList.add(home);
		btnList.add(life);
		btnList.add(shopping);
		btnList.add(my_center);

		ShowBottom();

	}

	private void initTitle() {
		hideTitle();
	}

	/**
	 * 实现点击事件 实现点击事件接口
	 * 
	 * @p {@link View.OnClickListener}.
	 * 
	 * @param v
	 * 
	 * @return void
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_bottom_home:// 花果,group
			// Each case delays the switch by 500 ms on the main-thread handler. Rapid clicks queue
			// several switches, which run in order, so the last click wins.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					for (Iterator iterator = btnList.iterator(); iterator
							.hasNext();) {
						TextView tv = (TextView) iterator.next();
						tv.setTextColor(getResources().getColor(
								R.color.btn_color_notselected));
					}
					initBottomImageView(1);
					ShowBottom();
					home.setTextColor(getResources().getColor(
							R.color.bottom_color));
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					hideFragment(transaction);
					transaction.show(HomeFragement.getInstance());
					transaction.commit();
					MainActivity.nowFragment = HomeFragement.getInstance();
				}
			}, 500);
			break;
		case R.id.rl_bottom_around:// 生边
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					for (Iterator iterator = btnList.iterator(); iterator
							.hasNext();) {
						TextView tv = (TextView) iterator.next();
						tv.setTextColor(getResources().getColor(
								R.color.btn_color_notselected));
					}
					initBottomImageView(2);
					ShowBottom();
					life.setTextColor(getResources().getColor(
							R.color.bottom_color));
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					hideFragment(transaction);
					transaction.show(LifeFragement.getInstance());
					transaction.commit();
					MainActivity.nowFragment = LifeFragement.getInstance();
				}
			}, 500);
			break;
		case R.id.rl_bottom_shopping:// 居惠
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					for (Iterator iterator = btnList.iterator(); iterator
							.hasNext();) {
						TextView tv = (TextView) iterator.next();
						tv.setTextColor(getResources().getColor(
								R.color.btn_color_notselected));
					}
					initBottomImageView(3);
					ShowBottom();
					shopping.setTextColor(getResources().getColor(
							R.color.bottom_color));
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					hideFragment(transaction);
					transaction.show(ShoppingFragement.getInstance());
					transaction.commit();
					MainActivity.nowFragment = ShoppingFragement.getInstance();
				}
			}, 500);
			break;
		case R.id.rl_bottom_my:// 上溯点击
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					for (Iterator iterator = btnList.iterator(); iterator
							.hasNext();) {
						TextView tv = (TextView) iterator.next();
						tv.setTextColor(getResources().getColor(
								R.color.btn_color_notselected));
					}
					// Unlike the other three cases, this one calls hideTitle rather than
					// ShowBottom, so the bottom bar keeps whatever visibility it had.
					hideTitle();
					initBottomImageView(4);
					my_center.setTextColor(getResources().getColor(
							R.color.bottom_color));
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					hideFragment(transaction);
					transaction.show(MyCenterFragement.getInstance());
					transaction.commit();
					MainActivity.nowFragment = MyCenterFragement.getInstance();
				}
			},500);
			break;

		default:
			break;
		}
	}

	/**
	 * 双击退出 点击一次退出程序.
	 * 
	 * @return void
	 */

	public void ClickToExit() {
		// Example: with mExitTime at 0, a press at t=10000 shows the toast and stores 10000. A
		// press at 11500 differs by 1500 ms and exits, while a press at 12500 would show the toast
		// again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			ExToast.makeText(MainActivity.this, "再按一次退出程序",
					Toast.LENGTH_LONG).show();
			mExitTime = System.currentTimeMillis();
		} else {
			// Clears the static instance, releases location and three fragment singletons, and
			// resets their first-load flags before finishing.
			MainActivity.instance = null;
			myLocationManager.delete();
			SharePreferenceUtil.getInstance(MainActivity.this, "sp")
					.setIsShoppingFirstLoad(true);
			ShoppingFragement.delete();
			SharePreferenceUtil.getInstance(MainActivity.this, "sp")
					.setIsHomeFirstLoad(true);
			HomeFragement.delete();
			SharePreferenceUtil.getInstance(MainActivity.this, "sp")
					.setIsAroundFirstLoad(true);
			LifeFragement.getInstance().delete();
			MainActivity.this.finish();

		}
	}

	/** 标题栏点击返回按钮 */

	@Override
	public void onBackPress(View v) {

		// For the home, life and shopping tabs, back first goes through the history of the WebView
		// with id wb1 in the fragment's view. Only when that history is empty does the press count
		// toward exit; any other fragment goes straight to ClickToExit.
		if (nowFragment instanceof HomeFragement) {

			web = (PullableWebView) nowFragment.getView().findViewById(
					R.id.wb1);
			if (web.canGoBack()) {

				web.goBack();
			} else {

				ClickToExit();
			}

		} else if (nowFragment instanceof LifeFragement) {
			web = (PullableWebView) nowFragment.getView().findViewById(
					R.id.wb1);
			if (web.canGoBack()) {

				web.goBack();
			} else {

				ClickToExit();
			}
		} else if (nowFragment instanceof ShoppingFragement) {
			web = (PullableWebView) nowFragment.getView().findViewById(
					R.id.wb1);
			if (web.canGoBack()) {

				web.goBack();
			} else {

				ClickToExit();
			}
		} else {
			ClickToExit();
		}

	}

	/**
	 * 重写KEYDOWN
	 * 
	 * @return void
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same branching as onBackPress. The method returns false for every key, without
			// calling super.onKeyDown.
			if (nowFragment instanceof HomeFragement) {
				web = (PullableWebView) nowFragment.getView().findViewById(
						R.id.wb1);
				if (web.canGoBack()) {

					web.goBack();
				} else {

					ClickToExit();
				}

			} else if (nowFragment instanceof LifeFragement) {
				web = (PullableWebView) nowFragment.getView().findViewById(
						R.id.wb1);
				if (web.canGoBack()) {

					web.goBack();
				} else {

					ClickToExit();
				}
			} else if (nowFragment instanceof ShoppingFragement) {
				web = (PullableWebView) nowFragment.getView().findViewById(
						R.id.wb1);
				if (web.canGoBack()) {

					web.goBack();
				} else {

					ClickToExit();
				}
			} else {
				ClickToExit();
			}

		}
		return false;
	}

	/**
	 * 设置底部导航栏的图标 SetNowPage will indicate which tag has selected.
	 * 
	 * @param nowPage
	 * 
	 * @return void
	 */

	public void initBottomImageView(int nowPage) {

		// One icon gets its _blue drawable and the other three get their plain ones; any value
		// outside 1 to 4 leaves all icons unchanged.
		switch (nowPage) {

		case 1: // 花果
			iv_home.setBackgroundResource(R.drawable.bottom_tuijian_blue);
			iv_around.setBackgroundResource(R.drawable.bottom_shenbian);
			iv_shopping.setBackgroundResource(R.drawable.bottom_jingxuan);
			iv_my.setBackgroundResource(R.drawable.bottom_my);
			break;
		case 2: // 生边
			iv_home.setBackgroundResource(R.drawable.bottom_tuijian);
			iv_around.setBackgroundResource(R.drawable.bottom_shenbian_blue);
			iv_shopping.setBackgroundResource(R.drawable.bottom_jingxuan);
			iv_my.setBackgroundResource(R.drawable.bottom_my);
			break;
		case 3: // 居惠
			iv_home.setBackgroundResource(R.drawable.bottom_tuijian);
			iv_around.setBackgroundResource(R.drawable.bottom_shenbian);
			iv_shopping.setBackgroundResource(R.drawable.bottom_jingxuan_blue);
			iv_my.setBackgroundResource(R.drawable.bottom_my);
			break;
		case 4: // 上溯
			iv_home.setBackgroundResource(R.drawable.bottom_tuijian);
			iv_around.setBackgroundResource(R.drawable.bottom_shenbian);
			iv_shopping.setBackgroundResource(R.drawable.bottom_jingxuan);
			iv_my.setBackgroundResource(R.drawable.bottom_my_blue);
			break;
		default:
			break;
		}

	}

	@Override
	public void rightClick() {
	}

	// 实现OnResume,隐藏标题

	@Override
	protected void onResume() {

		// On return to the my-center tab, the title is hidden before super.onResume runs.
		if (nowFragment instanceof MyCenterFragement) {
			hideTitle();
		}
		
		super.onResume();
	}

	/**
	 * 跳转到生边 跳转到生边.
	 * 
	 * @return void
	 */
	public void goAround() {

		// Same steps as the around tab click, but run at once. commitAllowingStateLoss does not
		// throw after state is saved, though the change may be lost if the activity is later
		// restored.
		for (Iterator iterator = btnList.iterator(); iterator.hasNext();) {
			TextView tv = (TextView) iterator.next();
			tv.setTextColor(getResources().getColor(
					R.color.btn_color_notselected));
		}
		initBottomImageView(2);
		ShowBottom();
		life.setTextColor(getResources().getColor(R.color.bottom_color));
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		this.hideFragment(transaction);
		transaction.show(LifeFragement.getInstance());
		transaction.commitAllowingStateLoss();
		nowFragment = LifeFragement.getInstance();

	}

	/**
	 * 跳转到居惠 跳转到居惠.
	 * 
	 * @return void
	 */
	public void goShopping() {

		// Same as the shopping tab click, but immediate and committed with
		// commitAllowingStateLoss, like goAround.
		for (Iterator iterator = btnList.iterator(); iterator.hasNext();) {
			TextView tv = (TextView) iterator.next();
			tv.setTextColor(getResources().getColor(
					R.color.btn_color_notselected));
		}

		initBottomImageView(3);
		ShowBottom();
		shopping.setTextColor(getResources().getColor(R.color.bottom_color));
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		this.hideFragment(transaction);
		transaction.show(ShoppingFragement.getInstance());
		transaction.commitAllowingStateLoss();
		nowFragment = ShoppingFragement.getInstance();

	}

	/**
	 * A main-thread Handler, created during construction, that onClick uses to delay tab switches.
	 * As a field initialiser, it is set before onCreate runs.
	 */
	Handler handler = new Handler();

}
