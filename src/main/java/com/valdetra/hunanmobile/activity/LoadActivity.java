/*
 * Shows the splash layout for two seconds, then either finishes or, when the stored first-start
 * flag is set, swaps the splash for a three-page guide pager whose last page has a start button
 * that finishes the activity. The flag is cleared as soon as the guide is built, and the pending
 * delayed callback is removed in onDestroy.
 */
package com.valdetra.hunanmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.adapter.GuideViewPagerAdapter;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：先显示闪屏，第一次启动时再显示引导页，结束后回到首页
 */
public class LoadActivity extends Activity {

	/**
	 * Page i uses GUIDE_TEXTS[i] and GUIDE_COLORS[i], and the loop runs over the text array, so
	 * both arrays must stay the same length.
	 */
	private static final String[] GUIDE_TEXTS = { "城市资讯 一手掌握", "周边生活 随时发现", "精选商城 轻松购物" };
	private static final int[] GUIDE_COLORS = { 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00 };
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (SharePreferenceUtil.getInstance(LoadActivity.this, "sp").getFirstStart()) {
					showGuide();
				} else {
					finish();
				}
			}
		}, 2000);
	}

	// 引导页面只加载一次
	private void showGuide() {
		// Cleared before the pages are built, so the guide does not show again even if the user
		// leaves partway through it.
		SharePreferenceUtil.getInstance(this, "sp").setFirstStart(false);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < GUIDE_TEXTS.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.guide_page, null);
			page.setBackgroundColor(GUIDE_COLORS[i]);
			((TextView) page.findViewById(R.id.tv_guide)).setText(GUIDE_TEXTS[i]);
			views.add(page);
		}
		// Only the last page makes its start button visible.
		View start = views.get(views.size() - 1).findViewById(R.id.btn_start);
		start.setVisibility(View.VISIBLE);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager vp = (ViewPager) findViewById(R.id.vp_guide);
		vp.setAdapter(new GuideViewPagerAdapter(views));
		vp.setVisibility(View.VISIBLE);
		// The splash and the pager share one layout, so hiding the splash leaves the pager on
		// screen.
		findViewById(R.id.ll_splash).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback, including the two-second runnable. Without
		// this, leaving during the splash would still run finish or inflate the guide on a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
