/*
 * Shows the About screen: it sets the about layout, then sets up the inherited title bar with a
 * back button, the about title, no right-hand action and a divider line.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.os.Bundle;

import com.ab.view.titlebar.AbTitleBar;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;

public class AboutActivity extends BaseActivity{

	 public static  AbTitleBar mAbTitleBar = null;

	/**
	 * Left empty, so a right title-bar click does nothing on this screen.
	 */
	@Override
	public void  rightClick(){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_my_center_about);
		InitView();
	}
	private void InitView() {
		initTitle();
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		showTvBack();
		setTitleText(getString(R.string.about_title));
		hideTitleRight();
		setCutOffLine();
	}
}
