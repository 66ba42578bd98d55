/*
 * Runs the login screen, with two password-login pages in a ViewPager and one-tap login through
 * three social platforms using the UMShareAPI OAuth flow. A finished authorisation stores the
 * platform name in preferences and passes the returned token to loginTo, which posts a signed
 * request to the login endpoint. On success, member data is saved to preferences, cookies are
 * synced for three web bases, the mobile number becomes a push tag, giveH is posted, and
 * afterLogin routes by the launching intent's "from" extra. An unknown user goes to
 * BindPhoneActivity, whose result comes back through onActivityResult into the same afterLogin
 * routing.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;
import com.valdetra.hunanmobile.adapter.MyFragmentPagerAdapter;
import com.valdetra.hunanmobile.bean.LoginBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.fragment.mycenter.login.ServicePasswordFragement;
import com.valdetra.hunanmobile.fragment.mycenter.login.SmsPasswordFragement;
import com.valdetra.hunanmobile.jpush.ExampleUtil;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.utils.WebViewTarget;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Callers get result code 1 when the user backs out, or when afterLogin has no destination to
 * open.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private ArrayList<Button> tvList = new ArrayList<Button>();
	TextView tv_fuwu;
	TextView tv_sms;
    /**
     * Main-thread handler used only to delay the start of a social login by one second after a
     * tap.
     */
    Handler handler = new Handler();
	private Button view1;
	private Button view2;
	private TextView line1;
	private TextView line2;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private int currIndex;
	
	private SmsPasswordFragement mSmsPasswordFragement;
	private ServicePasswordFragement mServicePasswordFragement;
	/**
	 * Copied from the launching intent's "from" extra in onCreate and left null when that extra is
	 * absent, which makes afterLogin return result 1 instead of opening a page.
	 */
	private String from = null;
	/**
	 * One Volley queue per activity, created in initView and shared by loginTo and giveHTo.
	 */
	private RequestQueue mQueue;
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	protected static final String TAG = "LoginActivity";

	   //绑定别名代码  定义定时策略
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * The "what" code that mHandler turns into a push tag call; setTag and the timeout retry in
     * mTagsCallback both post it with the tag set as the message object.
     */
    private static final int MSG_SET_TAGS = 1002;
    Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_login);
        Intent mIntent = getIntent();
        if (mIntent !=null){
            from = mIntent.getStringExtra("from");
        }

		mActivity = this;
	   initTitle();
	   initView();
	   // Assigned while onCreate runs, before any tap can reach loginWeix, loginQQ or loginWeibo
	   // and before onActivityResult, all of which use it.
	   mShareAPI = UMShareAPI.get(this);
	   //jpush
       registerMessageReceiver();
       
	}

	public  void initTitle() {
		showTvBack();
        hideCutOffLine();
        setDrawable(R.drawable.index_logo);
	}
	@Override
	public void onBackPressed(){
		// Result code 1 tells the caller the user left without logging in; onBackPress below does
		// the same for the title-bar back control.
		setResult(1);
		super.onBackPressed();
	}
   @Override
