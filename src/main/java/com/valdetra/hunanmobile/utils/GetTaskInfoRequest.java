/*
 * Volley POST for daily task information; the caller supplies the success listener, while failures
 * are only logged. getParams builds signed parameters from the "sp" preferences when Volley sends
 * the request.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取每日任务信息请求
 */
public class GetTaskInfoRequest extends StringRequest {

    private Context context;

    private GetTaskInfoRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public GetTaskInfoRequest(Context context, Response.Listener<String> listener) {
        super(Method.POST, "http://app.portal.example:28080/andlife/base?action=daily_task", listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG2", volleyError.getMessage(), volleyError);
            }
        });
        // Kept for getParams, which reads the preferences when Volley builds the body.
        this.context = context;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "2.0");
        // The key is sent only when logged in, yet sign is always computed from the stored key.
        // Sign and timestamp share one clock reading, so the digest matches the time value sent.
        if (SharePreferenceUtil.getInstance(context, "sp").getIsLogin()) {
            map.put("key", String.valueOf(SharePreferenceUtil.getInstance(context, "sp").getKey()));
        }
        long currentTimeMillis = System.currentTimeMillis();
        map.put("sign", SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(context, "sp").getKey()), "2.0", currentTimeMillis));
        map.put("timestamp", String.valueOf(currentTimeMillis));
        return map;
    }
}
