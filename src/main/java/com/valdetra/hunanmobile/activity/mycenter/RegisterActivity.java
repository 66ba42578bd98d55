/*
 * Runs the account sign-up screen, which takes a nickname, phone number, SMS code, password and
 * optional invite code. The code button asks the server to send an SMS code, and the register
 * button checks the fields and then opens a CheckLoginDialog. The dialog's doOk callback posts the
 * registration through the shared Volley queue. On success the phone number becomes a push tag,
 * sent through mHandler and mTagsCallback, and the screen closes. A third-party login type and
 * token from the launching intent add an openid field to that request.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.dialog.CheckLoginDialog;
import com.valdetra.hunanmobile.jpush.ExampleUtil;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.TimeCountUtil;
import com.valdetra.hunanmobile.utils.Validator;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each field is read and trimmed in onClick at the moment a button is pressed.
	 */
	private EditText et_phone, et_nickname, et_phone_code, et_login_password,
			et_invite_code;
	private Button btn_reginster, btn_code;
	private TextView btn_login;
	private RequestQueue mQueue;
	private MessageReceiver mMessageReceiver;
	/**
	 * A new dialog is built on each register click, and its callbacks reach it through this field
	 * to dismiss or hide it and to count errors.
	 */
	CheckLoginDialog checkLoginDialog;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * MessageReceiver only acts on broadcasts with this action.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	 protected static final String TAG = "LoginActivity";
		private static final int MSG_SET_ALIAS = 1001;
		/**
		 * Message code handled by mHandler, whose obj must be the Set<String> of tags to apply.
		 */
		private static final int MSG_SET_TAGS = 1002;
		
		
		/**
		 * Both come from the launching intent's "three" and "token" extras and stay null when the
		 * intent lacks them.
		 */
		String threeLogin=null;
		String token=null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_register);
		
		Intent intent=getIntent();
		if(intent!=null){
			threeLogin=intent.getStringExtra("three");
			token=intent.getStringExtra("token");
		}

		initTitle();
		initView();
		registerMessageReceiver();
	}

	public void initTitle() {
		hideTitleRight();
		showTvBack();
		setTitleText(getString(R.string.title_register));
		hideCutOffLine();
	}

	/**
	 * The anonymous Volley and dialog listeners use this field as their Context, because inside
	 * them `this` is the listener.
	 */
	Activity mActivity = this;

	public void initView() {
		// getCode and register share this one queue, so initView must run before either button can
		// send a request.
		mQueue = Volley.newRequestQueue(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_phone_code = (EditText) findViewById(R.id.et_code);
		et_login_password = (EditText) findViewById(R.id.et_password);
		et_invite_code = (EditText) findViewById(R.id.et_invite_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		btn_reginster = (Button) findViewById(R.id.btn_register);
		btn_login = (TextView) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_reginster.setOnClickListener(this);
	}

	public void getCode(final String phone) {
		// The countdown, 30000 ms long with a 1000 ms tick on btn_code, starts before the request
		// is queued, so it runs whatever the server answers.
		TimeCountUtil time2 = new TimeCountUtil(this, 30000, 1000, btn_code);
		time2.start();
		// Each response and error branch below dismisses this loading dialog.
		PromptManager.getInstance().LodingDialog(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://mobile-service.example:28080/andlife/base?action=getAuthCode",

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("TAG2", response);

						JsonParser jsonParser = new JsonParser();
						int flag;
						// A body that is not a JSON object throws IllegalStateException, and a
						// missing "flag" throws NullPointerException; both lead to the no-network
						// toast.
						try {
							JsonObject jsonObject = jsonParser.parse(response)
									.getAsJsonObject();
							flag = jsonObject.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.showToastNoNetWork(RegisterActivity.this);
							PromptManager.getInstance().dismissLoading();
							return;
						}
						Gson mGson = new Gson();
						// Flag 1 shows the text stored under "T0009content", or Constants.T0009 if
						// none is stored; 0 or 2 show send_sms_fail; any other value shows the
						// no-network toast.
						if (flag == 1) {// 校验成功
							String t0009ContentStr = sp.getString(
									"T0009content", Constants.T0009);
							ExToast.makeText(mActivity, t0009ContentStr,
									Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();
						} else if (flag == 0 || flag == 2) {
							ExToast.makeText(mActivity,
									R.string.send_sms_fail, Toast.LENGTH_LONG)
									.show();
							PromptManager.getInstance().dismissLoading();
						} else {
							PromptManager.showToastNoNetWork(RegisterActivity.this);
							PromptManager.getInstance().dismissLoading();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						// A transport failure is only logged; the user sees the loading dialog
						// close with no message.
						Log.e("TAG2", error.getMessage(), error);
						PromptManager.getInstance().dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> hashParam = new HashMap<String, String>();
				hashParam.put("version", "2.0");// 版本号
				hashParam.put("mobile", phone);

				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil
						.getInstance(mActivity, "sp").getKey()),
						"2.0", timestamp);
				hashParam.put("sign", sign);
				hashParam.put("timestamp", String.valueOf(timestamp));
				return hashParam;
			}
		};

		// The timeout is 30000 ms with one retry and a backoff multiplier of 1.0, so the retry
		// waits 30000 + 30000 × 1.0 = 60000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0F));

		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			// An empty number shows the T0032 text; a number that fails Validator.isMobile shows a
			// fixed format message. Only a number that passes both reaches getCode.
			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ExToast.makeText(
						mActivity,
						sp.getString("T0032content", Constants.T0032),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (!Validator.isMobile(phone)) {
				ExToast.makeText(mActivity, "手机号格式不正确", Toast.LENGTH_LONG)
						.show();
				return;
			}
			getCode(phone);
			break;

		case R.id.btn_register:
			// These are final so the dialog's doOk callback registers with the values captured at
			// this click, not any later edits.
			final String phone_register = et_phone.getText().toString().trim();
			final String phone_code_register = et_phone_code.getText()
					.toString().trim();
			final String login_password = et_login_password.getText()
					.toString().trim();
			final String invite_code = et_invite_code.getText().toString()
					.trim();
			final String nickname = et_nickname.getText().toString().trim();
			// The checks run in this order: nickname, phone empty, phone format, SMS code,
			// password. The first one that fails shows its message and stops; the invite code is
			// never checked and may be empty.
			if (TextUtils.isEmpty(nickname)) {
				ExToast.makeText(mActivity,
						sp.getString("T0038content", Constants.T0038),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(phone_register)) {
				ExToast.makeText(mActivity,
						sp.getString("T0032content", Constants.T0032),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (!Validator.isMobile(phone_register)) {
				ExToast.makeText(mActivity,
						sp.getString("T0034content", Constants.T0034),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(phone_code_register)) {
				ExToast.makeText(mActivity,
						sp.getString("T0035content", Constants.T0035),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(login_password)) {
				ExToast.makeText(mActivity,
						sp.getString("T0033content", Constants.T0033),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The dialog opens only when NetUtils reports a connection; otherwise only the
			// no-network toast appears.
			if (NetUtils.isConnected(this)) {
				checkLoginDialog = new CheckLoginDialog(this);
				checkLoginDialog
						.setClickYanZheng(new CheckLoginDialog.GetConfirmLoginInterface() {
							@Override
							public void doOk() {
								register(phone_register, phone_code_register,
										login_password, invite_code, nickname);
								checkLoginDialog.dismiss();
							}

							@Override
							public void doError() {
								// After the error is counted, only a count of exactly 3 shows the
								// "try later" suffix and hides the dialog; every other count shows
								// the plain failure text.
								checkLoginDialog.addError();
								int errorNum = checkLoginDialog.getErrorNum();
								if (errorNum == 3) {
									// 认证失败
									ExToast.makeText(mActivity,
											mActivity
													.getString(R.string.unsuccess_yanzheng)
													+ ",请稍后再试",
											Toast.LENGTH_LONG).show();
									checkLoginDialog.hide();

								} else {
									ExToast.makeText(
											mActivity,
											mActivity
													.getString(R.string.unsuccess_yanzheng),
											Toast.LENGTH_LONG).show();
								}
							}
						});
				checkLoginDialog.show();

			} else {
				PromptManager.showToastNoNetWork(RegisterActivity.this);
			}

			break;
		case R.id.btn_login:
			// The login link just finishes this activity.
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Left empty; initTitle hides the title's right-hand control.
	 */
	@Override
	public void rightClick() {

	}

	/**
	 * POSTs the registration. Flag 1 shows the T0007 text, tags the push client with the phone
	 * number, sets registerFirst and finishes; any other flag shows the server's "message" text.
	 */
	public void register(final String phone, final String authCode,
			final String password, final String inviteCode,
			final String nickname) {
		PromptManager.getInstance().LodingDialog(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://mobile-service.example:28080/andlife/base?action=register",

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("TAG2", response);

						JsonParser jsonParser = new JsonParser();
						JsonObject jsonObject;
						int flag;
						// Unlike getCode, a body that cannot be parsed here only closes the
						// loading dialog and shows no toast.
						try {
							jsonObject = jsonParser.parse(response)
									.getAsJsonObject();
							flag = jsonObject.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.getInstance().dismissLoading();
							return;
						}
						Gson mGson = new Gson();
						if (flag == 1) {
							String t0007ContentStr = sp.getString(
									"T0007content", Constants.T0007);
							ExToast.makeText(mActivity, t0007ContentStr,
									Toast.LENGTH_LONG).show();
							
							// setTag only queues a message on mHandler, so the finish below does
							// not wait for the push service.
							setTag(phone);
												
							PromptManager.getInstance().dismissLoading();
							SharePreferenceUtil.getInstance(mActivity,
									"sp").setRegisterFirst(true);
							finish();
						} else {

							ExToast.makeText(mActivity,
									jsonObject.get("message").getAsString(),
									Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						Log.e("TAG2", error.getMessage(), error);
						PromptManager.getInstance().dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> hashParam = new HashMap<String, String>();
				// The device id is read from the "sp" preferences.
				hashParam.put(
						"imei",
						SharePreferenceUtil.getInstance(mActivity,
								"sp").getEmsi());// 设备id
				hashParam.put("version", "2.0");
				hashParam.put("smsCode", authCode);
				hashParam.put("mobile", phone);
				hashParam.put("password", password);
				hashParam.put("nickname", nickname);
				hashParam.put("inviteCode", inviteCode);

				// The openid key depends on threeLogin; for example "three"="WEIXIN" with
				// "token"="abc" adds wxopenid=abc. Any other login type, or either value being
				// null, adds no openid field.
				if(threeLogin!=null&&token!=null){
				if(threeLogin.equals("QQ")){
					hashParam.put("qqopenid", token);
				}else if(threeLogin.equals("WEIXIN")){
					hashParam.put("wxopenid", token);
				}else if(threeLogin.equals("SINA")){
					hashParam.put("sinaopenid", token);
				}
				}
				
				
				long timestamp = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil
						.getInstance(mActivity, "sp").getKey()),
						"2.0", timestamp);
				hashParam.put("sign", sign);
				hashParam.put("timestamp", String.valueOf(timestamp));
				return hashParam;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0F));

		mQueue.add(stringRequest);
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered with the highest priority in onCreate; onDestroy must unregister this same
		// instance.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	
	/**
	 * Acts only on MESSAGE_RECEIVED_ACTION, building a text from the "message" extra and adding
	 * the "extras" extra when ExampleUtil says it is not empty.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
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
	
	@Override
	protected void onDestroy() {
		// Undoes the registerReceiver call made in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Built during activity construction with the no-arg Handler constructor, so it runs on the
	 * thread that created the activity, and delayed retries are posted back there.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			case MSG_SET_TAGS:
				// Passes a null alias, so only the tag set from msg.obj is supplied.
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj,
						mTagsCallback);
			
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Code 0 is logged as success. Code 6002 re-queues the same tags after 1000 × 60 = 60000 ms
	 * when ExampleUtil reports a connection, so each further timeout schedules another attempt.
	 * Any other code is logged as an error.
	 */
	final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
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
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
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
	/**
	 * An empty tag returns at once. Otherwise the tag is split on commas into a LinkedHashSet,
	 * which drops duplicates and keeps order, so "a,b,a" becomes {a, b]. One item that fails
	 * ExampleUtil.isValidTagAndAlias cancels the whole call, and a phone number with no comma
	 * becomes a single tag.
	 */
	final void setTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		// 检查 tag 的有效性
				// ","隔开的多个 转换成 Set 
						String[] sArray = tag.split(",");
						Set<String> tagSet = new LinkedHashSet<String>();
						for (String sTagItme : sArray) {
							if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
								
								return;
							}
							tagSet.add(sTagItme);
						}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}
}
