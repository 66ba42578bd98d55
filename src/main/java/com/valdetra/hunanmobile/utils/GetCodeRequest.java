/*
 * Volley request that asks the server to send an SMS verification code to a phone number. The
 * caller builds it with an activity, queue and button, calls setPhone, then start. start validates
 * the number, and only then starts a TimeCountUtil on the button, shows the loading dialog and
 * adds the request itself to the queue. Listener and ErrorListener show the outcome as a toast and
 * dismiss the loading dialog.
 */
package com.valdetra.hunanmobile.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.constans.Constants;

import java.util.Map;

/**
 * 获取短信验证码请求
 */
public class GetCodeRequest extends StringRequest {

    private String phone;
    private Activity mActivity;
    private Button btn_code;
    private RequestQueue mQueue;

    private GetCodeRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Must be called before start; a missing phone fails validation.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public GetCodeRequest(Activity activity, RequestQueue requestQueue, Button btn_code) {
        super(Method.POST, "http://app.portal.example:28080/andlife/base?action=getAuthCode", new Listener(activity), new ErrorListener(activity));
        this.mActivity = activity;
        this.mQueue = requestQueue;
        this.btn_code = btn_code;
    }

    public void start() {
        if (validate()) {
            request();
        }
    }

    private void request() {
        new TimeCountUtil(mActivity, 30000, 1000, btn_code).start();
        PromptManager.getInstance().LodingDialog(mActivity);
        // Uses a 30000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also
        // waits 30000 ms.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        mQueue.add(this);
    }

    /**
     * The activity must be a BaseActivity, since messages are read from its sp preferences with
     * Constants defaults. The empty check runs before the format check, so only one toast appears.
     */
    private boolean validate() {
        boolean check = true;
        if (TextUtils.isEmpty(phone)) {
            String str = ((BaseActivity) mActivity).sp.getString("T0032content", Constants.T0032);
            ExToast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
            check = false;
        } else if (!Validator.isMobile(phone)) {
            String str = ((BaseActivity) mActivity).sp.getString("T0034content", Constants.T0034);
            ExToast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
            check = false;
        }
        return check;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Adds mobile to the shared signed parameters, with version "2.0".
        Map<String, String> map = CommonUtil.getParams(mActivity, "2.0");
        map.put("mobile", phone);
        return map;
    }

    static class Listener implements Response.Listener<String> {

        private Activity mActivity;

        public Listener(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onResponse(String response) {
            Log.d("TAG2", response);
            JsonParser parser = new JsonParser();
            int flag;
            // A non-JSON body, a non-object top level or a missing flag field all reach the catch
            // and are handled exactly like a network error.
            try {
                flag = parser.parse(response).getAsJsonObject().get("flag").getAsInt();
            } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                // 返回内容无法解析，按请求失败处理
                new ErrorListener(mActivity).onErrorResponse(new VolleyError(e));
                return;
            }
            // A flag of 1 shows send_success, 0 or 2 shows send_sms_fail, and any other value
            // shows the no-network prompt; every branch dismisses the loading dialog.
            if (flag == 1) {
                ExToast.makeText(mActivity, R.string.send_success, Toast.LENGTH_LONG).show();
                finish();
            } else if (flag == 0 || flag == 2) {
                ExToast.makeText(mActivity, R.string.send_sms_fail, Toast.LENGTH_LONG).show();
                finish();
            } else {
                PromptManager.showToastNoNetWork(mActivity);
                finish();
            }
        }

        public void finish() {
            PromptManager.getInstance().dismissLoading();
        }
    }

    /**
     * Shows a toast, dismisses the loading dialog and logs. Listener also calls it for replies it
     * cannot parse.
     */
    static class ErrorListener implements Response.ErrorListener {
        private Activity mActivity;

        public ErrorListener(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ExToast.makeText(mActivity, "\u53d1\u9001\u5931\u8d25", Toast.LENGTH_LONG).show();
            PromptManager.getInstance().dismissLoading();
            Log.e("TAG2", volleyError.getMessage(), volleyError);
        }
    }

}
