/*
 * Validates the old, new and confirmation password fields, then POSTs a password change as form
 * parameters through a Volley queue and maps the numeric "flag" in the JSON reply to a toast.
 * onCreate inflates the layout and binds the three EditText fields, which the click handler
 * updatePassword2 reads. updatePassword3 then shows a loading dialog that every response and error
 * path dismisses. Only a flag of 1 closes the screen; every other outcome leaves the user on the
 * form to try again.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.ActivityDispatcher;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改密码页面
 */
public class UpdatePasswordActivity extends BaseActivity {
	@Override
	public void rightClick() {
	}

	/**
	 * Created lazily on the first submit and reused for later ones, so repeated taps share one
	 * queue.
	 */
	private RequestQueue mQueue;

	private EditText et_old_password;

	private EditText et_new_password;

	private EditText et_confirm_password;

	public static AbTitleBar mAbTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_update_password);
		InitView();
	}

	public void updatePassword2(View view) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// All three inputs are trimmed before the checks, so a field of only spaces counts as
		// empty and "abc " matches "abc" as confirmation.
		String oldPassword = et_old_password.getText().toString().trim();
		String newPassword = et_new_password.getText().toString().trim();
		String newPassowrdConfirm = et_confirm_password.getText().toString().trim();
		// Checks run in a fixed order and stop at the first failure: old password empty, new
		// password empty, confirmation mismatch, then no connectivity. An empty confirmation with
		// a filled new password falls into the mismatch case.
		if (TextUtils.isEmpty(oldPassword)) {
			ExToast.makeText(this, sp.getString("T0023content", Constants.T0023), Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(newPassword)) {
			ExToast.makeText(this, sp.getString("T0024content", Constants.T0024), Toast.LENGTH_LONG).show();
		} else if (!newPassword.equals(newPassowrdConfirm)) {
			ExToast.makeText(this, sp.getString("T0025content", Constants.T0025), Toast.LENGTH_LONG).show();
		} else if (NetUtils.isConnected(this)) {
			updatePassword3(oldPassword, newPassword);
		} else {
			PromptManager.showToastNoNetWork(UpdatePasswordActivity.this);
		}
	}

	public void updatePassword3(final String old_password, final String new_password) {
		// The dialog stays up until one of the listener branches below calls dismissLoading.
		PromptManager.getInstance().LodingDialog(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://server.example:28080/andlife/base?action=updatePassword",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("TAG2", s);
						JsonParser parser = new JsonParser();
						int flag;
						// A body that is not JSON, is not an object, or lacks "flag" is treated
						// like a network failure and returns before any flag is examined.
						try {
							JsonElement element = parser.parse(s);
							JsonObject obj = element.getAsJsonObject();
							flag = obj.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.showToastNoNetWork(UpdatePasswordActivity.this);
							PromptManager.getInstance().dismissLoading();
							return;
						}
						Gson gson = new Gson();
						// Each known flag picks its prompt text from the shared preferences,
						// falling back to the matching Constants value when no override is stored;
						// an unknown value shows the no-network toast.
						if (flag == 1) {
							String text = sp.getString("T0010content", Constants.T0010);
							ExToast.makeText(UpdatePasswordActivity.this, text, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();
							// Success closes the activity, so the user returns to the previous
							// screen.
							UpdatePasswordActivity.this.finish();
						} else if (flag == 0) {
							String text = sp.getString("T0012content", Constants.T0012);
							ExToast.makeText(UpdatePasswordActivity.this, text, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();

						} else if (flag == 2) {
							String text = sp.getString("T0013content", Constants.T0013);
							ExToast.makeText(UpdatePasswordActivity.this, text, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();

						} else if (flag == 3) {
							String text = sp.getString("T0014content", Constants.T0014);
							ExToast.makeText(UpdatePasswordActivity.this, text, Toast.LENGTH_LONG).show();
							PromptManager.getInstance().dismissLoading();

						} else if (flag == 4) {
							ExToast.makeText(UpdatePasswordActivity.this, R.string.has_no_user_id, Toast.LENGTH_LONG)
									.show();
							PromptManager.getInstance().dismissLoading();
						} else {
							PromptManager.showToastNoNetWork(UpdatePasswordActivity.this);
							PromptManager.getInstance().dismissLoading();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Transport errors only log and hide the dialog; no message is shown to
						// the user here.
						Log.e("TAG2", volleyError.getMessage(), volleyError);
						PromptManager.getInstance().dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mapst = new HashMap<>();
				mapst.put("version", "2.0");
				mapst.put("oldPassword", old_password);
				mapst.put("newPassword", new_password);
				// Read from the "sp" preferences when the request body is built, so the currently
				// stored key goes with the request.
				String key = String.valueOf(SharePreferenceUtil.getInstance(
						UpdatePasswordActivity.this, "sp").getKey());
				mapst.put("key", key);
				// The same millisecond value feeds the digest and the "timestamp" field, so both
				// describe the identical moment.
				long millis = System.currentTimeMillis();
				String sign = SignCheckUtil.getDigest(key, "2.0", millis);
				mapst.put("sign", sign);
				mapst.put("timestamp", String.valueOf(millis));
				return mapst;
			}
		};
		// Ten-second initial timeout, one retry, backoff multiplier 1: Volley grows the timeout by
		// timeout times multiplier, so the retry waits 10000 + 10000 = 20000 ms.
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(1000 * 10,
						1,
						1));
		mQueue.add(stringRequest);

	}

	private void specialTile() {
	}

	private void InitView() {
		initTitle();
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
	}

	private void initTitle() {
		specialTile();
		showTvBack();
		setTitleText(getString(R.string.update_password_title));
		hideTitleRight();
		setCutOffLine();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void forgetPassword(View view) {
		ActivityDispatcher.StartActivityAfterLogin(this, ForgetPasswordActivity.class);

	}
}
