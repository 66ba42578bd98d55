/*
 * Shows the member centre screen: the member's name and avatar, Hi-coin points, level, data
 * balance, unread-message icon and sign-in button state, plus logout. onCreateView inflates the
 * layout once and binds its widgets through initView, which also takes the Volley queue from
 * MainActivity. onResume then picks the logged-in or logged-out layout. The logged-in path loads
 * the avatar and calls initLevel, which sends the signed requests whose listeners write the
 * results into the bound widgets. The login flag, key and profile values are read from preferences
 * through SharePreferenceUtil with the name "sp", and Logout clears them and resets the widgets.
 */
package com.valdetra.hunanmobile.fragment.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ab.view.titlebar.AbTitleBar;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.bean.GetPointBean;
import com.valdetra.hunanmobile.bean.LevelBean;
import com.valdetra.hunanmobile.bean.TaskBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.ActivityDispatcher;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.DensityUtil;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.GetTaskInfoRequest;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every widget field below is assigned only in initView, so each request listener and onResume
 * depends on onCreateView having run first.
 */
public class MyCenterFragement extends Fragment implements View.OnClickListener {
	private View view;
	TextView tv_register_user;
	TextView my_center_sign;
	LinearLayout ll_level;
	ImageView iv_update_info;
	RelativeLayout rl_user_info;
	LinearLayout ll_unlogin;
	TextView tv_availdata_num;
	TextView my_center_hibi_num;
	TextView tv_unlogin;
	TextView tv_hi;
	ImageView iv_touxiang;
	ImageView iv_1;
	ImageView iv_2;
	ImageView iv_3;
	ImageView iv_message;
	ProgressBar pg;
	TextView my_center_tv_level_num;
	LinearLayout ll_task;
	ImageView iv_my_level;
	TextView tv_phone;
	RelativeLayout rl_leve;
	// 标题栏
	private AbTitleBar mAbTitleBar;
	private LayoutInflater mInflater;
	// 队列
	private RequestQueue mQueue;

	/**
	 * The instance is volatile so that the double-checked locking in getInstance publishes a fully
	 * constructed fragment to other threads; onDestroy sets it back to null so the next
	 * getInstance call builds a new fragment.
	 */
	private volatile static MyCenterFragement mMyCenterFragement;
	Handler handler = new Handler();
	/**
	 * Time is the delay in milliseconds between runs of runnable, and times counts its runs; times
	 * is never reset, so the polling described below happens at most once per instance.
	 */
	long Time = 3000;
	int times = 0;

	public static MyCenterFragement getInstance() {
		if (mMyCenterFragement == null) {
			synchronized (MyCenterFragement.class) {
				if (mMyCenterFragement == null) {
					mMyCenterFragement = new MyCenterFragement();
				}
			}
		}
		return mMyCenterFragement;
	}

