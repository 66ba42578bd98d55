/*
 * Runs the screen for changing the bound phone number. The stored mobile number is shown
 * read-only, and the code button checks it, starts a countdown, shows a loading dialog and posts
 * an auth-code request. The reply's numeric "flag" decides which toast appears. getInstance hands
 * out one shared fragment until delete clears it. The host activity is cast both to BaseActivity
 * (for its sp preferences) and to UpdateInfoActivity (for its request queue), so it must be both.
 */
package com.valdetra.hunanmobile.fragment.mycenter.update_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.activity.mycenter.UpdateInfoActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.TimeCountUtil;
import com.valdetra.hunanmobile.utils.Validator;

import java.util.HashMap;
import java.util.Map;

public class UpdateBindFragement extends Fragment {
    /**
     * One shared fragment built lazily by getInstance; volatile lets the double-checked lock see a
     * fully constructed object, and delete resets it so the next call builds a fresh one.
     */
    private static volatile UpdateBindFragement updateBindFragement;
    /**
     * Set in onAttach and used as the Context for toasts, preferences, the countdown and the
     * request queue.
     */
    Activity mActivity;
    public EditText et_code;
    public EditText et_new_phone;
    public EditText et_old_phone;
    public Button btn_code;

    private View view;

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from creating two fragments.
     */
    public static UpdateBindFragement getInstance(){
        if (updateBindFragement==null) {
            synchronized (UpdateBindFragement.class) {
                if (updateBindFragement==null) {
                    updateBindFragement = new UpdateBindFragement();
                }
            }
        }
        return updateBindFragement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Closes any loading dialog still open when the screen comes back, such as one shown by
        // getCode.
        PromptManager.getInstance().dismissLoading();
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and reused, so the fragment keeps the same view objects
        // when its view is recreated.
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_update_bind,container,false);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        // initView runs on every onCreateView, so the old-phone text is reloaded from preferences
        // and the button listener is replaced each time.
        initTitle();
        initView(view);
        return view;
    }

    public void initTitle(){
        
    	
    }
    public void initView(View view){
        et_code = (EditText) view.findViewById(R.id.et_code);
        et_new_phone = (EditText) view.findViewById(R.id.et_new_phone);
        et_old_phone = (EditText) view.findViewById(R.id.et_old_phone);
        initOldPhone();
        btn_code = (Button) view.findViewById(R.id.btn_code);
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String mobile = et_old_phone.getText().toString().trim();
                // With no stored number, the message saved under "T0032content" is shown, falling
                // back to Constants.T0032, and no request is made.
                if(TextUtils.isEmpty(mobile)){
                	String text = ((BaseActivity)mActivity).sp.getString("T0032content",Constants.T0032);
                	ExToast.makeText(mActivity,text ,Toast.LENGTH_LONG).show();
                	return;
                }
                // The format check runs before getCode, so the countdown and the request start
                // only for a number that Validator accepts.
                if(!Validator.isMobile(mobile)){
    				ExToast.makeText(mActivity,"手机号格式不正确" ,Toast.LENGTH_LONG).show();
    				return;
    			}
            	
            	getCode(mobile);
            }
        });
        
        
        SharePreferenceUtil.getInstance(mActivity, "sp").getMember_name();
       
        

    }

    /**
     * The countdown starts before the request is built, so btn_code counts down 30000 ms in 1000
     * ms steps whatever the reply is. Every response and error path below dismisses the loading
     * dialog shown here.
     */
    public void getCode(final String mobile) {
		final TimeCountUtil countUtil = new TimeCountUtil(mActivity, 30000, 1000, btn_code);
		countUtil.start();
		PromptManager.getInstance().LodingDialog(mActivity);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"http://app.mobile.example:28080/andlife/base?action=getAuthCode",
				new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("TAG2", response);
                    	JsonParser p = new JsonParser();
    					int flag;
    					try {
    						// A body that is not JSON or not an object throws here. A missing
    						// "flag" makes get return null, so getAsInt throws
    						// NullPointerException. Each of these cases ends in the no-network
    						// toast.
    						JsonObject json = p.parse(response).getAsJsonObject();
    						flag = json.get("flag").getAsInt();
    					} catch (JsonParseException | IllegalStateException | NullPointerException e) {
    						PromptManager.showToastNoNetWork(mActivity);
    						PromptManager.getInstance().dismissLoading();
    						return;
    					}
    					Gson gson = new Gson();
    					// Flag 1 shows the text stored under "T0009content" (default
    					// Constants.T0009). Flags 0 and 2 show send_sms_fail, and any other value
    					// shows the no-network toast.
    					switch (flag) {
    					case 0:
    						ExToast.makeText(mActivity,R.string.send_sms_fail,Toast.LENGTH_LONG).show();
    						PromptManager.getInstance().dismissLoading();
                            break;
    					case 1:
    						String text = ((BaseActivity)mActivity).sp.getString("T0009content",Constants.T0009);
    	                    ExToast.makeText(mActivity,text,Toast.LENGTH_LONG).show();
    	                    PromptManager.getInstance().dismissLoading();
    						break;
    					case 2:
    						ExToast.makeText(mActivity,R.string.send_sms_fail,Toast.LENGTH_LONG).show();
    	                    PromptManager.getInstance().dismissLoading();
    						break;
    					default:
    						PromptManager.showToastNoNetWork(mActivity);
    						PromptManager.getInstance().dismissLoading();
    						break;
    					}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog is only closed and the error logged; no
                        // toast is shown and the countdown keeps running.
                        Log.e("TAG2", error.getMessage(), error);
                        PromptManager.getInstance().dismissLoading();
                    }
                }
		) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if(SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()){
                	map.put("key", SharePreferenceUtil.getInstance(mActivity, "sp").getKey()+"");
                }
                
                map.put("version", "2.0");
                map.put("mobile", mobile);
                long timestamp = System.currentTimeMillis();
                String sign = SignCheckUtil.getDigest(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()+"", "2.0", timestamp);
                map.put("sign",sign);
                map.put("timestamp", timestamp+"");
                return map;
            }
        };
        // With a 30000 ms timeout, one retry and multiplier 1.0, Volley waits 30000 ms on the
        // first try and then 30000 + 30000 × 1.0 = 60000 ms on the retry. The queue belongs to the
        // host UpdateInfoActivity.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));  //设置超时时间和重试
        ((UpdateInfoActivity)mActivity).mQueue.add(stringRequest);
	}

	/**
	 * The old-phone field is neither clickable nor focusable, so the code is always requested for
	 * the number saved in the "sp" preferences.
	 */
	private void initOldPhone() {
        et_old_phone.setClickable(false);

        et_old_phone.setText(SharePreferenceUtil.getInstance(mActivity, "sp").getMobile());
        et_old_phone.setFocusable(false);
    }

    /**
     * Dropping the shared instance means the next getInstance returns a new fragment with no
     * cached view.
     */
    public static void delete(){
        updateBindFragement = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result closes the loading dialog.
        PromptManager.getInstance().dismissLoading();
    }
}
