/*
 * Adds no behaviour to SeekBar: each constructor just forwards to the matching SeekBar
 * constructor.
 */
package com.valdetra.hunanmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 滑块验证的进度条，拖动它移动拼图块
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
