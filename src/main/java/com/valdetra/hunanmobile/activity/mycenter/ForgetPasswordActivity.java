/*
 * Resets the account password for the mobile number stored in preferences, which fills the phone
 * field and cannot be edited. sendCode hands that number, the shared Volley queue and the code
 * button to GetCodeRequest. resetPassword checks the inputs in a fixed order, showing a toast for
 * the first failure, and calls reset only when all pass and the device is online. reset shows a
 * loading dialog and posts phone, code and new password; the success, server-error, parse-failure
 * and network-error branches each dismiss it.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.GetCodeRequest;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.Validator;

import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity{
	private Button btn_code;
	private EditText et_phone, et_code, et_password, et_confirm_password;
	private RequestQueue mQueue;
	Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_forget_password);
		initTitle();
		InitView();
	}
	private void initTitle() {
		showTvBack();
		setTitleText(getString(R.string.forget_password));
		hideTitleRight();
		setCutOffLine();
	}
	private void InitView() {
		// mActivity must be set before initPhone, which passes it to the preference lookup;
		// assigned later, it would still be null there.
		mActivity = this;
		btn_code = (Button) findViewById(R.id.btn_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		initPhone();
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		// One queue per activity, shared by sendCode and reset.
		mQueue = Volley.newRequestQueue(this);
	}
	
	private void initPhone() {
		// Neither clickable nor focusable, so the user cannot change the number that the code and
		// the reset are sent for.
		et_phone.setClickable(false);
		et_phone.setText(SharePreferenceUtil.getInstance(mActivity, "sp").getMobile());
		 et_phone.setFocusable(false);
	}
	
	public void sendCode(View v) {
		// A new GetCodeRequest is built on each tap, using the read-only phone text.
		GetCodeRequest codeRequest = new GetCodeRequest(mActivity, mQueue,btn_code);
		codeRequest.setPhone(CommonUtil.getText(et_phone));
		codeRequest.start();
	}
	
	public void resetPassword(View v) {
		String code = CommonUtil.getText(et_code);
		String phone = CommonUtil.getText(et_phone);
		String password = CommonUtil.getText(et_password);
		String confirmPassword = CommonUtil.getText(et_confirm_password);
		// Checks stop at the first failure: empty phone, invalid mobile, empty code, empty
		// password, confirmation mismatch, then no network. For example, password "abc" with
		// confirmation "abd" shows the mismatch toast and sends nothing.
		if(TextUtils.isEmpty(phone)) {
			String tost=sp.getString("T0032content", Constants.T0032);
			ExToast.makeText(mActivity,tost, Toast.LENGTH_LONG).show();
		}else if(!Validator.isMobile(phone)) {
			String tost=sp.getString("T0034content", Constants.T0034);
			ExToast.makeText(mActivity, tost,  Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(code)) {
			ExToast.makeText(this, sp.getString("T0035content", Constants.T0035), Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(password)) {
			ExToast.makeText(this, sp.getString("T0024content", Constants.T0024), Toast.LENGTH_LONG).show();
		}else if(!password.equals(confirmPassword)) {
			ExToast.makeText(this, sp.getString("T0025content", Constants.T0025), Toast.LENGTH_LONG).show();
		}else if(NetUtils.isConnected(ForgetPasswordActivity.this)){
			reset(phone,code,password);
		} else {
			PromptManager.showToastNoNetWork(ForgetPasswordActivity.this);
		}
	}
	
	public void reset(final String phone,final String code,final String password) {
		// The dialog is shown before the request is queued, and the listeners below dismiss it.
		PromptManager.getInstance().LodingDialog(this);
		String url = "http://app.mobilelife.example:28080/andlife/base?action=forgetPassword";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url ,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("TAG2", response);
						JsonParser parser = new JsonParser();
						JsonObject jsonObject;
						int flag;
						// A body that is not JSON, not an object, or has no "flag" closes the
						// dialog and returns without any message.
						try {
							jsonObject = parser.parse(response)
									.getAsJsonObject();
							flag = jsonObject.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.getInstance().dismissLoading();
							return;
						}
						Gson gson = new Gson();
						// A flag of 1 means success and shows a fixed text; any other value shows
						// the server's "message" field.
						if (flag == 1) {
							String tost=sp.getString("T0010content",Constants.T0010);
							ExToast.makeText(ForgetPasswordActivity.this,tost, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();
						} else {
							String erros = jsonObject.get("message").getAsString();
							ExToast.makeText(ForgetPasswordActivity.this,erros , Toast.LENGTH_LONG).show();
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
				// Starts from the common parameters built with "2.0"; the three fields are put
				// after them, so they replace any same-named entries.
				Map<String, String> map = CommonUtil.getParams(mActivity,"2.0");
				map.put("password", password);
				map.put("phone", phone);
				map.put("code", code);
				return map;
			};
		};
		// 10 s timeout with one retry; Volley grows the timeout by the multiplier, so the retry
		// waits 20 s, about 30 s at most before onErrorResponse.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0f)); 
		mQueue.add(stringRequest);
	}
}
