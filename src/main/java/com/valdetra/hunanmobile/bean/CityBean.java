/*
 * Represents a city by area code and name, and fills a screen header for it. draw posts the name
 * into the left text after 500 ms and hides the right icon. A background thread then fetches a
 * weather string from a REST endpoint and loads a bitmap from it. That bitmap is posted back to
 * the handler to show, with bundled images used when a step throws. The longer draw also calls the
 * web page's indexInit with the area code. Two beans are equal when their area codes match.
 */
package com.valdetra.hunanmobile.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CityBean{
	private String areaName;
	private String areaCode;
	private String weather;

	public CityBean(JSONObject jsonObject) {
		try {
			// getString throws on a missing key, and areaCode is read first, so a missing areaCode
			// leaves both fields null.
			areaCode = jsonObject.getString("areaCode");
			areaName = jsonObject.getString("areaName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public CityBean(){
		
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares toString values, which for a CityBean is the area code. TextUtils.equals counts
		// two nulls as equal, so two beans without codes are equal.
		return o != null && TextUtils.equals(this.toString(), o.toString());
	}
	@Override
	public String toString() {
		return this.getAreaCode();
	}
	
	public void draw(PullableWebView wv_activities_index,ImageView iv_header_right,TextView tv_header_left, Handler handler,Activity activity){
		setHeaderLeft(tv_header_left, handler);
		setHeaderRight(iv_header_right, handler,activity);
		loadIndex(wv_activities_index);
	}

	public void draw(ImageView iv_header_right,TextView tv_header_left, Handler handler,final Activity activity){
		setHeaderLeft(tv_header_left, handler);
		setHeaderRight(iv_header_right, handler,activity);
	}
	
	private void loadIndex(PullableWebView wv_activities_index) {
		// Runs the indexInit function of the page already loaded in the webview, passing the area
		// code as written into the script text.
		wv_activities_index.loadUrl("javascript:indexInit(" + getAreaCode() + ")");
	}

	private void setHeaderLeft(final TextView tv_header_left, Handler handler) {
		// The name is set 500 ms later on the handler's thread, not at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_header_left.setText(getAreaName());
			}
		}, 500);
	}

	private void setHeaderRight(final ImageView iv_header_right, final Handler handler, final Activity activity) {
		// Posting with zero delay still queues the hide on the handler's thread, after messages
		// already waiting.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				iv_header_right.setVisibility(View.INVISIBLE);
			}
		}, 0);
		// 后台线程获取天气图标，再回到 handler 所在线程显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both network fetches, the weather string and then the bitmap, run on this
				// thread, not the handler's.
				final Bitmap bitmap = getWeatherImg(activity);
				// The bitmap is handed back to the handler's thread, which is the thread that
				// touches the ImageView.
				handler.postDelayed(new Runnable() {
					public void run() {
						setWeatherImg(iv_header_right, bitmap);
						iv_header_right.setVisibility(View.VISIBLE);
					}
				}, 500);
			}
		}).start();
	}

	final void setWeatherImg(ImageView iv_header_right, Bitmap bitmap) {
		iv_header_right.setVisibility(View.VISIBLE);
		try {
			// Any exception while setting the bitmap falls back to the bundled we drawable.
			iv_header_right.setImageBitmap(bitmap);
		} catch (Exception e) {
			iv_header_right.setImageResource(R.drawable.we);
		}
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getWeather() {
		// Called from the background thread in setHeaderRight. A response that is not a JSON
		// object or lacks msg makes this throw, and getWeatherImg catches that. The result also
		// overwrites any value set through setWeather.
		String cityWeatherString = CommonUtil.getHttpString("http://app.portal.example:29080/portal/webservice/rest/indexRest/findWeatherByAreaCode?areaCode=" + getAreaCode());
		JsonParser parser = new JsonParser();
		JsonObject jsonObject1 = parser.parse(cityWeatherString).getAsJsonObject();
		weather = jsonObject1.get("msg").getAsString();
		return weather;
	}

	final Bitmap getWeatherImg(Activity activity) {
		Bitmap bitmap = null;
		try {
			// The msg string from getWeather is used directly as the image address.
			bitmap = CommonUtil.getHttpBitmap(this.getWeather());
		} catch (Exception e) {
			// Any failure in either fetch falls back to the bundled weatherico image.
			bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weatherico);
		}
		return bitmap;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}
}
