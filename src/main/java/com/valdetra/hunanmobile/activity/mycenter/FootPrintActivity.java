/*
 * Shows a two-tab login screen: two header buttons over a ViewPager that holds a service-password
 * fragment and an SMS-password fragment. A cursor bar half the screen wide slides under the active
 * header as pages scroll. currIndex is set when a page is selected and is the base the scroll
 * listener uses to place the cursor. A receiver for custom push messages is registered in onCreate
 * and unregistered in onDestroy. Push tags pass through mHandler to JPush, and on a timeout the
 * callback queues them again a minute later.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.adapter.MyFragmentPagerAdapter;
import com.valdetra.hunanmobile.fragment.mycenter.login.ServicePasswordFragement;
import com.valdetra.hunanmobile.fragment.mycenter.login.SmsPasswordFragement;
import com.valdetra.hunanmobile.jpush.ExampleUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class FootPrintActivity extends BaseActivity implements OnClickListener {
	private ServicePasswordFragement mServicePasswordFragement;
	private SmsPasswordFragement mSmsPasswordFragement;
	private Button view1, view2;
	private ArrayList<Button> tvList = new ArrayList<Button>();
	private TextView barText;
	private int currIndex;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * The receiver matches only this exact action string.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	protected static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_login);
		initTitle();
		initView();
		// for receive customer msg from jpush server
		registerMessageReceiver();
	}

	@Override
	public void rightClick() {
	}

	public void initTitle() {
		hideTitleRight();
		setTitleText(getString(R.string.login_title));
	}

	public void initView() {
		// Order matters: initTextView looks up barText and mPager, which initTextBar and
		// initViewPager then use.
		initTextView();
		initTextBar();
		initViewPager();
	}

	public void initTextView() {
		view1 = (Button) findViewById(R.id.btn1);
		view2 = (Button) findViewById(R.id.btn2);

		// Positions in tvList equal page indexes, which the scroll listener uses to colour the
		// headers.
		tvList.clear();
		tvList.add(0, view1);
		tvList.add(1, view2);

		barText = (TextView) findViewById(R.id.cursor);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		// With a limit of 3 and only two pages, both fragments stay alive while switching.
		mPager.setOffscreenPageLimit(3);
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
	}

	/**
	 * Binds a header button to a fixed page index; a click scrolls the pager there.
	 */
	public class txListener implements OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}


		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	}

	public void initTextBar() {
		// The cursor is half the screen wide, one slot per tab; a 1080 px display gives a 540 px
		// cursor, whose left margin the page listener then shifts.
		Display currDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		displayWidth = displayWidth / 2;
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) barText.getLayoutParams();
		para.width = displayWidth;
		barText.setLayoutParams(para);
	}

	public void initViewPager() {
		mServicePasswordFragement = ServicePasswordFragement.getInstance();
		mSmsPasswordFragement = SmsPasswordFragement.getInstance();

		fragmentList.clear();
		fragmentList.add(mServicePasswordFragement);
		fragmentList.add(mSmsPasswordFragement);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * arg0 is the left visible page and arg1 the fraction scrolled past it. With a 540 px
		 * cursor and currIndex 0, arg1 0.3 gives leftMargin 0*540 + 540*0.3 = 162. Coming back
		 * from page 1, arg0 0 and arg1 0.7 give 540 - 540*0.3 = 378. The header at arg0 turns
		 * black and the other turns grey.
		 */
		@Override
		@SuppressLint("ResourceAsColor")
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) barText.getLayoutParams();

			for (int i = 0; i < tvList.size(); i++) {
				if (i == arg0) {
					tvList.get(i).setTextColor(Color.BLACK);
				} else {
					tvList.get(i).setTextColor(0xffa9b7b7);

				}
			}

			if (currIndex == arg0) {
				para.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * arg1);
				Log.i("arg1", "curr" + arg0 + "a" + arg1);
			} else if (currIndex > arg0) {
				para.leftMargin = (int) (currIndex * barText.getWidth() - barText.getWidth() * (1 - arg1));

			}
			barText.setLayoutParams(para);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// currIndex changes only here, so both margin formulas measure from the last selected
			// page.
			currIndex = arg0;
		}

	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority ranks this receiver ahead of others only for ordered broadcasts of this
		// action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored; extras are added to the text only when not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	private void init() {
		// 初始化极光推送
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void setTag(String tag) {
		// 检查 tag 的有效性
		if (TextUtils.isEmpty(tag)) {
			return;
		}

		// ","隔开的多个 转换成 Set
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		// 调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	public void login(View view) {
		// A single fixed value with no commas, so setTag builds a one-element set.
		String tags = "13800000000";
		setTag(tags);

	}

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only MSG_SET_TAGS is handled, so any other what value, MSG_SET_ALIAS included, is
			// ignored. The alias passed is null and the tags come from msg.obj.
			switch (msg.what) {
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				break;
			}
		}
	};

	final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		// Code 0 logs success. Code 6002 resends the same tags through mHandler after 60 000 ms
		// when a network is connected, so repeated timeouts keep retrying a minute apart. Any
		// other code is only logged as an error.
		@Override
		public void gotResult(int code, String arg1, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}
	};
}
