/*
 * A base activity that puts every screen inside one shared header-bar layout. onCreate sets the
 * base layout, looks up the header views and the content container, and opens the "sp"
 * preferences. A subclass then inflates its own screen into the container with setLayoutView. Most
 * public methods switch the visibility, text, colours or drawables of the header's left, title and
 * right areas. They depend on findView having run, so they may only be called after
 * super.onCreate. Clicks on the right area go through onClick to rightClick, which subclasses
 * override. A static helper applies one font to a whole view tree.
 */
package com.valdetra.hunanmobile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;

import java.lang.reflect.Method;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Recreated on each setLayoutView call so that an added screen fills the whole content
	 * container.
	 */
	private ViewGroup.LayoutParams layoutParams;
	/**
	 * Opened in onCreate as the private preferences file "sp"; it is null before then.
	 */
	public SharedPreferences sp;
	public Thread thread;
	protected TextView tv_text;// 头部标题
	private ImageView iv_title, iv_back;// 头部标题图片
	private LinearLayout ll_title, ll_title_left, header, ll_title_content;// 头部layout
	public TextView tv_back;// 返回 按钮图片
	private TextView tv_back2;
	private LinearLayout ll_title_right;

	/**
	 * Container in the base layout that receives each subclass's own layout through setLayoutView.
	 */
	private LinearLayout ll_content;
	private TextView tv_right;
	private ImageView iv_right;

	private TextView tv_right_home;

	private TextView header_line, header_cut_off;// 头部下边框线

	/**
	 * 为多个TextView控件统一设置字体<br />
	 * 一般用于统一Activity、Fragment、AlertDialog使用同一字体
	 */
	public final static void setAppFont(ViewGroup mContainer, Typeface mFont,
			boolean mUseDefaultFont) {
		// A null container or font makes the call do nothing.
		if (mContainer == null || mFont == null)
			return;

		// The child count is read once before the loop, so views added during the walk are not
		// visited.
		int mCount = mContainer.getChildCount();

		for (int i = 0; i < mCount; i++) {
			View mChild = mContainer.getChildAt(i);

			// TextView is tested first, so Buttons and other TextView subclasses get the font
			// directly. Only views that are neither TextViews nor groups reach the reflective
			// branch.
			if (mChild instanceof TextView) {
				// 统一字体
				((TextView) mChild).setTypeface(mFont);
				((TextView) mChild).getPaint().setFakeBoldText(false);
			} else if (mChild instanceof ViewGroup) {
				// 递归调用，继续查找
				setAppFont((ViewGroup) mChild, mFont, mUseDefaultFont);
			} else if (mUseDefaultFont) {
				// 最内层的元素：使用反射机制，强制设置为默认字体
				try {
					// For other leaf views, any public setTypeface(Typeface) method is found by
					// reflection; views without one throw and are skipped. mUseDefaultFont only
					// switches this branch on and is passed down the recursion unchanged.
					Method method = mChild.getClass().getMethod("setTypeface",
							Typeface.class);
					method.invoke(mChild, mFont);
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base layout must be set before findView, or every header lookup returns null.
		setContentView(R.layout.activity_base);
		sp = getSharedPreferences("sp", MODE_PRIVATE);
		findView();
		setClickListener();
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Only the right area gets this activity as its click listener; the left area is not wired
	 * here.
	 */
	public void setClickListener() {
		ll_title_right.setOnClickListener(this);
	}

	public void findView() {
		ll_title_content = (LinearLayout) findViewById(R.id.ll_title_content);
		ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
		ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		header = (LinearLayout) findViewById(R.id.header);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_text = (TextView) findViewById(R.id.tv_title);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);

		iv_title = (ImageView) findViewById(R.id.iv_title);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back2 = (TextView) findViewById(R.id.tv_back2);
		tv_right_home = (TextView) findViewById(R.id.tv_right_home);
		header_cut_off = (TextView) findViewById(R.id.header_cut_off);
		header_line = (TextView) findViewById(R.id.header_line);
	}

	/**
	 * 设置标题栏背景
	 * 
	 * @param res
	 */
	public void setHeaderBackground(int res) {
		// 设置标题栏背景
		header.setBackgroundResource(res);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		header.setLayoutParams(params);
		// 设置文字颜色，返回按钮颜色
		setWhiteTvBack();
		// Switching the header background also turns the title text and back icon white and hides
		// both bottom lines.
		tv_text.setTextColor(getResources().getColor(R.color.AllWhite));
		// 设置底部下边框线消失
		hideCutOffLine();
	}

	/**
	 * home 右边的文字
	 * 
	 * @param string
	 */
	public void setTvRihtHome(String string) {
		tv_right_home.setText(string);
	}
	
	/**
	 * 显示 home 右边的文字
	 */
	public void showRightHome() {
		// Shows the home text with the right icon and hides the plain right text, so the right
		// area shows the home variant.
		tv_right_home.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.VISIBLE);		
		tv_right.setVisibility(View.GONE);
		ll_title_right.setVisibility(View.VISIBLE);
	}

	/**
	 * The left area is shown but disabled, and shows only the second back text with no icon.
	 */
	public void showTvBack2() {
		ll_title_left.setVisibility(View.VISIBLE);
		tv_back.setVisibility(View.GONE);
		tv_back2.setVisibility(View.VISIBLE);
		ll_title_left.setEnabled(false);
		iv_back.setVisibility(View.GONE);
	}
	public LinearLayout getllLeft(){
		return ll_title_left;
	}
	/**
	 * Turns the left area back on and shows the icon form of the back button, hiding both text
	 * forms.
	 */
	public void showLeft(){
		ll_title_left.setEnabled(true);
		ll_title_left.setVisibility(View.VISIBLE);
		tv_back.setVisibility(View.GONE);
		tv_back2.setVisibility(View.GONE);
		iv_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 标题栏的返回按钮 可以点到
	 */
	public void showTvBack() {
		// The back text itself is disabled while its container ll_title_left is enabled and
		// focused, so the container is the enabled element.
		ll_title_left.setEnabled(true);
		tv_back.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.GONE);
		tv_back2.setVisibility(View.GONE);
		tv_back.setEnabled(false);
		ll_title_left.requestFocus();
		ll_title_left.setVisibility(View.VISIBLE);
		ll_title_left.setEnabled(true);
	}

	/**
	 * 标题栏左侧返回按钮设置为绿色
	 */
	protected void setGreenTvBack() {
		setTvBackImg(R.drawable.back_green);
	}

	/**
	 * 标题栏左侧返回按钮设置为黑色
	 */
	protected void setBlackTvBack() {
		setTvBackImg(R.drawable.back_black);
	}

	/**
	 * 标题栏左侧返回按钮设置为白色
	 */
	protected void setWhiteTvBack() {
		setTvBackImg(R.drawable.back);
	}

	protected void setTvBackImg(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
		// icon is drawn at zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_back.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 设置右边按钮图片
	 * 
	 * @param drawable
	 */
	public void setRightDrawable(int drawable) {
		// Hides the right text and shows the icon as the right button; the image goes in as the
		// view's background.
		tv_right.setVisibility(View.GONE);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_right.setBackgroundResource(drawable);
		iv_right.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题背景
	 * 
	 * @param drawable
	 */
	public void setTitleDrawable(int drawable) {
		// Ends with the title area visible and the new background applied.
		ll_title.setVisibility(View.GONE);
		ll_title.setBackgroundResource(drawable);
		ll_title.setVisibility(View.VISIBLE);

	}

	/**
	 * 设置左边按钮图片
	 * 
	 * @param drawable
	 */
	public void setLeftDrawable(int drawable) {
		iv_back.setVisibility(View.GONE);
		iv_back.setBackgroundResource(drawable);
		iv_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题title的图片
	 * 
	 * @param drawable
	 */
	public void setDrawable(int drawable) {
		// setDrawable and setTitleText swap the title between image and text; each one hides the
		// other view.
		tv_text.setVisibility(View.GONE);
		iv_title.setImageResource(drawable);
		iv_title.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置title的背景
	 * 
	 * @param color
	 */
	public void setBackGroundColor(int color) {
		ll_title.setBackgroundColor(color);
	}

	/**
	 * 设置title文字颜色，右边文字颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		tv_text.setTextColor(color);
		tv_right.setTextColor(color);
	}

	/**
	 * 设置右边的text
	 * 
	 * @param string
	 */
	public void setRightText(String string) {
		// Hides the home text and icon so that only the plain text shows, and registers the
		// right-area listener again before showing it.
		tv_right_home.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
		tv_right.setText(string);
		ll_title_right.setEnabled(true);
		ll_title_right.requestFocus();
		setClickListener();
		tv_right.setVisibility(View.VISIBLE);
		ll_title_right.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏标题栏左侧的返回按钮
	 */
	public void hideTitleLeft() {
		// INVISIBLE rather than GONE, so the area still takes up its place in the header.
		ll_title_left.setVisibility(View.INVISIBLE);
	}

	/**
	 * 隐藏标题栏右边按钮
	 */
	public void hideTitleRight() {
		ll_title_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 控制这个title显示
	 */
	public void showTitle() {
		ll_title.setVisibility(View.VISIBLE);
	}

	/**
	 * 让这个title HEADER 消失
	 */
	public void hideTitle() {
		ll_title.setVisibility(View.GONE);
	}

	/**
	 * 设置title上面的字
	 * 
	 * @param title
	 */
	public void setTitleText(String title) {
		iv_title.setVisibility(View.GONE);
		tv_text.setVisibility(View.VISIBLE);
		tv_text.setText(title);
	}

	// 点击事件 右边按钮的点击事件
	@Override
	public void onClick(View v) {
		// Only the right area is handled here. A subclass that overrides onClick without calling
		// super stops right-area clicks from reaching rightClick.
		switch (v.getId()) {

		case R.id.ll_title_right:
			rightClick();
			break;
		}
	}

	// 重写这个方法可以自定义事件
	public void rightClick() {
	}

	public void setLayoutView(int layout) {
		// A view inflated with no parent loses its root layout params, so MATCH_PARENT params are
		// supplied when it is added to the container.
		View view = LayoutInflater.from(this).inflate(layout, null);
		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ll_content.addView(view, layoutParams);
	}

	public void onBackPress(View v) {
		// Hides the keyboard using the window of the view that was passed in, then finishes the
		// activity.
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		finish();
	}

	

	public TextView getTv_right_home() {
		return tv_right_home;
	}

	public void setTv_right_home(TextView tv_right_home) {
		this.tv_right_home = tv_right_home;
	}

	public ImageView getIv_right() {
		return iv_right;
	}

	public void setIv_right(ImageView iv_right) {
		this.iv_right = iv_right;
	}

	public LinearLayout getLl_title_right() {
		return ll_title_right;
	}

	/**
	 * Only replaces the reference. The new view gets this activity as its listener only when
	 * setClickListener or setRightText runs.
	 */
	public void setLl_title_right(LinearLayout ll_title_right) {
		this.ll_title_right = ll_title_right;
	}

	/**
	 * 通用的title
	 */
	public void commonTitle() {
		// Default header look: gradient title background, black text and black back icon.
		setTitleDrawable(R.drawable.title_index_gradient);
		setTextColor(this.getResources().getColor(R.color.task_black));
		setBlackTvBack();
	}

	/**
	 * 选择首页的颜色changeColor
	 * 
	 * @param number
	 */
	public void changeColor(String number) {
		// 白色字体 普通返回按钮
		setTextColor(this.getResources().getColor(R.color.AllWhite));
		// Text and back icon are white for every number; only the title background changes.
		setWhiteTvBack();
		// "1" to "4" each pick their own colour, and any other value falls back to colour 2: "3"
		// gives color_number_3, while "7" gives color_number_2. A null number throws at equals.
		if (number.equals("1")) {
			setTitleDrawable(R.color.color_number_1);
		} else if (number.equals("2")) {
			setTitleDrawable(R.color.color_number_2);
		} else if (number.equals("3")) {
			setTitleDrawable(R.color.color_number_3);
		} else if (number.equals("4")) {
			setTitleDrawable(R.color.color_number_4);
		} else {
			setTitleDrawable(R.color.color_number_2);
		}
	}

	/**
	 * 可以根据url链接的不同设置标题
	 * 
	 * */
	public void setSpecialTitle(String url) {
		// The first three URLs must match exactly and the last two by substring. A URL that
		// matches none leaves the title unchanged, and a null url throws.
		if (url
				.equals("http://i.city.qq.com/Home/item?cityId=city166&districtId=0&pname=%E5%8F%8D%E8%AF%88%E9%AA%97&serviceId=410&uin=0&ref=default&isPay=0&comefrom=")) {
			setTitleText("反诈骗");
		} else if (url.equals("http://yun.m.qq.com/txwz/check/check.html")) {
			setTitleText("反诈骗查询");
		} else if (url
				.equals("http://yun.m.qq.com/txwz/bjwj.html?source=tianxiawuzei")) {
			setTitleText("反诈骗举报");
		} else if (url.contains("https://3gimg.qq.com/lightmap/")
				&& url.contains("keyword=%E7%BE%8E%E9%A3%9F%E7%95%85%E9%A5%AE")) {
			setTitleText("美食地图");
		} else if (url.contains("http://luna.58.com/m/cs/job.shtml")) {
			setTitleText("海量招聘");
		}
	}

	/**
	 * Shows only the cut-off line, while hideCutOffLine hides both lines.
	 */
	public void setCutOffLine() {
		header_line.setVisibility(View.GONE);
		header_cut_off.setVisibility(View.VISIBLE);
	}

	public void hideCutOffLine() {
		header_line.setVisibility(View.GONE);
		header_cut_off.setVisibility(View.GONE);
	}
}
