/*
 * Drives a login screen fragment that signs a user in either with a phone number plus SMS code or
 * through a QQ, WEIXIN or SINA authorization from the share SDK. Both paths post a signed form to
 * the same login action with Volley. On flag 1 they parse a LoginBean, write its fields into the
 * "sp" preference store, sync cookies, fire the giveH request and hand control to the host
 * LoginActivity. The social path first stores the chosen platform name, which the request's
 * getParams later reads back to pick the type code and id field. onCreateView must run before any
 * request, since it creates mQueue and mShareAPI, and the host must be a LoginActivity for the
 * success casts to hold.
 */
package com.valdetra.hunanmobile.fragment.mycenter.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.mycenter.BindPhoneActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.RegisterActivity;
import com.valdetra.hunanmobile.bean.LoginBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.dialog.CheckLoginDialog;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.TimeCountUtil;
import com.valdetra.hunanmobile.utils.Validator;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录短信验证码 Fragement
 * 
 */
public class SmsPasswordFragement extends Fragment implements View.OnClickListener {
	private EditText et_phone, et_code;
	private Button btn_code;
	/**
	 * Created anew in initView on every onCreateView and stopped in onDestroyView, so its
	 * dispatchers end together with the view that made it.
	 */
	private RequestQueue mQueue;
	/**
	 * Inflated once and kept across view recreation, so typed text survives while this fragment
	 * instance lives.
	 */
	private View view;
	/**
	 * Set in onAttach and used throughout as the context, the prompt host and the LoginActivity
	 * cast target.
	 */
	Activity mActivity;
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed fragment
	 * to other threads.
	 */
	private volatile static SmsPasswordFragement mSmsPasswordFragement;
	/**
	 * Preferences file "sp", read for toast texts keyed "T00xxcontent", with the matching
	 * Constants values as fallbacks.
	 */
	SharedPreferences sp; 
	/**
	 * Replaced by a new dialog on each login() call that passes validation.
	 */
	CheckLoginDialog cld;
	/**
	 * Null until onCreateView; the loginX methods and onActivityResult depend on it being set.
	 */
	private UMShareAPI mShareAPI = null;
	/**
	 * Platform of the last authorization started; onComplete branches on its own platform argument
	 * instead.
	 */
	SHARE_MEDIA platform = null;
	/**
	 * 实现单例模式
	 * @return
	 */
	public static SmsPasswordFragement getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating one.
		if (mSmsPasswordFragement == null) {
			synchronized (SmsPasswordFragement.class) {
				if (mSmsPasswordFragement == null) {
					mSmsPasswordFragement = new SmsPasswordFragement();
				}
			}
		}
		return mSmsPasswordFragement;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public void onResume() {
		// Clears a loading dialog left open by a delayed social login or an authorization screen
		// when the user comes back.
		PromptManager.getInstance().dismissLoading();
		super.onResume();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored before onCreateView, which needs it for the request queue, the share API and the
		// preferences.
		mActivity = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps field contents when the fragment's view is rebuilt.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_sms_password, container,
					false);
		}

		// A reused view may still sit in the container of an earlier onCreateView, and Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		initTitle();
		initView(view);
		// Set after initView and before any click can arrive, so the social login methods find a
		// ready API.
		mShareAPI = UMShareAPI.get(mActivity);
		sp = mActivity.getSharedPreferences("sp", Activity.MODE_PRIVATE);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Assumes onCreateView already ran; mQueue is null otherwise.
		mQueue.stop();
		super.onDestroyView();
	}
	
	/**
	 * 清空单例
	 */
	public static void delete(){
		  // After this, the next getInstance call builds a fresh fragment with new fields and a
		  // new view.
		  mSmsPasswordFragement = null;
	}

	/**
	 * 初始化标题
	 */
	public void initTitle() {
	}
	
	/**
	 * 获取H币（判断网络状态）
	 */
	public void giveH() {
		// Without a connection the reward call is skipped silently, with no toast.
		if(NetUtils.isConnected(mActivity)){
				giveHTo();
			}
	}
	
	/**
	 * 获取H币（开始连接网络）
	 */
	public void giveHTo() {
		
		// Both listeners only log, so a failure never reaches the user or changes stored state.
		String url = "http://app.portal.example:28080/andlife//stream/giveH";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						Log.d("TAG2", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG2", error.getMessage(), error);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// key and phone are read from preferences when Volley asks for params, which is
				// why the login paths store them before calling giveH.
				map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
				map.put("phone", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMobile()));
				map.put("version", "2.0");
				// One clock read feeds both the digest and the timestamp field, so the two always
				// agree.
				long timestamp = System.currentTimeMillis();
				map.put("sign", SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()),
						"2.0", timestamp));
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
	
	public void initView(View view) {
		mQueue = Volley.newRequestQueue(mActivity);

		et_phone = (EditText) view.findViewById(R.id.et_register_phone);
		et_code = (EditText) view.findViewById(R.id.et_code);

		btn_code = (Button) view.findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);

		view.findViewById(R.id.btn_login).setOnClickListener(this);
	}
	public void loginWeibo() {
		// The SDK reports the outcome to umAuthListener, which calls loginTo with the returned
		// token.
		platform = SHARE_MEDIA.SINA;
		mShareAPI.doOauthVerify(mActivity, platform, umAuthListener);
	}
	public void loginWeix() {
		platform = SHARE_MEDIA.WEIXIN;
		mShareAPI.doOauthVerify(mActivity, platform, umAuthListener);

	}

	public void loginQQ() {
		platform = SHARE_MEDIA.QQ;
		mShareAPI.doOauthVerify(mActivity, platform, umAuthListener);

	}
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; onClick uses it for the one-second delay before authorization.
	 */
	Handler handler=new Handler();
	/**
	 * Receives the share SDK result; each callback closes the loading dialog that onClick opened
	 * before authorization began.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
			ExToast.makeText(mActivity, "授权成功", Toast.LENGTH_LONG).show();
			PromptManager.getInstance().dismissLoading();
			// Without a connection nothing is stored and only the no-network toast appears.
			if (NetUtils.isConnected(mActivity)) {
				if (platform.equals(SHARE_MEDIA.QQ)) {
					// The platform name is stored before loginTo because the request's getParams
					// reads it back to choose the type code and id field.
					SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("QQ");
					SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
					// QQ and SINA pass the access_token entry and WEIXIN the unionid entry; a
					// missing entry reaches loginTo as null.
					loginTo(map.get("access_token"));
				} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
					SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("WEIXIN");
					SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
					loginTo(map.get("unionid"));
				} else if (platform.equals(SHARE_MEDIA.SINA)) {
					SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("SINA");
					SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
					loginTo(map.get("access_token"));
				}
			} else {
				PromptManager.showToastNoNetWork(mActivity);
			}

			// 只记录字段名，不输出授权令牌
			Log.d("user info", "user info:" + map.keySet());
		}

		@Override
		public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
			ExToast.makeText(mActivity, "Authorize fail", Toast.LENGTH_LONG).show();
			PromptManager.getInstance().dismissLoading();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int i) {
			ExToast.makeText(mActivity, "Authorize cancel", Toast.LENGTH_LONG).show();
			PromptManager.getInstance().dismissLoading();
		}
	};
	public void loginTo(final String token) {
		// Opens the loading dialog; every response branch and the error listener close it again.
		PromptManager.getInstance().LodingDialog(mActivity);
		String url = "http://app.portal.example:28080/andlife/base?action=login";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						// 返回内容含会话密钥和手机号，不输出
						Log.d("TAG2", "login response received");
						JsonObject jo;
						int flag;
						try {
							// getAsJsonObject throws IllegalStateException when the body is not a
							// JSON object, and get returns null when flag is absent, causing a
							// NullPointerException; all such cases end with the no-network toast.
							jo = new JsonParser().parse(response).getAsJsonObject();
							flag = jo.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.showToastNoNetWork(mActivity);
							PromptManager.getInstance().dismissLoading();
							return;
						}
						Gson g = new Gson();
						// flag 1 takes the login path, 3 the phone binding path, and any other
						// value the no-network toast.
						if (flag == 1) {
							LoginBean lb = g.fromJson(jo.getAsJsonObject("message"), LoginBean.class);
							// The success text comes from preferences under "T0003content",
							// falling back to Constants.T0003.
							String content	= sp.getString("T0003content", com.valdetra.hunanmobile.constans.Constants.T0003);
							ExToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
							((LoginActivity)mActivity).activitySetTag(lb.getMember_mobile());
							PromptManager.getInstance().dismissLoading();
							// Key, mobile and member id must be stored first, because the cookie
							// syncs and giveH below read them back from preferences.
							SharePreferenceUtil.getInstance(mActivity, "sp").setMobile(lb.getMember_mobile());
							SharePreferenceUtil.getInstance(mActivity, "sp").setMemberId(Integer.valueOf(lb.getMember_id()));
							SharePreferenceUtil.getInstance(mActivity, "sp").setIsUogin(true);
							SharePreferenceUtil.getInstance(mActivity, "sp").setKey(lb.getKey());
							SharePreferenceUtil.getInstance(mActivity, "sp").setMember_name(lb.getMember_name());
							SharePreferenceUtil.getInstance(mActivity, "sp").setPoint(lb.getPoint());
							SharePreferenceUtil.getInstance(mActivity, "sp").setTouxiang(lb.getMember_avatar());
							// Cookies are synced for three separate server paths; the first gets
							// key and mobile, the other two also get the mobile again and the
							// member id.
							CookieManagerUtils.synCookies(mActivity,
									"http://app.portal.example:30080/app/",
									SharePreferenceUtil.getInstance(mActivity,"sp").getKey(),
									SharePreferenceUtil.getInstance(mActivity,"sp").getMobile()
							);
							CookieManagerUtils.synCookies(mActivity,
									"http://app.portal.example:29080/portal/static/portal/",
									SharePreferenceUtil.getInstance(mActivity,"sp").getKey(),
									SharePreferenceUtil.getInstance(mActivity,"sp").getMobile(),
									SharePreferenceUtil.getInstance(mActivity,"sp").getMobile(),
									String.valueOf(SharePreferenceUtil.getInstance(mActivity,"sp").getMemberId())
							);
							CookieManagerUtils.synCookies(mActivity,
									"http://app.portal.example:28080/andlife/",
									SharePreferenceUtil.getInstance(mActivity,"sp").getKey(),
									SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(),
									SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(),
									String.valueOf(SharePreferenceUtil.getInstance(mActivity,"sp").getMemberId())
							);
							/**获取H币*/
							giveH();

							String from	= ((LoginActivity)mActivity).getFrom();
							((LoginActivity)mActivity).afterLogin(from);
						} else if (flag == 3) {
							ExToast.makeText(mActivity, R.string.has_no_user, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();

							// Started from the activity rather than the fragment, so the
							// REQUEST_BIND_PHONE result arrives at the activity's
							// onActivityResult; the stored platform name and the token travel as
							// "three" and "token".
							Intent mIntent	= new Intent(mActivity, BindPhoneActivity.class);
							mIntent.putExtra("three",SharePreferenceUtil.getInstance(mActivity, "sp").getThreeLogin());
							mIntent.putExtra("token",token);
							mActivity.startActivityForResult(mIntent,Constants.REQUEST_BIND_PHONE);
						} else {
							PromptManager.showToastNoNetWork(mActivity);
							PromptManager.getInstance().dismissLoading();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG2", error.getMessage(), error);
						PromptManager.getInstance().dismissLoading();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				String threelogin = SharePreferenceUtil.getInstance(mActivity, "sp").getThreeLogin();
				// Type codes are QQ 3, SINA 4 and WEIXIN 5, each with its own openid field; any
				// other stored name sends neither type nor id.
				if (threelogin.equals("QQ")) {
					map.put("type", String.valueOf(3));
					map.put("qqopenid", token);
				} else if (threelogin.equals("WEIXIN")) {
					map.put("type", String.valueOf(5));
					map.put("wxopenid", token);
				} else if (threelogin.equals("SINA")) {
					map.put("type", String.valueOf(4));
					map.put("sinaopenid", token);
				}
				map.put("apptype", "android");
				long timestamp = System.currentTimeMillis();

				// The sign combines whatever key is stored at send time with version "2.0" and the
				// timestamp sent below.
				map.put("sign", SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()),
						"2.0", timestamp));

				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		// With Volley's DefaultRetryPolicy, the first attempt times out after 10000 ms and there
		// is one retry; with multiplier 1.0, the retry waits 10000 + 10000 × 1.0 = 20000 ms.
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, 1, 1.0F));
		mQueue.add(stringRequest);
	}
	
	/**
	 * 校验输入后弹出验证对话框，验证通过再登录
	 */
	public void login() {
		// Checks run in the order empty phone, empty code, phone format, network, so the user sees
		// only the first problem.
		final String phone = et_phone.getText().toString().trim();
		final String code = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			String content	= sp.getString("T0032content", com.valdetra.hunanmobile.constans.Constants.T0032);
			ExToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(code)) {
			String content	= sp.getString("T0035content", com.valdetra.hunanmobile.constans.Constants.T0035);
			ExToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
			return;
		}
		if (!Validator.isMobile(phone)) {
			String content	= sp.getString("T0034content", com.valdetra.hunanmobile.constans.Constants.T0034);
			ExToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
			return;
		}
		// The request is not sent yet; it waits for the CheckLoginDialog to call doOk.
		if(NetUtils.isConnected(mActivity)){
			cld = new CheckLoginDialog(mActivity);
			
			cld
					.setClickYanZheng(new CheckLoginDialog.GetConfirmLoginInterface() {
						
						@Override
						public void doOk() {
							// Sends the trimmed phone and code captured above, then closes the
							// dialog.
							loginTo(phone, code);
							cld.dismiss();
						}
						@Override
						public void doError() {
							cld.addError();
							// The "try later" text and hiding happen only when the error count
							// equals ERROR_MAX_SIZE exactly; other counts show the plain failure
							// text.
							if(cld.getErrorNum() == cld.ERROR_MAX_SIZE){
								ExToast.makeText(mActivity, mActivity.getString(R.string.unsuccess_yanzheng)+",请稍后再试", Toast.LENGTH_LONG).show();
								cld.hide();
							}else{
								ExToast.makeText(mActivity, mActivity.getString(R.string.unsuccess_yanzheng), Toast.LENGTH_LONG).show();
							}
						}
					});
			cld.show();
		}else{
			PromptManager.showToastNoNetWork(mActivity);
		}
	}
	
	/**
	 * 登录（开始连接网络）
	 */
	public void loginTo(final String phone, final String code) {
		// Same login action as the social path, but the body comes from CommonUtil.getParams plus
		// type 2, mobile and smsCode.
		PromptManager.getInstance().LodingDialog(mActivity);
		String url = "http://app.portal.example:28080/andlife/base?action=login";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						// 返回内容含会话密钥和手机号，不输出
						Log.d("TAG2", "login response received");
						JsonObject jo;
						int flag;
						try {
							// Unlike the social path, a body that is not a JSON object or that
							// lacks flag only closes the dialog, with no toast.
							jo = new JsonParser().parse(response).getAsJsonObject();
							flag = jo.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.getInstance().dismissLoading();
							return;
						}
						Gson g = new Gson();
						// Any flag other than 1 counts as failure, and the server's message string
						// is shown as is.
						if (flag == 1) {
							LoginBean lb = g.fromJson(jo.getAsJsonObject("message"), LoginBean.class);
							String content	= sp.getString("T0003content", com.valdetra.hunanmobile.constans.Constants.T0003);
							ExToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
							((LoginActivity)mActivity).activitySetTag(lb.getMember_mobile());
							PromptManager.getInstance().dismissLoading();
							SharePreferenceUtil.getInstance(mActivity, "sp").setMobile(lb.getMember_mobile());
							SharePreferenceUtil.getInstance(mActivity, "sp").setMemberId(Integer.valueOf(lb.getMember_id()));
							SharePreferenceUtil.getInstance(mActivity, "sp").setIsUogin(true);
							SharePreferenceUtil.getInstance(mActivity, "sp").setKey(lb.getKey());
							SharePreferenceUtil.getInstance(mActivity, "sp").setMember_name(lb.getMember_name());
							SharePreferenceUtil.getInstance(mActivity, "sp").setPoint(lb.getPoint());
							SharePreferenceUtil.getInstance(mActivity, "sp").setTouxiang(lb.getMember_avatar());
							// Cookie syncing here is left to CommonUtil instead of the three
							// explicit syncs of the social path.
							CommonUtil.synCookies(mActivity);
							/**获取H币*/
							giveH();

							String from	= ((LoginActivity)mActivity).getFrom();
							((LoginActivity)mActivity).afterLogin(from);
						} else {
							ExToast.makeText(mActivity, jo.get("message").getAsString(), Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG2", error.getMessage(), error);
						PromptManager.getInstance().dismissLoading();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// CommonUtil.getParams supplies the base fields for version "2.0", and the phone
				// login fields are added on top.
				Map<String, String> map = CommonUtil.getParams(mActivity, "2.0");
				map.put("type",String.valueOf(2));
				map.put("mobile", phone);
				map.put("smsCode", code);
				return map;
			}
		};
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(10000, 1, 1.0F));
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(final View v){
		// The view id picks the action; a case acts only for views whose clicks are routed to this
		// listener.
		switch (v.getId()) {
		case R.id.btn_code://获取短信验证码
			// Requesting an SMS needs only a non-empty, valid phone; the code field is not checked
			// here.
			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				String content	= sp.getString("T0032content", com.valdetra.hunanmobile.constans.Constants.T0032);
				ExToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
				break;
			}
			if (!Validator.isMobile(phone)) {
				String content	= sp.getString("T0034content", com.valdetra.hunanmobile.constans.Constants.T0034);
				ExToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
				break;
			}
			getCode(phone);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register://注册
			Intent intent = new Intent(mActivity, RegisterActivity.class);
			startActivity(intent);
			break;

		case R.id.iv_weixin:
			// The listener is removed during the one-second delay so repeated taps cannot queue
			// several authorizations, then restored once authorization starts.
			v.setOnClickListener(null);
			PromptManager.getInstance().LodingDialog(mActivity);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loginWeix();
					v.setOnClickListener(SmsPasswordFragement.this);
				}
			},1000);

			break;
		case R.id.iv_qq:
			// Same delay-and-restore pattern as the WEIXIN case, starting a QQ authorization.
			v.setOnClickListener(null);
			PromptManager.getInstance().LodingDialog(mActivity);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loginQQ();
					v.setOnClickListener(SmsPasswordFragement.this);
				}
			},1000);
			break;
		case R.id.iv_weibo:
			// Same delay-and-restore pattern, starting a SINA authorization.
			v.setOnClickListener(null);
			PromptManager.getInstance().LodingDialog(mActivity);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loginWeibo();
					v.setOnClickListener(SmsPasswordFragement.this);
				}
			},1000);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取短信验证码（联网）
	 */
	public void getCode(final String phone) {
		// The button timer is started with 30000, 1000 and btn_code before the request goes out,
		// so it runs whatever the server answers.
		new TimeCountUtil(mActivity, 30000, 1000, btn_code).start();
		PromptManager.getInstance().LodingDialog(mActivity);
		String url = "http://app.portal.example:28080/andlife/base?action=getAuthCode";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						Log.d("TAG2", response);
						int flag;
						try {
							JsonObject jo = new JsonParser().parse(response).getAsJsonObject();
							flag = jo.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.showToastNoNetWork(mActivity);
							PromptManager.getInstance().dismissLoading();
							return;
						}
						// flag 1 shows the send-success text, 0 or 2 the send-failure text, and
						// any other value the no-network toast; each closes the dialog.
						if (flag == 1) {
							ExToast.makeText(mActivity, R.string.send_success, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();
						} else if (flag == 0||flag==2) {
							ExToast.makeText(mActivity, R.string.send_sms_fail, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();
						} else {
							PromptManager.showToastNoNetWork(mActivity);
							PromptManager.getInstance().dismissLoading();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG2", error.getMessage(), error);
						PromptManager.getInstance().dismissLoading();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				map.put("mobile", phone);
				long timestamp = System.currentTimeMillis();
				// Signed like the login calls, with the stored key, version "2.0" and the same
				// timestamp sent alongside.
				map.put("sign", SignCheckUtil.getDigest(
						String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()),
						"2.0", timestamp));
				map.put("timestamp", String.valueOf(timestamp));
				return map;
			}
		};
		// The first timeout is 30000 ms with one retry, and the retry timeout grows to 30000 +
		// 30000 × 1.0 = 60000 ms.
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(30000, 1, 1.0F));
		mQueue.add(stringRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The loading dialog is closed first either way; forwarding to mShareAPI lets the share
		// SDK finish an authorization and call umAuthListener.
		PromptManager.getInstance().dismissLoading();
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