	/**
	 * Each run reposts itself while times is below 2 and fetches data while the incremented times
	 * is below 3. Trace: the first run sees times 0, reposts, sets times to 1 and fetches. The
	 * second run sees times 1, reposts, sets times to 2 and fetches. The third sees times 2, does
	 * not repost, sets times to 3 and skips the fetch. So at most two fetches happen, each only
	 * when the register-first flag and the login flag are both set.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// handler自带方法实现定时器，取完两次等级后不再定时
				if (times < 2) {
					handler.postDelayed(this, Time);
				}
				times++;
				if (times < 3 && SharePreferenceUtil.getInstance(mActivity, "sp").getRegisterFirst()) {
					if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
						initLevel();
					}
				}
				System.out.println("do...");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is captured here rather than in onAttach, and it is the context for
		// every preference lookup, request parameter map and toast in this class.
		mActivity = getActivity();
		mInflater = mActivity.getLayoutInflater();
		// This raw preferences handle is used only by Logout, to read the prompt texts stored
		// under T0008content and T0031content.
		sp = mActivity.getSharedPreferences("sp", Context.MODE_PRIVATE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, a delayed poll is scheduled, but only when
		// both preference flags are set. The MainActivity title is hidden whenever mActivity is
		// set. The cast requires the host to be MainActivity.
		if (!hidden) {// 不隐藏
			if (mActivity != null)
				if (SharePreferenceUtil.getInstance(mActivity, "sp").getRegisterFirst()) {
					if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
						handler.postDelayed(runnable, Time);
					}
				}
			 if(mActivity!=null){
				((MainActivity) mActivity).hideTitle();
			 }
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. A view can have only one parent, so
		// the old parent must drop it before it is returned for a new container, or attaching it
		// would fail.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_center, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// initView runs on every onCreateView call, so widget fields and click listeners are
		// rebound to the same cached view each time.
		initTitleBar();
		initView(view);
		return view;
	}

	SharedPreferences sp;

	/**
	 * Requests are sent only when the member is logged in and the device reports a connection;
	 * otherwise nothing happens and the widgets keep their current values.
	 */
	public void initLevel() {
		if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin() && NetUtils.isConnected(mActivity)) {
			getInfo();
		}
	}

	/**
	 * Posts to the getPointFlow action. When flag is 1, the message object is mapped to
	 * GetPointBean and its point value is written to two text views. Any other flag is ignored.
	 * Malformed JSON, a missing field or a wrong JSON type is caught and logged with the raw
	 * response.
	 */
	public void getNowHi() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.mobileapp.example:28080/andlife/base?action=getPointFlow",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("TAG2", s);
						try {
							JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
							int flag = jo.get("flag").getAsInt();
							Gson gson = new Gson();
							if (flag == 1) {
								JsonObject message = jo.getAsJsonObject("message");
								GetPointBean bean = gson.fromJson(message, GetPointBean.class);
								tv_register_user.setText("Hi币数量:" + bean.getPoint());
								my_center_hibi_num.setText(String.valueOf(bean.getPoint()));
							}
						} catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
							Log.e("TAG2", s, e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("TAG2", volleyError.getMessage(), volleyError);
					}
				}) {
			// getParams runs when Volley sends the request. The key field is added only when
			// logged in, but the digest is always computed from the stored key, the version "2.0"
			// and the timestamp. The same timestamp variable feeds both the digest and the sent
			// field, so the two always match.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
					map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
				}
				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", timestamp);
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		// Sets a 10000 ms socket timeout with Volley's default retry count and backoff multiplier.
		// The other requests in this class use the same policy.
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
	}

	/**
	 * Posts to the queryExppoint action and, when flag is 1, maps the message to LevelBean and
	 * converts its two experience values to int with Integer.valueOf. No widget is updated from
	 * this response.
	 */
	public void getLevel() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.mobileapp.example:28080/andlife/base?action=queryExppoint", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.d("TAG2", s);
				try {
					JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
					int flag = jo.get("flag").getAsInt();
					Gson gson = new Gson();
					if (flag == 1) {
						JsonObject message = jo.getAsJsonObject("message");
						LevelBean bean = gson.fromJson(message, LevelBean.class);
						int member_exppoints = Integer.valueOf(bean.getMember_exppoints());
						int finish_exppoints = Integer.valueOf(bean.getFinish_exppoints());
					}
				} catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
					Log.e("TAG2", s, e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("TAG2", volleyError.getMessage(), volleyError);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
				map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
				}
				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", timestamp);
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
	}

	/**
	 * Asks for the task list through GetTaskInfoRequest, which is built from the activity and the
	 * listener only. When flag is 1, each message element becomes a TaskBean. For each bean whose
	 * rule_type is "signed", done 1 sets the grey background and done 0 sets the sign background;
	 * any other done value leaves the button as it is. If several signed entries arrive, the last
	 * one wins.
	 */
	public void getSignStatus() {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.d("TAG2", s);
				try {
					List<TaskBean> list = new ArrayList<TaskBean>();
					JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
					int flag = jo.get("flag").getAsInt();
					Gson gson = new Gson();
					if (flag == 1) {
						JsonArray message = jo.getAsJsonArray("message");
						if (!message.isJsonNull()) {
							for (JsonElement je : message) {
								list.add(gson.fromJson(je, TaskBean.class));
							}
						}
						for (TaskBean taskBean : list) {
							if (taskBean.getRule_type().equals("signed")) {
								if (taskBean.getDone() == 1) {
									my_center_sign.setBackgroundResource(R.drawable.gray_button);
								} else if (taskBean.getDone() == 0) {
									my_center_sign.setBackgroundResource(R.drawable.sign_button);
								}
							}
						}
					}
				} catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
					Log.e("TAG2", s, e);
				}
			}
		};
		GetTaskInfoRequest getTaskInfoRequest = new GetTaskInfoRequest(mActivity, listener);
		getTaskInfoRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(getTaskInfoRequest);
	}

	/**
	 * Queues three independent requests in this order: the sign status, then index_data, then the
	 * unread-message count. Each listener updates different widgets, so their responses may arrive
	 * in any order.
	 */
	public void getInfo() {
		getSignStatus();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.mobileapp.example:28080/andlife/base?action=index_data",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("TAG2", s);
						try {
							JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
							int flag = jo.get("flag").getAsInt();
							if (flag == 1) {
								JsonObject message = jo.getAsJsonObject("message");
								// The point and flow_change values are written through
								// JsonElement.toString, so a JSON number such as 120 shows as 120
								// but a JSON string would keep its quotes. The level value has its
								// quotes stripped, so "3" shows as 3.
								my_center_hibi_num.setText(message.get("point").toString());
								my_center_tv_level_num.setText(message.get("level").toString().replace("\"", ""));
								tv_availdata_num.setText(message.get("flow_change").toString());
							}
						} catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
							Log.e("TAG2", s, e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("TAG2", volleyError.getMessage(), volleyError);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
				map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
				}
				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", timestamp);
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
		
		StringRequest stringRequest2 = new StringRequest(Request.Method.POST, "http://api.mobileapp.example:28080/andlife/base?action=getUnreadMsgNum",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("TAG2", s);
						try {
							JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
							int flag = jo.get("flag").getAsInt();
							if (flag == 1) {
								JsonElement message = jo.get("message");
								// The raw text of message is parsed as an int. For example, a
								// message of 5 gives 5, which is above 0 and so shows the
								// highlighted icon; 0 or a negative count shows the plain icon.
								int num = Integer.parseInt(message.toString());
								if(num>0){
									iv_message.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.my_center_message_2));
								}else{
									iv_message.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.my_center_message));
								}
							}
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							Log.e("TAG2", s, e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("TAG2", volleyError.getMessage(), volleyError);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
				map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
				}
				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", timestamp);
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		stringRequest2.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest2);
	}

	// 自定义imageloader
	DisplayImageOptions options;
	ImageLoader imageLoader;

	/**
	 * Pending poll runs are removed so the runnable cannot touch widgets after destruction, and
	 * the singleton is cleared so getInstance creates a fresh fragment.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		mMyCenterFragement = null;
		super.onDestroy();
	}

	/**
	 * Loads the avatar from the given URI with the shared ImageLoader. The same placeholder is
	 * shown while loading, for an empty URI and on failure. The image is cached on disk but not in
	 * memory. On completion, the listener replaces the displayed bitmap with a circular, square
	 * bitmap 40 dp wide.
	 */
	public void changeTouXiang(String touxiang) {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_center_touxiang).showImageForEmptyUri(R.drawable.my_center_touxiang)
				.showImageOnFail(R.drawable.my_center_touxiang).cacheInMemory(false).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
		imageLoader.displayImage(touxiang, iv_touxiang, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// 设置宽度
				int width = DensityUtil.dip2px(mActivity, 40);
				// 设置高度
				int height = DensityUtil.dip2px(mActivity, 40);
				((ImageView) view).setImageBitmap(resizeBitmap(loadedImage, width, height));
			}

			// The scale factors are the target size divided by the shorter source side, and
			// toRoundBitmap always returns a square of that shorter side, so each branch scales
			// one square. Trace: a 200x300 source with a 120 px target gives a factor of 0.6 and a
			// 200x200 circle. Since 200 is less than 300, the first branch crops 200x200 and
			// scales it to 120x120. A 300x200 source takes the width branch, and a square source
			// falls through to the last createBitmap with the same result.
			public Bitmap resizeBitmap(Bitmap src, int w, int h) {
				int width = src.getWidth();
				int height = src.getHeight();
				Matrix matrix = new Matrix();
				// 指定宽高比例进行缩放
				float scaleRate1 = (float) w / Math.min(width, height);
				float scaleRate2 = (float) h / Math.min(width, height);
				matrix.postScale(scaleRate1, scaleRate2);
				// 裁剪成圆形图片
				Bitmap bmp = toRoundBitmap(src);
				int heights = bmp.getHeight();
				int widths = bmp.getWidth();
				Bitmap bmps = null;
				if (heights < height) {
					src = Bitmap.createBitmap(bmp, 0, 0, heights, heights, matrix, true);
					return src;
				} else {
					if (widths < width) {
						src = Bitmap.createBitmap(bmp, 0, 0, widths, widths, matrix, true);
						return src;
					}
				}
				bmps = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
				return bmps;
			}

			// Cuts the largest square from the bitmap and masks it to a circle. A portrait image
			// keeps its top square; a landscape image keeps a horizontally centred square. Trace
			// for 300x200: clip is 50, the source rectangle is 50..250 by 0..200, and it is drawn
			// into a 200x200 target with radius 100. roundPx uses integer division, so an odd side
			// such as 201 gives radius 100.
			public Bitmap toRoundBitmap(Bitmap bitmap) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float roundPx;
				float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
				if (width <= height) {
					roundPx = width / 2;
					top = 0;
					bottom = width;
					left = 0;
					right = width;
					height = width;
					dst_left = 0;
					dst_top = 0;
					dst_right = width;
					dst_bottom = width;
				} else {
					roundPx = height / 2;
					float clip = (width - height) / 2;
					left = clip;
					right = width - clip;
					top = 0;
					bottom = height;
					width = height;
					dst_left = 0;
					dst_top = 0;
					dst_right = height;
					dst_bottom = height;
				}
				// ARGB_8888 is needed so that the pixels outside the circle can stay fully
				// transparent.
				Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				final Paint paint = new Paint();
				final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
				final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
				final RectF rectF = new RectF(dst);
				paint.setAntiAlias(true);
				// The canvas is cleared to transparent first, so only the circle drawn next has
				// any alpha for the mask.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
				// With SRC_IN, the bitmap is kept only where the circle already has opaque pixels,
				// so everything outside it stays transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, src, dst, paint);
				return output;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * This branch runs on every resume. A logged-in member gets the profile view and fresh data.
	 * Otherwise the level, user-info and ll_unlogin views are hidden, the default avatar
	 * background and plain message icon are set, and the data balance reads "0".
	 */
	@Override
	public void onResume() {
		if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
			logined();
		} else {// 未登录的情况
			iv_my_level.setVisibility(View.GONE);
			ll_level.setVisibility(View.GONE);
			ll_unlogin.setVisibility(View.GONE);
			iv_touxiang.setBackgroundResource(R.drawable.my_center_touxiang);
			rl_user_info.setVisibility(View.GONE);
			iv_message.setImageDrawable(getResources().getDrawable(R.drawable.my_center_message));
			hideAvailData();
		}
		super.onResume();
	}

	/**
	 * Sets up the logged-in state like logined, but shows ll_unlogin before the other views and
	 * turns on iv_my_level instead of rl_user_info.
	 */
	private void logined_old() {
		String mobile = SharePreferenceUtil.getInstance(mActivity, "sp").getMobile();
		String member_name = SharePreferenceUtil.getInstance(mActivity, "sp").getMember_name();
		ll_unlogin.setVisibility(View.VISIBLE);
		tv_phone.setText(member_name);
		String touxing = SharePreferenceUtil.getInstance(mActivity, "sp").getTouxing();
		if (!"".equals(touxing)) {
			changeTouXiang(touxing);
		}
		ll_level.setVisibility(View.GONE);
		initLevel();
		iv_my_level.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the stored member name, loads the avatar only when the stored value is not the empty
	 * string, and then requests fresh data. The user-info block and ll_unlogin become visible
	 * after the requests are queued.
	 */
	private void logined() {
		String mobile = SharePreferenceUtil.getInstance(mActivity, "sp").getMobile();
		String member_name = SharePreferenceUtil.getInstance(mActivity, "sp").getMember_name();
		tv_phone.setText(member_name);
		String touxing = SharePreferenceUtil.getInstance(mActivity, "sp").getTouxing();
		if (!"".equals(touxing)) {
			changeTouXiang(touxing);
		}
		ll_level.setVisibility(View.GONE);
		initLevel();
		rl_user_info.setVisibility(View.VISIBLE);
		ll_unlogin.setVisibility(View.VISIBLE);
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		((MainActivity) mActivity).hideTitle();
	}

	/**
	 * mQueue is taken from MainActivity here, so every request method needs this to have run
	 * first. Every clickable view registers this fragment, and onClick sends all of them except
	 * logout to ActivityDispatcher.
	 */
	private void initView(View view) {
		iv_my_level = (ImageView) view.findViewById(R.id.iv_my_level);
		rl_user_info = (RelativeLayout) view.findViewById(R.id.rl_user_info);
		mQueue = ((MainActivity) mActivity).getmQueue();
		view.findViewById(R.id.ll_about).setOnClickListener(this);
		iv_message = (ImageView) view.findViewById(R.id.my_center_message);
		iv_message.setOnClickListener(this);
		iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
		iv_touxiang.setOnClickListener(this);
		tv_unlogin = (TextView) view.findViewById(R.id.tv_unlogin);
		tv_unlogin.setOnClickListener(this);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		ll_level = (LinearLayout) view.findViewById(R.id.ll_level);
		view.findViewById(R.id.ll_share).setOnClickListener(this);
		ll_task = (LinearLayout) view.findViewById(R.id.ll_task);
		ll_task.setOnClickListener(this);
		my_center_sign = (TextView) view.findViewById(R.id.my_center_sign);
		my_center_sign.setOnClickListener(this);
		iv_update_info = (ImageView) view.findViewById(R.id.iv_update_info);
		iv_update_info.setOnClickListener(this);
		view.findViewById(R.id.ll_intergral).setOnClickListener(this);
		view.findViewById(R.id.ll_fav).setOnClickListener(this);
		view.findViewById(R.id.button_availdata).setOnClickListener(this);
		view.findViewById(R.id.ll_data_bank).setOnClickListener(this);
		view.findViewById(R.id.ll_order).setOnClickListener(this);
		view.findViewById(R.id.ll_foot).setOnClickListener(this);
		view.findViewById(R.id.ll_setting).setOnClickListener(this);
		ll_unlogin = (LinearLayout) view.findViewById(R.id.ll_unlogin);
		iv_1 = (ImageView) view.findViewById(R.id.iv_1);
		iv_2 = (ImageView) view.findViewById(R.id.iv_2);
		iv_3 = (ImageView) view.findViewById(R.id.iv_3);
		pg = (ProgressBar) view.findViewById(R.id.pb_progressbar);
		tv_hi = (TextView) view.findViewById(R.id.tv_hi_money);
		rl_leve = (RelativeLayout) view.findViewById(R.id.rl_leve);
		rl_leve.setOnClickListener(this);
		tv_register_user = (TextView) view.findViewById(R.id.tv_register_user);
		my_center_hibi_num = (TextView) view.findViewById(R.id.my_center_hibi_num);
		tv_availdata_num = (TextView) view.findViewById(R.id.tv_availdata_num);
		my_center_tv_level_num = (TextView) view.findViewById(R.id.my_center_tv_level_num);
	}

	/**
	 * Shows a loading dialog that is dismissed on every response and error path. Flag 1 shows the
	 * stored T0008 text (or the Constants fallback) and clears the stored mobile, member id, login
	 * flag, key and name. It also sets the point to -1 and resets every profile widget to the
	 * logged-out look. Flag 0 shows the T0031 text. Any other flag or a parse failure shows the
	 * no-network toast.
	 */
	public void Logout() {
		PromptManager.getInstance().LodingDialog(mActivity);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.mobileapp.example:28080/andlife/base?action=logout",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("TAG2", s);
						try {
							JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
							int flag = jo.get("flag").getAsInt();
							Gson gson = new Gson();
							if (flag == 1) {
								String t0008content = sp.getString("T0008content", Constants.T0008);
								ExToast.makeText(mActivity, t0008content, Toast.LENGTH_LONG).show();
								PromptManager.getInstance().dismissLoading();
								SharePreferenceUtil.getInstance(mActivity, "sp").setMobile("");
								SharePreferenceUtil.getInstance(mActivity, "sp").setMemberId(0);
								SharePreferenceUtil.getInstance(mActivity, "sp").setIsUogin(false);
								SharePreferenceUtil.getInstance(mActivity, "sp").setKey("");
								SharePreferenceUtil.getInstance(mActivity, "sp").setMember_name("");
								SharePreferenceUtil.getInstance(mActivity, "sp").setPoint(-1);
								tv_phone.setText("未登录");
								ll_unlogin.setVisibility(View.GONE);
								rl_user_info.setVisibility(View.GONE);
								iv_touxiang.setEnabled(true);
								iv_my_level.setVisibility(View.GONE);
								ll_level.setVisibility(View.GONE);
								iv_2.setBackgroundResource(R.drawable.yuan);
								iv_3.setBackgroundResource(R.drawable.yuan);
								iv_1.setBackgroundResource(R.drawable.yuan);
								tv_hi.setText("");
								iv_message.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.my_center_message));
								iv_touxiang.setImageResource(R.drawable.my_center_touxiang);
								hideAvailData();
							} else if (flag == 0) {
								String t0031content = sp.getString("T0031content", Constants.T0031);
								ExToast.makeText(mActivity, t0031content, Toast.LENGTH_LONG).show();
								PromptManager.getInstance().dismissLoading();
							} else {
								PromptManager.showToastNoNetWork(mActivity);
								PromptManager.getInstance().dismissLoading();
							}
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.showToastNoNetWork(mActivity);
							PromptManager.getInstance().dismissLoading();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("TAG2", volleyError.getMessage(), volleyError);
						PromptManager.getInstance().dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				// Unlike the other requests, logout always sends member_id and key, whether or not
				// the login flag is set.
				map.put("member_id", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMemberId()));
				map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", timestamp);
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
	}
	
	/**
	 * Shows a data balance of 0; both the logged-out resume path and a successful logout call it.
	 */
	public void hideAvailData(){
		tv_availdata_num.setText("0");
	}

	/**
	 * The logout view acts only when logged in. With a connection, it queues the logout request
	 * and removes cookies straight away, before the server answers; without one, it shows the
	 * no-network toast. Every other registered view is passed with the activity to
	 * ActivityDispatcher.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_unlogin:
			if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
				if (NetUtils.isConnected(mActivity)) {
					Logout();
					//清除cookies
					CookieManagerUtils.removeCookie(mActivity);
				} else {
					PromptManager.showToastNoNetWork(mActivity);
				}
			}
			break;
		default:
			ActivityDispatcher.start(v, mActivity);
			break;
		}
	}
}
