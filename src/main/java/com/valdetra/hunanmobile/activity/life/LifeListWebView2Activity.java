/*
 * Shows a pull-to-refresh web page whose address comes from the launching intent's "url" extra,
 * and bridges it to the app. Links to other addresses open in a new LifeListWebViewActivity,
 * "tel:" links go to the system, and "#act=login" links start the login screen, whose result is
 * passed back to the page through its afterLogin function. Each finished page updates the title
 * bar and is posted as a visit record, signed with the stored key and a timestamp. The page can
 * ask for the same kind of signature through the "android" script object, and the shared url field
 * tracks which page is current for refresh, login and signing.
 */
package com.valdetra.hunanmobile.activity.life;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.CookieManagerUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.constans.Constants;

import java.util.HashMap;
import java.util.Map;

public class LifeListWebView2Activity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener{
	private RequestQueue mQueue;
	private WebViewClient webViewClient = null;
	LocationManager lm = null;
    private MyLocationListener ml;
	String title = null;
	public static AbTitleBar mAbTitleBar;
	private StringRequest stringRequest;
    AndroidJSInterface asi;
    PullableWebView wb;
    /**
     * Initial address from the intent; it is loaded first, it picks the title colour, and a link
     * equal to it stays in this WebView instead of opening a new activity.
     */
    String first_url=null;
    private Button btn_try;
    LinearLayout ll_show_no_net;
    /**
     * Last address seen, set when a login link is clicked, when a link equal to first_url is
     * followed, and when a page finishes loading; refresh, afterLogin and signing prefer it over
     * first_url.
     */
    String url;
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setLayoutView(R.layout.activity_around_webview);
		Intent intent = getIntent();
		if(intent!=null){
			// first_url must be read before InitView, which uses it both for the title colour and
			// for the first load.
			first_url=intent.getStringExtra("url");
		}
		InitView();
		// The queue is created after InitView, so it already exists by the time any page finishes
		// and recorderHistoryTo posts to it.
		mQueue = Volley.newRequestQueue(this);

	}
	
	/**
	 * Registers MyLocationListener with the best enabled provider that may cost money, asking for
	 * updates with no minimum time or distance; a SecurityException from missing location
	 * permission is swallowed.
	 */
	public void getGps () {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.getAllProviders();
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(true);
		String bestProvider = lm.getBestProvider(criteria, true);
		
		 try {
		            //noinspection ResourceType
		            ml = new MyLocationListener();
		            lm.requestLocationUpdates(bestProvider, 0, 0.0f,ml);

		        }catch (SecurityException ex){
		        }
	}
	
	
	@Override
	public void rightClick() {
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, so any result of 1 triggers the step below, whatever
		// request started it.
		switch (resultCode) {
		case 1 :
				// Only a logged-in user on an app page gets the call; both the key and the saved
				// url are escaped with toJsString before going into the script string.
				if(SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getIsLogin() && CommonUtil.isAppPage(url)){
					String key=SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getKey();
	        		String js="javascript:afterLogin(\""+CommonUtil.toJsString(key)+"\",\""+CommonUtil.toJsString(url)+"\")";
	        		wb.loadUrl(js);
		        }
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView's history and closes the activity only when there is
		// none; false is returned for every key, back included.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (wb != null&&wb.canGoBack()) {
				wb.goBack();
			}else{
				this.finish();
			}
		}
		return false;
	}
	
	@Override
	public void onBackPress(View view) {
		// The title bar's back button follows the same rule as the hardware back key.
		if (wb != null&&wb.canGoBack()) {
			wb.goBack();
		}else{
				super.onBackPress(view);
			}
	}
	
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) @JavascriptInterface
	private void InitView() {
		initTitle();
		ll_show_no_net = (LinearLayout) this.findViewById(R.id.ll_show_no_net);
		btn_try = (Button) this.findViewById(R.id.btn_try);
	
		wb = (PullableWebView)this.findViewById(R.id.wb1);
		((PullToRefreshLayout)findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		wb.setCanPullDown(0);
		btn_try.setOnClickListener(this);
		WebSettings websettings = wb.getSettings();
		websettings.setCacheMode(WebSettings.LOAD_DEFAULT); 
		websettings.setDomStorageEnabled(true);
		websettings.setDefaultTextEncodingName("utf-8");
		websettings.setSupportZoom(true);
		
	    websettings.setJavaScriptEnabled(true);
	    wb.setVerticalScrollBarEnabled(false);  
	    
	        //启用数据库
	    wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
	    wb.getSettings().setAllowFileAccess(false); // 不许页面读本机文件
	    wb.getSettings().setDomStorageEnabled(true);//DOM Storage
	    wb.getSettings().setDatabaseEnabled(true);  
	    // The private "database" folder is only used as the geolocation database path.
	    String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
	        
	        //启用地理定位
	    wb.getSettings().setGeolocationEnabled(true);  
	        //设置定位的数据库路径
	    wb.getSettings().setGeolocationDatabasePath(dir);  
	    asi=new AndroidJSInterface(this);
        // Exposes asi to page scripts as window.android, so pages can call getDigist and
        // getColorNumber.
        wb.addJavascriptInterface(asi, "android");	     
		wb.setWebChromeClient(new WebChromeClient() {
			@Override
            public void onProgressChanged(WebView view, int progress) {
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		
		
		if(webViewClient == null) {
		webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("ll"+url);
				 //如果是电话
                if(url.startsWith("tel:")){
                    Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                }else if(url.contains("#act=login")){
    					LifeListWebView2Activity.this.url = url;
    					Intent intent = new Intent(LifeListWebView2Activity.this,LoginActivity.class);
    					startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_SUCCESS);
    			}else{
    					// For example, with first_url ending in bus/index.html, a link to
    					// bus/detail.html opens a new LifeListWebViewActivity and this page stays
    					// as it was.
    					if(!url.equals(first_url)){
    						Intent intent = new Intent(LifeListWebView2Activity.this,LifeListWebViewActivity.class);
    						intent.putExtra("url", url);
    						startActivity(intent);
    					}else{
		
				// Same address as first_url: the title is refreshed here and the base class result
				// lets the WebView load it in place.
				title = view.getTitle();
				LifeListWebView2Activity.this.url = url;
				if(LifeListWebView2Activity.this.url != null&&LifeListWebView2Activity.this.url.contains("http://xw.qq.com/")){
					title = "本地热门";
				}
				if(title != null)
					setTitleText(title);
				Log.i("qing", "shouldOverrideUrlLoading..."+url);

				
				return super.shouldOverrideUrlLoading(view, url);
			}}
					return true;
    			}

				

			@Override
			@Deprecated
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stops the page and shows the no-network panel; its retry button calls refresh,
				// which hides the panel again.
				view.stopLoading();
				view.removeAllViews();
				ll_show_no_net.setVisibility(View.VISIBLE);
			}

			public void onPageStarted(WebView view, String url) {
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Lets the page know it is running inside the app by calling its toAndroid
				// function after each load.
				String js="javascript:toAndroid()";
	    		wb.loadUrl(js);
	    		title = view.getTitle();
				LifeListWebView2Activity.this.url = url;
				// Pages from this news address get the fixed local title in place of their own.
				if(LifeListWebView2Activity.this.url != null&&LifeListWebView2Activity.this.url.contains("http://xw.qq.com/")){
					title = "本地热门";
				}
				if(title != null)
					setTitleText(title);
				setSpecialTitle(first_url);
	    		// The record is sent with the possibly replaced title, but only when the page
	    		// reports a title of its own.
	    		if(view.getTitle()!=null&&url != null){
		    		recorderHistory(title,url);
	    		}
			}
		};
		wb.setWebViewClient(webViewClient);
		}
	
		if (NetUtils.isConnected(this)) {
			if(first_url!=null)
			  wb.loadUrl(first_url);  
        } else {
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(this);
		}  	
	}
	//统计链接记录
	public void recorderHistory(String title,String url){
		// Visits are dropped, not queued, while there is no connection.
		if (NetUtils.isConnected(this)) {
			recorderHistoryTo(title,url);
        }
	}
	//统计链接记录
		public void recorderHistoryTo(final String title,final String url){
			// Posts title, url, version, timestamp and sign as form fields; key is included only
			// for a logged-in user, while sign is always computed from the stored key, "2.0" and
			// the same timestamp.
			String uri="http://app.example:28080/andlife/base?action=addVisit";
			  stringRequest = new StringRequest(Request.Method.POST,uri, 
			  new Response.Listener<String>() { 
				  @Override
				  public void onResponse(final String response) {
					  Log.d("TAG2", response + "日志");
			    		try {
				    		JsonParser jsonParser = new JsonParser();
				    		// The reply is parsed for an integer "flag"; bad JSON, a missing flag
				    		// or a non-object reply is logged and not passed on.
				    		JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
				    		int flagInt = jsonObject.get("flag").getAsInt();
			    		} catch (JsonParseException | IllegalStateException | NullPointerException e) {
			    			Log.e("TAG2", e.getMessage(), e);
			    		}
			    		Gson gson = new Gson();
			    	} 
			  }, 
			  new Response.ErrorListener() { 
				  @Override 
				  public void onErrorResponse(VolleyError error) { 
					  Log.e("TAG2", error.getMessage(), error); 
				  } 
			  }) { 
			      @Override 
			      protected Map<String, String> getParams() throws AuthFailureError { 
			          Map<String, String> map = new HashMap<String, String>(); 
			          map.put("version","2.0");
			          if(SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getIsLogin()){
			        	  String key=String.valueOf(SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getKey());
			              map.put("key", key);
			          }
			          map.put("title",title);
			          map.put("url",url);
			          long timestamp = System.currentTimeMillis();
			          String sign= SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getKey()),"2.0",timestamp);
			          map.put("sign",sign);
			          map.put("timestamp",String.valueOf(timestamp));
			          return map; 
			      } 
			  }; 
			  // 30 second timeout with one retry; with a multiplier of 1.0 Volley grows the
			  // timeout by 30000 * 1.0, so the retry waits up to 60000 ms.
			  stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			  mQueue.add(stringRequest);
		} 

	@Override
	protected void onDestroy() {
		if(lm != null){
			lm = null;
		}
		super.onDestroy();
	}
	private void initTitle() {
		
		// title is still null when this runs from InitView, so the bar starts empty until a page
		// finishes.
		if("".equals(title)||title==null){
			setTitleText("");
		}else{
			setTitleText(title);
		}
		// The colour follows the section path in first_url: bus and subway share color_number_1,
		// appointment and travel share color_number_2, food uses color_number_3, courier
		// color_number_5, any other address gets commonTitle, and a null first_url sets no colour.
		if(first_url!=null){
			if(first_url.contains("andlife/html/bus/")){
				setTitleDrawable(R.color.color_number_1);
			}else if(first_url.contains("andlife/html/subway/")){
				setTitleDrawable(R.color.color_number_1);
			}else if(first_url.contains("andlife/html/food/")){
				setTitleDrawable(R.color.color_number_3);
			}else if(first_url.contains("andlife/html/appointment/")){
				setTitleDrawable(R.color.color_number_2);
			}else if(first_url.contains("andlife/html/travel/")){
				setTitleDrawable(R.color.color_number_2);
			}else if(first_url.contains("andlife/html/courier/")){
				setTitleDrawable(R.color.color_number_5);
			}else{
				commonTitle();
			}
		}
		
		hideTitleRight();
		showTvBack();
		showTitle();
	}
	
	public class AndroidJSInterface {
        private Context mContext;
        String color=null;
        public AndroidJSInterface(Context mContext) {
            this.mContext = mContext;
        }
        // 返回 "时间戳@签名"
        @JavascriptInterface
        public String getDigist(String key) {
        	// Signs only while the current page, or first_url before any page is recorded, is an
        	// app page; otherwise the script gets null.
        	if (!CommonUtil.isAppPage(url != null ? url : first_url)) {
        		return null;
        	}
        	// The key argument is ignored; the stored key is signed, so a timestamp of 1234 yields
        	// "1234@" followed by its sign.
        	long timestamp = System.currentTimeMillis();
        	String sign= SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getKey()),"2.0",timestamp);
        	return String.valueOf(timestamp)+"@"+sign;
        }
        
        @JavascriptInterface
        public void getColorNumber(String number) {
        	// Stores the page's colour value, readable later through getColor.
        	this.color=number;
        	if(this.color!=null){
        		runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    				}
    			});
        	
        	}
        }

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        	float accuracy = location.getAccuracy();
	        double altitude = location.getAltitude();
	        double latitude = location.getLatitude();
	        double longitude = location.getLongitude();
	        String jingquedu="jingdu:"+longitude+",weidu:"+latitude+",haiba:"+altitude+",jingquedu:"+accuracy;
	        // Longitude is stored as X and latitude as Y, both narrowed to float, then read back
	        // as strings for the cookie sync below.
	        SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").setX((float)longitude);
	        SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").setY((float)latitude);
	        String x=String.valueOf(SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getX());
	        String y=String.valueOf(SharePreferenceUtil.getInstance(LifeListWebView2Activity.this, "sp").getY());
	        // Cookies for the life static path are synced only when neither stored string equals
	        // "0".
	        if(!x.equals("0")&&!y.equals("0")){
	        	 CookieManagerUtils.synCookies2(LifeListWebView2Activity.this, "http://app.example:29080/life/static/life/", x, y);
	        }
	        // The long toast shows longitude, latitude, altitude and accuracy for every update.
	        ExToast.makeText(LifeListWebView2Activity.this, jingquedu, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }

    } 
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Reloads the current page, or first_url if none has been recorded; the layout is told the
		// refresh succeeded as soon as the load starts, not when it finishes.
		if (NetUtils.isConnected(this)) {
        	if(url!=null){
        		wb.loadUrl(url);
        	}else{
        		wb.loadUrl(first_url);
        	}
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        } else {
        	pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			PromptManager.showToastNoNetWork(this);
		}  
		
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Loading more has nothing to fetch, so it reports success at once.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_try:
			refresh();
			break;
		default:
			break;
		}
	}
	public void refresh() {
		// Unlike onRefresh, this also hides the no-network panel before reloading, and it leaves
		// the pull layout alone.
		if (NetUtils.isConnected(this)) {
        	if(url!=null){
        		ll_show_no_net.setVisibility(View.GONE);
        		wb.loadUrl(url);
        	}else{
        		ll_show_no_net.setVisibility(View.GONE);
        		wb.loadUrl(first_url);
        	  }
        } else {
			PromptManager.showToastNoNetWork(this);
		}  
		
	}
	
}
