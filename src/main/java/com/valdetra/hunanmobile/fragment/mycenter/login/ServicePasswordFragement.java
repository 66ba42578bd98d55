/*
 * Signs a user in, either with a phone number and password or with a token from QQ, WeChat or Sina
 * Weibo obtained through the UMeng share API. The password path runs onClick, then login, which
 * checks the fields and opens a CheckLoginDialog; that dialog's doOk calls loginTo(phone,
 * password). The third-party path runs loginQQ, loginWeix or loginWeibo, then umAuthListener,
 * which saves the platform name in preferences and calls loginTo(token), whose getParams reads
 * that name back. Both paths post to the same login endpoint and, on flag 1, save the member data,
 * set cookies, call giveH and pass control to the host LoginActivity. The Volley queue is created
 * in initView and stopped in onDestroyView, and one instance is shared through getInstance until
 * delete clears it.
 */
package com.valdetra.hunanmobile.fragment.mycenter.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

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
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.bean.LoginBean;
import com.valdetra.hunanmobile.dialog.CheckLoginDialog;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.Validator;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class ServicePasswordFragement extends Fragment implements View.OnClickListener {
    /**
     * The single shared instance; volatile so the double-checked locking in getInstance never sees
     * a partly built object.
     */
    private static volatile ServicePasswordFragement mServicePasswordFragement;
    /**
     * Kept across onCreateView calls, so a rebuilt view hierarchy reuses the same inflated layout
     * and the text typed into its fields.
     */
    private View view;
    private EditText et_phone;
    private EditText et_password;
    private RequestQueue mQueue;
    SharedPreferences sp;
    private StringRequest stringRequest;
    private UMShareAPI mShareAPI = null;
    SHARE_MEDIA platform = null;
    Handler handler = new Handler();

    /**
     * Set in onAttach and used as the context everywhere; on a successful login it is cast to
     * LoginActivity, so the host must be that class.
     */
    Activity mActivity;

    /**
     * The first null check skips the lock once an instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from creating two fragments.
     */
    public static ServicePasswordFragement getInstance() {
        if (mServicePasswordFragement == null) {
            synchronized (ServicePasswordFragement.class) {
                if (mServicePasswordFragement == null) {
                    mServicePasswordFragement = new ServicePasswordFragement();
                }
            }
        }
        return mServicePasswordFragement;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Clears any loading dialog still showing when the fragment comes back to the front, for
        // example after an OAuth screen.
        PromptManager.getInstance().dismissLoading();
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_service_password, container, false);
        }
        // A cached view may still be attached to the old container, and adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        initTitle();
        initView(view);
        // mShareAPI and sp must be set here before any click or auth callback, because login, the
        // listeners and the loginX methods all read them.
        mShareAPI = UMShareAPI.get(mActivity);
        sp = mActivity.getSharedPreferences("sp", mActivity.MODE_PRIVATE);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the queue's dispatch threads so no further queued requests are sent after the view
        // is gone; the next onCreateView builds a fresh queue in initView.
        mQueue.stop();
        super.onDestroyView();
    }


    public void initTitle() {

    }

    public void initView(View view) {
        // A new queue is made on every view creation, paired with the stop in onDestroyView.
        mQueue = Volley.newRequestQueue(mActivity);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_password = (EditText) view.findViewById(R.id.et_password);
        // Only the password button is wired here; the third-party methods below are not called
        // within this class.
        view.findViewById(R.id.btn_login).setOnClickListener(this);


    }

    /**
     * Each of the three platform methods sets platform and starts UMeng OAuth with the shared
     * umAuthListener; the result comes back through onActivityResult.
     */
    public void loginWeibo() {
        platform = SHARE_MEDIA.SINA;
        mShareAPI.doOauthVerify(mActivity, platform, umAuthListener);
    }

    public void loginWeix() {
        platform = SHARE_MEDIA.WEIXIN;
        mShareAPI.doOauthVerify(mActivity, platform, umAuthListener);

    }

    /**
     * Only drops the static reference, so the next getInstance builds a new fragment; the current
     * instance keeps its state.
     */
    public static void delete() {
        mServicePasswordFragement = null;
    }

    public void loginQQ() {
        platform = SHARE_MEDIA.QQ;
        mShareAPI.doOauthVerify(mActivity, platform, umAuthListener);
    }

    /**
     * The platform name must be saved before loginTo runs, because the request's getParams reads
     * it back to choose the type code and field name.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            ExToast.makeText(mActivity, "授权成功", Toast.LENGTH_LONG).show();
            PromptManager.getInstance().dismissLoading();
            // When offline, nothing is saved and no request is sent; only the no-network toast
            // appears.
            if (NetUtils.isConnected(mActivity)) {
                if (platform.equals(SHARE_MEDIA.QQ)) {
                    SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("QQ");
                    SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
                    // QQ and Sina send the access_token value, while WeChat sends unionid.
                    loginTo(data.get("access_token"));
                } else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("WEIXIN");
                    SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
                    loginTo(data.get("unionid"));
                } else if (platform.equals(SHARE_MEDIA.SINA)) {
                    SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("SINA");
                    SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
                    loginTo(data.get("access_token"));
                }
            } else {
                PromptManager.showToastNoNetWork(mActivity);
            }
            // Only the field names are logged; the values hold auth tokens
            Log.d("user info", "user info:" + data.keySet());
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ExToast.makeText(mActivity, "Authorize fail", Toast.LENGTH_LONG).show();
            PromptManager.getInstance().dismissLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            PromptManager.getInstance().dismissLoading();
            ExToast.makeText(mActivity, "Authorize cancel", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * For example, with the saved name "QQ" the body gains type=3 and qqopenid=<token>; "WEIXIN"
     * gives 5 and wxopenid, and "SINA" gives 4 and sinaopenid. Any other name adds no type field.
     */
    final void loginTo(String data) {
        // Every outcome below dismisses this dialog: success, a non-1 flag, an unreadable body and
        // a network error.
        PromptManager.getInstance().LodingDialog(mActivity);
        final StringRequest request = new StringRequest(Request.Method.POST, "http://app.service.example:28080/andlife/base?action=login", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The response carries the session key, so its body is not logged
                Log.d("TAG2", "login response received");
                JsonParser jsonparser = new JsonParser();
                JsonObject jsonobj;
                int flag;
                try {
                    // A body that is not JSON or not an object, or one with no "flag" member (get
                    // returns null, so getAsInt throws NullPointerException), ends with the dialog
                    // closed and no message shown.
                    jsonobj = jsonparser.parse(s).getAsJsonObject();
                    flag = jsonobj.get("flag").getAsInt();
                } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                    PromptManager.getInstance().dismissLoading();
                    return;
                }
                Gson gson = new Gson();
                // When flag is 1, "message" is an object mapped to LoginBean; for any other flag
                // it is read as a string and shown to the user.
                if (flag == 1) {
                    LoginBean loginBean = gson.fromJson(jsonobj.getAsJsonObject("message"), LoginBean.class);
                    // The success text is read from preferences under T0003content, with
                    // Constants.T0003 as the default.
                    String T0003 = sp.getString("T0003content", com.valdetra.hunanmobile.constans.Constants.T0003);
                    ExToast.makeText(mActivity, T0003, Toast.LENGTH_LONG).show();
                    ((LoginActivity) mActivity).activitySetTag(loginBean.getMember_mobile());
                    PromptManager.getInstance().dismissLoading();
                    // The key and mobile stored here are read back by the cookie calls and by
                    // giveHTo, so these writes must come before them.
                    SharePreferenceUtil.getInstance(mActivity, "sp").setMobile(loginBean.getMember_mobile());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setMemberId(Integer.valueOf(loginBean.getMember_id()));
                    SharePreferenceUtil.getInstance(mActivity, "sp").setIsUogin(true);
                    SharePreferenceUtil.getInstance(mActivity, "sp").setKey(loginBean.getKey());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setMember_name(loginBean.getMember_name());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setPoint(loginBean.getPoint());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setTouxiang(loginBean.getMember_avatar());
                    // Sets the stored session values as cookies for three base URLs; the second
                    // and third calls also pass the mobile again and the member id as text.
                    CookieManagerUtils.synCookies(mActivity, "http://app.service.example:30080/app/", SharePreferenceUtil.getInstance(mActivity, "sp").getKey(), SharePreferenceUtil.getInstance(mActivity, "sp").getMobile());
                    CookieManagerUtils.synCookies(mActivity, "http://app.service.example:29080/hihunan/static/hihunan/", SharePreferenceUtil.getInstance(mActivity, "sp").getKey(), SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(), SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(), String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMemberId()));
                    CookieManagerUtils.synCookies(mActivity, "http://app.service.example:28080/andlife/", SharePreferenceUtil.getInstance(mActivity, "sp").getKey(), SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(), SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(), String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMemberId()));
                    // A follow-up call whose reply is only logged; it does not hold up the
                    // hand-off below.
                    giveH();
                    // Passes the activity's own from value back to it so the activity decides
                    // where to go after login.
                    String from = ((LoginActivity) mActivity).getFrom();
                    ((LoginActivity) mActivity).afterLogin(from);
                } else {
                    // On failure the server's message is shown as it is.
                    ExToast.makeText(mActivity, jsonobj.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    PromptManager.getInstance().dismissLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged; the user sees the dialog close with no toast.
                Log.e("TAG2", volleyError.getMessage(), volleyError);
                PromptManager.getInstance().dismissLoading();
            }
        }) {
            //在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from the common parameters CommonUtil builds for version "2.0", then adds
                // the fields for the saved platform.
                Map<String, String> params = CommonUtil.getParams(mActivity, "2.0");
                String kind = SharePreferenceUtil.getInstance(mActivity, "sp").getThreeLogin();
                if (kind.equals("QQ")) {
                    params.put("type", String.valueOf(3));
                    params.put("qqopenid", data);
                } else if (kind.equals("WEIXIN")) {
                    params.put("type", String.valueOf(5));
                    params.put("wxopenid", data);
                } else if (kind.equals("SINA")) {
                    params.put("type", String.valueOf(4));
                    params.put("sinaopenid", data);
                }
                return params;
            }
        };
        // The timeout starts at 10 s with one retry and a backoff multiplier of 1.0. Volley adds
        // timeout × multiplier before the retry, so the second attempt waits 20 s, for up to about
        // 30 s in all.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(request);
    }

    /**
     * Kept as a field so the anonymous callbacks in login can reach the dialog they belong to; a
     * new one is made for each attempt.
     */
    CheckLoginDialog cld;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding to UMeng is what delivers the OAuth result to umAuthListener.
        PromptManager.getInstance().dismissLoading();
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When offline, the call is skipped without any message.
     */
    public void giveH() {
        if (NetUtils.isConnected(mActivity)) {
            giveHTo();
        }

    }

    /**
     * Sends a signed POST using the stored key and mobile; nothing in the app depends on its
     * result, which is only logged.
     */
    public void giveHTo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.service.example:28080/andlife//stream/giveH", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("TAG2", s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG2", volleyError.getMessage(), volleyError);
            }
        }) {
            //在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
                map.put("phone", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMobile()));
                map.put("version", "2.0");
                // The same time value goes into the digest and the timestamp field, so the
                // signature and timestamp agree.
                long time = System.currentTimeMillis();
                String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", time);
                map.put("sign", sign);
                map.put("timestamp", String.valueOf(time));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * The checks run in order: empty phone, empty password, then Validator.isMobile. The first one
     * that fails shows its preference-stored message and stops. For example, a phone of "  " trims
     * to "" and shows the T0032 text, and the password is never checked.
     */
    public void login() {
        final String phone = et_phone.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            String T0032 = sp.getString("T0032content", com.valdetra.hunanmobile.constans.Constants.T0032);
            ExToast.makeText(mActivity, T0032, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            String T0033 = sp.getString("T0033content", com.valdetra.hunanmobile.constans.Constants.T0033);
            ExToast.makeText(mActivity, T0033, Toast.LENGTH_LONG).show();
        } else if (!Validator.isMobile(phone)) {
            String T0034 = sp.getString("T0034content", com.valdetra.hunanmobile.constans.Constants.T0034);
            ExToast.makeText(mActivity, T0034, Toast.LENGTH_LONG).show();
        } else {
            // The password request is not sent here; it goes out only from the dialog's doOk,
            // after the user passes the check.
            if (NetUtils.isConnected(mActivity)) {
                cld = new CheckLoginDialog(mActivity);
                cld.setClickYanZheng(new CheckLoginDialog.GetConfirmLoginInterface() {
                    @Override
                    public void doOk() {
                        // Sends the login and closes the dialog, so a passed check cannot be used
                        // a second time in that dialog.
                        loginTo(phone, password);
                        cld.dismiss();
                    }

                    @Override
                    public void doError() {
                        // Each failed check adds to the dialog's count; below the limit only the
                        // plain failure text is shown and the dialog stays open.
                        cld.addError();
                        // After the third failed check the dialog is hidden
                        if (cld.getErrorNum() == cld.ERROR_MAX_SIZE) {
                            ExToast.makeText(mActivity, mActivity.getString(R.string.unsuccess_yanzheng) + ",请稍后再试", Toast.LENGTH_LONG).show();
                            cld.hide();
                        } else {
                            ExToast.makeText(mActivity, mActivity.getString(R.string.unsuccess_yanzheng), Toast.LENGTH_LONG).show();
                        }

                    }
                });
                cld.show();

            } else {
                PromptManager.showToastNoNetWork(mActivity);
            }
        }
    }

    /**
     * Works like the token variant, but sends the phone and password and, on success, sets cookies
     * through CommonUtil.synCookies.
     */
    public void loginTo(final String phone, final String password) {
        PromptManager.getInstance().LodingDialog(mActivity);

        final StringRequest request = new StringRequest(Request.Method.POST, "http://app.service.example:28080/andlife/base?action=login", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The response carries the session key, so its body is not logged
                Log.d("TAG2", "login response received");
                JsonParser jsonparser = new JsonParser();
                JsonObject jsonobj;
                int flag;
                try {
                    jsonobj = jsonparser.parse(s).getAsJsonObject();
                    flag = jsonobj.get("flag").getAsInt();
                } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                    PromptManager.getInstance().dismissLoading();
                    return;
                }
                Gson gson = new Gson();
                if (flag == 1) {
                    LoginBean loginBean = gson.fromJson(jsonobj.getAsJsonObject("message"), LoginBean.class);
                    String T0003 = sp.getString("T0003content", com.valdetra.hunanmobile.constans.Constants.T0003);
                    ExToast.makeText(mActivity, T0003, Toast.LENGTH_LONG).show();
                    ((LoginActivity) mActivity).activitySetTag(loginBean.getMember_mobile());
                    PromptManager.getInstance().dismissLoading();
                    SharePreferenceUtil.getInstance(mActivity, "sp").setMobile(loginBean.getMember_mobile());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setMemberId(Integer.valueOf(loginBean.getMember_id()));
                    SharePreferenceUtil.getInstance(mActivity, "sp").setIsUogin(true);
                    SharePreferenceUtil.getInstance(mActivity, "sp").setKey(loginBean.getKey());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setMember_name(loginBean.getMember_name());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setPoint(loginBean.getPoint());
                    SharePreferenceUtil.getInstance(mActivity, "sp").setTouxiang(loginBean.getMember_avatar());
                    // CommonUtil reads the stored session values itself, so the preference writes
                    // above must come first.
                    CommonUtil.synCookies(mActivity);
                    giveH();
                    String from = ((LoginActivity) mActivity).getFrom();
                    ((LoginActivity) mActivity).afterLogin(from);

                } else {
                    ExToast.makeText(mActivity, jsonobj.get("message").getAsString(), Toast.LENGTH_LONG).show();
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
            //在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = CommonUtil.getParams(mActivity, "2.0");
                // The password path uses type 1, while the third-party path uses 3, 4 or 5.
                params.put("type", String.valueOf(1));
                params.put("mobile", phone);
                params.put("password", password);
                return params;
            }
        };
        // Same retry policy as the token login: 10 s, then 20 s on the single retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(request);
    }

}