public void onBackPress(View mView) {
	setResult(1);
	super.onBackPress(mView);
}
	public void initView(){
		mQueue = Volley.newRequestQueue(mActivity);
		// initTextView looks up mPager, so it must run before initViewPager, which sets the
		// pager's adapter and listener.
		initTextView();
		initQuickLoginView();
		initViewPager();
	}
	public void initQuickLoginView(){
        findViewById(R.id.iv_weixin).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
	}
	public void initTextView(){
		   tv_fuwu = (TextView) findViewById(R.id.tv_fuwu);
		   tv_sms = (TextView) findViewById(R.id.tv_sms);
		   // MyOnPageChangeListener reads only the size of tvList, so the list must hold exactly
		   // two entries, one per page.
		   tvList.clear();
		   tvList.add(0, view1);
			tvList.add(1, view2);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		// With two pages, a limit of 3 keeps both fragments attached, so switching tabs does not
		// rebuild the form the user is filling in.
		mPager.setOffscreenPageLimit(3);
		view1 = (Button) findViewById(R.id.btn1);
		view2 = (Button) findViewById(R.id.btn2);
		line1 = (TextView)findViewById(R.id.line1);
		line2 = (TextView)findViewById(R.id.line2);
		// Each button jumps to its page: btn1 goes to index 0 (service password) and btn2 goes to
		// index 1 (SMS).
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
	}
	 public  void activitySetTag(String tag) {
	        setTag(tag);
	    }
	 
	 public String getFrom(){
		 return from;
	 }	
	 /**
	  * Shows the underline under the tab at this position and gives its button btn_color, greying
	  * the other tab; any position other than 0 or 1 changes nothing.
	  */
	 public void setLineColor(int position) {
			switch (position) {
			case 0:
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.INVISIBLE);
				view1.setTextColor(getResources().getColor(R.color.btn_color));
				view2.setTextColor(getResources().getColor(R.color.setting_gray));
				break;
			case 1:
				line1.setVisibility(View.INVISIBLE);
				line2.setVisibility(View.VISIBLE);
				view1.setTextColor(getResources().getColor(R.color.setting_gray));
				view2.setTextColor(getResources().getColor(R.color.btn_color));
				break;

			default:
				break;
			}
		}
	public void initViewPager(){
		// The order of this list fixes the indexes that txListener, setLineColor and the hint
		// texts rely on: 0 is the service-password page and 1 is the SMS page.
		mServicePasswordFragement = ServicePasswordFragement.getInstance();
		mSmsPasswordFragement = SmsPasswordFragement.getInstance();
		fragmentList.clear();
		fragmentList.add(mServicePasswordFragement);
		fragmentList.add(mSmsPasswordFragement);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageScrolled(int currentIndex, float arg1, int arg2) {
			// ViewPager passes the index of the leftmost page on screen, so during a swipe from
			// page 0 to page 1 the highlight stays on tab 0 until page 1 fully covers the view.
			setLineColor(currentIndex);
			// Only the last pass (i == 1) decides what is shown. At currentIndex 0 it takes the
			// else branch and shows tv_fuwu. At currentIndex 1 it matches and shows tv_sms.
			for (int i = 0; i < tvList.size(); i++) {
				if (i == currentIndex) {
					if(i ==0){
						tv_fuwu.setVisibility(View.VISIBLE);
						tv_sms.setVisibility(View.INVISIBLE);		
					}else{
						tv_fuwu.setVisibility(View.INVISIBLE);
						tv_sms.setVisibility(View.VISIBLE);
						
					}
				} else {
					if(i ==0){
						tv_fuwu.setVisibility(View.VISIBLE);
						tv_sms.setVisibility(View.INVISIBLE);
					}else{
						tv_fuwu.setVisibility(View.VISIBLE);
						tv_sms.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
		}
	}

    //注册接收极光推送消息广播
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying MESSAGE_RECEIVED_ACTION reach the receiver; onDestroy
        // unregisters it.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    //极光推送
    private void init() {
        JPushInterface.init(getApplicationContext());
    }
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
		// Must be paired with the registration in onCreate; Android reports a receiver that is
		// still registered when the activity is destroyed as leaked.
		unregisterReceiver(mMessageReceiver);
		// Each fragment class's shared instance is fetched and then deleted, matching the
		// getInstance calls in initViewPager.
		ServicePasswordFragement.getInstance();
		ServicePasswordFragement.delete();
		SmsPasswordFragement.getInstance();
		SmsPasswordFragement.delete();//删除对象
		super.onDestroy();
	}

   //jpush
   private void setTag(String s) {
		// 检查 tag 的有效性
       if (TextUtils.isEmpty(s)) {
           // An empty or null string sets no tags at all.
           return;
       }

       // ","隔开的多个 转换成 Set
       String[] sArray = s.split(",");
       // LinkedHashSet drops duplicates but keeps the input order, so "a,b,a" becomes [a, b].
       Set<String> tagSet = new LinkedHashSet<String>();
       for (String sTagItme : sArray) {
           if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
               // One invalid item cancels the whole call, so none of the items are sent, not just
               // the bad one.
               return;
           }
           tagSet.add(sTagItme);
       }

       //调用JPush API设置Tag
	mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

	}
	public void  login(View v){
		setTag("13000000000");
		}
	final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            // Code 0 only logs success. The case whose log calls it a timeout re-posts the same
            // tags, but only while a connection exists. Any other code is logged as an error and
            // dropped.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // 1000 * 60 is 60,000 ms, which matches the minute named in the log text;
                        // without a connection the tags are not retried.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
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

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    // Only tags are supplied, with null as the alias; the outcome arrives in
                    // mTagsCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set) msg.obj, mTagsCallback);
                    break;

                default:
            }
        }
    };
    /**友盟**/
    private UMShareAPI mShareAPI = null;
	/**
	 * The platform of the authorisation in progress; each login method sets it just before calling
	 * doOauthVerify.
	 */
	SHARE_MEDIA platform = null;
   	 @Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
        // Clears the loading dialog shown by an OAuth tap or by loginTo, whatever the result code.
        PromptManager.getInstance().dismissLoading();
   		// Forwards the result so the sharing library can finish an app-based authorisation and
   		// call umAuthListener.
   		mShareAPI.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            // BindPhoneActivity, started from loginTo when flag is 3, returns this code after
            // binding; the same routing as a direct login then runs with the original "from"
            // value.
            case Constants.RESULT_BIND_PHONE:
               afterLogin(getFrom());
                break;
            default:
                break;
        }
   	}

    /**登陆后页面跳转**/
    public void afterLogin(String from){
        // With no "from" value, nothing opens: the caller just gets result 1 and the screen
        // closes.
        if(from != null){
            // Each known value opens its own screen. Whichever branch runs, finish below closes
            // this activity afterwards.
            if(from.equals("order")){
                Intent mIntent = new Intent(this,StoreActivity.class);
                mIntent.putExtra("url","http://app.mobile-portal.example:30080/app/tmpl/member/order_list.html");
                startActivity(mIntent);
            }else  if(from.equals("fav")){
                startActivity(new Intent(this,FavoritesActivity.class));
            }else if (from.equals("foot")){
                startActivity(new Intent(this,FootActivity.class));
            }else if (from.equals("mes")){
                startActivity(new Intent(this,MessageActivity.class));
            }else if(from.equals("upPass")){
                startActivity(new Intent(this,UpdatePasswordActivity.class));
            }else if(from.equals("addressManage")){
                startActivity(new Intent(this,AddressManageActivity.class));
            }else if(from.equals("task")){
            	// The two WebViewTarget cases pass a tag equal to their "from" value together with
            	// the page to load in TaskCenterActivity.
            	Intent mTaskin = new WebViewTarget(TaskCenterActivity.class,true,"task", "http://app.mobile-portal.example:28080/life/html/currency/currency-index.html").creatIntent(mActivity);
            	startActivity(mTaskin);
            }else if(from.equals("dataBank")){
            	Intent mTaskin = new WebViewTarget(TaskCenterActivity.class,true,"dataBank", "http://app.mobile-portal.example:28080/life/html/flow/flow-exchange.html").creatIntent(LoginActivity.this);
            	startActivity(mTaskin);
            }else if(from.equals("share")){
                startActivity(new Intent(this,ShareActivity.class));
            }else{
                String getUrl;
                /**try catch 未判断url**/
                try {
                     // Unknown values are looked up by naming convention: a "from" of "news" reads
                     // the keys "newsUrl" and "newsTitle" from the constants map and opens that
                     // page in a web view.
                     getUrl = Constants.getConstantsMap().get(from +"Url");
                    String  getTitle = Constants.getConstantsMap().get(from+"Title");
                    Intent mIntent = new Intent(mActivity,HomeListWebViewActivity.class);
                    mIntent.putExtra("title",getTitle);
                    mIntent.putExtra("url",getUrl);
                    startActivity(mIntent);
                }catch (Exception e){
                    Intent intent = new Intent();
                    ( (LoginActivity)mActivity).setResult(1 ,intent);
                }
            }
            finish();
        }else {
            setResult(1 ,new Intent());
            finish();
        }
    }
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		   case R.id.btn_register:
			   startActivity(new Intent(this,RegisterActivity.class));
			   break;
               case R.id.iv_weixin:
           		// Clearing the listener and delaying the OAuth start by 1000 ms stops repeated
           		// taps from starting several authorisations. The listener is restored right after
           		// the request is launched.
           		v.setOnClickListener(null);
           		PromptManager.getInstance().LodingDialog(this);
           		handler.postDelayed(new Runnable() {
           			
           			@Override
           			public void run() {
                         loginWeix(); 						
                         v.setOnClickListener(LoginActivity.this);
           			}
           		}, 1000);
           		break;
       
             case R.id.iv_qq:
                 v.setOnClickListener(null);
            		PromptManager.getInstance().LodingDialog(this);
            		handler.postDelayed(new Runnable() {
              			
            			@Override
            			public void run() {
            				loginQQ();
                            v.setOnClickListener(LoginActivity.this);
            			}
            		}, 1000);
            		break;         
              case R.id.iv_weibo:
            	  v.setOnClickListener(null);
          		PromptManager.getInstance().LodingDialog(this);
          		handler.postDelayed(new Runnable() {
          			
          			@Override
          			public void run() {
          	              loginWeibo();  						
                          v.setOnClickListener(LoginActivity.this);
          			}
          		}, 1000);
          		break;
		}
	}
	

   	public void loginWeibo(){
   		platform = SHARE_MEDIA.SINA;
   		// The listener receives the platform again in each callback, so it does not depend on the
   		// platform field.
   		mShareAPI.doOauthVerify(this, platform, umAuthListener);

   	}
   	public void loginWeix(){
   		platform = SHARE_MEDIA.WEIXIN;
       	mShareAPI.doOauthVerify(this, platform, umAuthListener);

   	}
   	public void loginQQ(){
   		platform = SHARE_MEDIA.QQ;
       	mShareAPI.doOauthVerify(this, platform, umAuthListener);

   	}
    
   	private UMAuthListener umAuthListener = new UMAuthListener() {
   		@Override
   		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
   			ExToast.makeText(mActivity, "授权成功",Toast.LENGTH_LONG).show();
   			PromptManager.getInstance().dismissLoading();
               // The platform name is stored before loginTo because loginTo's getParams reads it
               // back to choose the type code and token field.
               if(NetUtils.isConnected(mActivity) == true){
            	   if(platform.equals(SHARE_MEDIA.QQ)){
            		   SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("QQ");
            		   SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
            		   // QQ and Sina send access_token, while WeChat sends unionid. A platform
            		   // outside these three stores nothing and sends no request.
            		   loginTo(data.get("access_token"));
            	   }else if(platform.equals(SHARE_MEDIA.WEIXIN)){
            		   SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("WEIXIN");
            		   SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
            		   loginTo(data.get("unionid"));
            	   }else if(platform.equals(SHARE_MEDIA.SINA)){
            		   SharePreferenceUtil.getInstance(mActivity, "sp").setThreeLogin("SINA");
            		   SharePreferenceUtil.getInstance(mActivity, "sp").setIsThreeLogin(true);
            		   loginTo(data.get("access_token"));
            	   }
               }else{
      				PromptManager.showToastNoNetWork(mActivity);
               }
               
   			// 只记录返回的字段名，不输出令牌本身
   			Log.d("user info", "user info:" + data.keySet());
   			System.out.print("user info:" + data.keySet());
   		}

   		@Override
   		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
   			ExToast.makeText(mActivity, "授权失败",Toast.LENGTH_LONG).show();
   			PromptManager.getInstance().dismissLoading();
   		}

   		@Override
   		public void onCancel(SHARE_MEDIA platform, int action) {
               PromptManager.getInstance().dismissLoading();
   			ExToast.makeText(mActivity, "授权取消",Toast.LENGTH_LONG).show();
   		}
   	};
   	
   	
	public void loginTo(final String token){
		// The loading dialog stays up until one of the response branches or the error listener
		// dismisses it.
		PromptManager.getInstance().LodingDialog(mActivity);
		StringRequest mToSign = new StringRequest(Request.Method.POST,
				"http://app.mobile-portal.example:28080/life/base?action=login", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 返回内容含会话密钥和手机号，不输出
						Log.d("TAG2", "login response received");
						JsonParser jp = new JsonParser();
						JsonObject rootObj;
						int flag;
						try {
							rootObj = jp.parse(response)
									.getAsJsonObject();
							// A body that is not a JSON object, or that lacks "flag", ends up in
							// the catch. Gson throws IllegalStateException for a non-object, and a
							// missing key gives null, so getAsInt throws NullPointerException.
							flag = rootObj.get("flag").getAsInt();
						} catch (JsonParseException | IllegalStateException | NullPointerException e) {
							PromptManager.showToastNoNetWork(mActivity);
							PromptManager.getInstance().dismissLoading();
							return;
						}
						
						Gson mGson = new Gson();
						// Flag 1 is the logged-in case. The "message" object is mapped onto
						// LoginBean.
						if (flag == 1) {
							JsonObject msgObj = rootObj.getAsJsonObject("message");
							LoginBean bean = mGson.fromJson(msgObj,LoginBean.class);
							// The toast text is the stored T0003content string, falling back to
							// Constants.T0003 when none is stored.
							String msg = sp.getString("T0003content", Constants.T0003);
							ExToast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
							//极光推送
							activitySetTag(bean.getMember_mobile());
                            PromptManager.getInstance().dismissLoading();
							SharePreferenceUtil.getInstance(mActivity, "sp").setMobile(bean.getMember_mobile());
							// member_id must be a decimal integer string, because Integer.valueOf
							// throws NumberFormatException for anything else.
							SharePreferenceUtil.getInstance(mActivity, "sp").setMemberId(Integer.valueOf(bean.getMember_id()));
							SharePreferenceUtil.getInstance(mActivity, "sp").setIsUogin(true);
			            	// Key and mobile must be saved before the cookie syncs and giveH
			            	// below, which read them back from the preferences.
			            	SharePreferenceUtil.getInstance(mActivity, "sp").setKey(bean.getKey());
			            	SharePreferenceUtil.getInstance(mActivity, "sp").setMember_name(bean.getMember_name());
			            	SharePreferenceUtil.getInstance(mActivity, "sp").setPoint(bean.getPoint());
			            	SharePreferenceUtil.getInstance(mActivity, "sp").setTouxiang(bean.getMember_avatar());
			            	  /**同步cookie**/
							CookieManagerUtils.synCookies(mActivity,"http://app.mobile-portal.example:30080/app/", SharePreferenceUtil.getInstance(mActivity, "sp").getKey(),SharePreferenceUtil.getInstance(mActivity, "sp").getMobile());
							CookieManagerUtils.synCookies(mActivity,"http://app.mobile-portal.example:29080/portal/static/portal/", SharePreferenceUtil.getInstance(mActivity, "sp").getKey(),SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(),
									SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(),String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMemberId()));
					     	CookieManagerUtils.synCookies(mActivity,"http://app.mobile-portal.example:28080/life/" , SharePreferenceUtil.getInstance(mActivity, "sp").getKey(),SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(),
					     			SharePreferenceUtil.getInstance(mActivity, "sp").getMobile(),String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMemberId()));
					     	        // giveH only queues its request, so afterLogin can finish the
					     	        // activity straight afterwards.
					     	        giveH();//登陆送H
					     	        String from = getFrom();
               					    afterLogin(from);
						} else if(flag ==3){
							/**用户不存在，跳转绑定手机**/
							ExToast.makeText(mActivity, R.string.has_no_user, Toast.LENGTH_LONG).show();
							((LoginActivity)mActivity).getFrom();
							    PromptManager.getInstance().dismissLoading();
								// The token and stored platform name go to the bind screen. Its
								// outcome returns through onActivityResult as RESULT_BIND_PHONE.
								Intent mIntent = new Intent(mActivity,BindPhoneActivity.class);
                                mIntent.putExtra("three",SharePreferenceUtil.getInstance(mActivity, "sp").getThreeLogin());
                                mIntent.putExtra("token",token);
							  mActivity.startActivityForResult(mIntent, Constants.REQUEST_BIND_PHONE);
						}else{
							// Any flag other than 1 or 3 shows the same no-network toast as a
							// parse failure.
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version", "2.0");
				String  three= SharePreferenceUtil.getInstance(mActivity, "sp").getThreeLogin();
				// The type code and field name follow the stored platform: QQ sends 3 with
				// qqopenid, WEIXIN sends 5 with wxopenid and SINA sends 4 with sinaopenid. Any
				// other value sends no type and no token.
				if(three.equals("QQ")){
					map.put("type",String.valueOf(3));
					map.put("qqopenid", token);
				}else if(three.equals("WEIXIN")){
					map.put("type",String.valueOf(5));
					map.put("wxopenid",token);
				}else if(three.equals("SINA")){
					map.put("type",String.valueOf(4));
					map.put("sinaopenid", token);
				}
				map.put("apptype", "android");
				long ts = System.currentTimeMillis();
				// The signature is a digest of the stored key, version "2.0" and ts. The same ts
				// is sent as timestamp, so both values come from one clock reading.
				String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", ts);
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(ts));
				return map;
			}
		};
		// The timeout is 10,000 ms with one retry. The backoff multiplier of 1 keeps the retry at
		// 10 s too, giving at most two attempts.
		mToSign.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));

		mQueue.add(mToSign);
	
		
	}
    public void giveH(){
		 // Skipped when offline, with no later retry.
		 if(NetUtils.isConnected(mActivity) == true){
	    	   giveHTo();
	       }
	}
    /**登陆送H**/
    public void giveHTo(){
    	StringRequest mToSign = new StringRequest(Request.Method.POST, "http://app.mobile-portal.example:28080/life//stream/giveH",
    			new Response.Listener<String>() {
    			@Override
    			public void onResponse(String response) {
    				// The response is only logged; nothing on screen changes either way.
    				Log.d("TAG2", response);
    			}
    		}, new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				Log.e("TAG2", error.getMessage(), error);
    			}
    		}) {

    		@Override
    		protected Map<String, String> getParams()
    		throws AuthFailureError {
    			Map<String, String> map = new HashMap<String, String>();
    			// Volley calls getParams when it builds the body, so key and phone are whatever
    			// loginTo stored just before calling giveH.
    			map.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
    			map.put("phone", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getMobile()));
    			map.put("version", "2.0");
    			long ts = System.currentTimeMillis();
    			String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", ts);
    			map.put("sign", sign);
    			map.put("timestamp", String.valueOf(ts));
    			return map;
    		}
    	};
    	        // Same policy as loginTo: two attempts at most, each with a 10-second timeout.
    	        mToSign.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
    		mQueue.add(mToSign);
    	}
   }
