/*
 * Keeps the Activity it is built with and declares no methods of its own.
 */
package com.valdetra.hunanmobile.webview.javascript;

import android.app.Activity;

/**
 * 任务中心页面以 "android" 名注册的 JS 对象
 */
public class OnWebViewImageListener {
	private Activity mActivity;

	public OnWebViewImageListener(Activity activity) {
		this.mActivity = activity;
	}
}
