/*
 * Fetches the user's level once on create, when connected, and shows the grade name, a progress
 * bar and an experience label. The POST sends the parameters built by CommonUtil.getParams with
 * "2.0". Gson parses the reply: flag 1 means "message" holds a LevelBean, and any other flag shows
 * a failure text. Transport errors show the no-network toast.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.bean.LevelBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.PromptManager;

import java.util.Map;

/**
 * 我的等级：等级名称和经验值
 */
public class LevelActivity extends BaseActivity {
    TextView tv_grade_name;
    TextView tv_exp;
    ProgressBar pb_exp;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setLayoutView(R.layout.activity_level);
        setTitleText("我的等级");
        hideTitleRight();
        showTvBack();
        setCutOffLine();
        tv_grade_name = (TextView) findViewById(R.id.tv_grade_name);
        tv_exp = (TextView) findViewById(R.id.tv_exp);
        pb_exp = (ProgressBar) findViewById(R.id.pb_exp);
        mQueue = Volley.newRequestQueue(this);
        // Without a connection nothing is requested, and the screen shows only the toast.
        if (NetUtils.isConnected(this)) {
            getLevel();
        } else {
            PromptManager.showToastNoNetWork(this);
        }
    }

    /**
     * Left empty because the right title action is hidden on this screen.
     */
    @Override
    public void rightClick() {
    }

    public void getLevel() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.URL_QUERY_EXP, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("TAG2", s);
                JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
                if (jo.get("flag").getAsInt() == 1) {
                    LevelBean bean = new Gson().fromJson(jo.getAsJsonObject("message"), LevelBean.class);
                    // Both values arrive as strings and are parsed to int. For example, member
                    // "350" and finish "500" give max 500, progress 350 and the label "经验值
                    // 350/500". Non-numeric text throws NumberFormatException.
                    int member_exppoints = Integer.valueOf(bean.getMember_exppoints());
                    int finish_exppoints = Integer.valueOf(bean.getFinish_exppoints());
                    tv_grade_name.setText(bean.getGrade_name());
                    // The max is set before the progress because ProgressBar clamps progress to
                    // the current max. With the default max of 100, setting progress 350 first
                    // would store 100.
                    pb_exp.setMax(finish_exppoints);
                    pb_exp.setProgress(member_exppoints);
                    tv_exp.setText("经验值 " + member_exppoints + "/" + finish_exppoints);
                } else {
                    tv_exp.setText("获取等级失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG2", volleyError.getMessage(), volleyError);
                PromptManager.showToastNoNetWork(LevelActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return CommonUtil.getParams(LevelActivity.this, "2.0");
            }
        };
        // 10-second timeout and one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        mQueue.add(stringRequest);
    }
}
