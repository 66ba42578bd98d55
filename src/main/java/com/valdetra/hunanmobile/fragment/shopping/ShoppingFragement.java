/*
 * Hosts the shopping web app in a pull-to-refresh WebView under a title bar built from layout
 * views. onCreateView reuses a cached root and takes the request queue from the host MainActivity,
 * then builds the title bar and the web view in that order. The web view client receives this
 * fragment as its Target, which stores the page URL through setUrl and getUrl in a static field.
 * onResume asks the loaded page to run several JavaScript functions. A result code of 1 after
 * login passes the login key and that URL to the page's afterLogin function.
 */
package com.valdetra.hunanmobile.fragment.shopping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import com.ab.view.titlebar.AbTitleBar;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;
import com.valdetra.hunanmobile.dialog.LoadingDialog;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.DensityUtil;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class ShoppingFragement extends Fragment implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener,BaseWebViewClient.Target{
	
	
	/**
	 * Shared instance served by getInstance; delete clears it along with url.
	 */
	private static volatile ShoppingFragement mShoppingFragement;
	/**
	 * Static, so it outlives any single fragment. It is written through setUrl and read by getUrl
	 * and onActivityResult.
	 */
	private static String url;
	private static boolean first = true;
	
	
    public static ShoppingFragement getInstance(){
        if(mShoppingFragement == null){
            synchronized (ShoppingFragement.class){
                if(mShoppingFragement == null){
                    mShoppingFragement = new ShoppingFragement();
                }
            }
        }
        return mShoppingFragement;
    }
    /**
     * Clearing url as well keeps a new instance from passing an earlier page's URL to afterLogin.
     */
    public static void delete(){
        mShoppingFragement = null;
        url = null;
    }

	private RequestQueue mQueue;
    private View view;
    private Activity mActivity;
    private AbTitleBar mAbTitleBar;
    LoadingDialog mDialog;
    
    //title

	private ImageView iv_back,iv_right,iv_title;
	private TextView tv_text,tv_right,tv_back,tv_back2,tv_right_home;
	private LinearLayout ll_title_content,ll_title_left,ll_title_right,ll_title;
	private LinearLayout ll_content,ll_show_no_net;
    private Button btn_try;
	private PullableWebView wb;
	private StringRequest stringRequest;
	private PullToRefreshLayout pr;
	private ViewGroup.LayoutParams layoutParams;
	
	String 
	
	HeaderShow = null,
    FooterShow = null,
    IsFresh = null,
    IsMsgBar = null;
	
	


	private LayoutInflater mInflater;
	
	
	 @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        // getActivity is set by onCreate, so the activity and its inflater are taken here.
	        mActivity = getActivity();
	        mInflater = mActivity.getLayoutInflater();
	        
	    }  
	 @Override  
	    public View onCreateView(LayoutInflater mInflater, final ViewGroup container,  
	            Bundle savedInstanceState) {  
		 if(view==null){
		 	
	        view = mInflater.inflate(R.layout.fragment_shopping, container,false);
		 }
		 //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		 ViewGroup parent = (ViewGroup) view.getParent();
		 if (parent != null) {
			 parent.removeView(view);
		 }
		 // The inflater passed to onCreateView replaces the one taken in onCreate.
		 this.mInflater = mInflater;
		 // mQueue must be set before initView, because setWebViewClient passes it to the client;
		 // the host must be a MainActivity.
		 mQueue =  ((MainActivity)mActivity).getmQueue();
		 // initTitleBar runs before initView. On the first pass pr is still null, so showTitle
		 // skips its margin change; on later passes the previous pr gets the margin.
		 initTitleBar();
		 initView(view);
		 return view;  
	 }  
	    
	    @Override
		public void setUrl(String Url) {
			url = Url;
		}
		@Override
		public String getUrl() {
			return url;
		}
	    
	    @JavascriptInterface
	    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
		private void initView(View view) {
		first = SharePreferenceUtil.getInstance(getActivity(), "sp").getIsShoppingFirstLoad();
		ll_show_no_net = (LinearLayout) view.findViewById(R.id.ll_show_no_net);
		
		btn_try = (Button) view.findViewById(R.id.btn_try);
		wb = (PullableWebView)view.findViewById(R.id.wb1);
		pr = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		pr.setOnRefreshListener(this);
		
		btn_try.setOnClickListener(this);
		
		// A 48 dp bottom margin, converted to pixels, is applied to the WebView's existing
		// RelativeLayout params.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)wb.getLayoutParams();
		int bottomMargin=DensityUtil.dip2px(mActivity, 48);
		layoutParams.setMargins(
				layoutParams.leftMargin, 
				layoutParams.topMargin,
				layoutParams.rightMargin,
				bottomMargin);
		wb.setLayoutParams(layoutParams);
		
		WebSettings webSettings = wb.getSettings();
		// JavaScript must be enabled for the javascript: URLs loaded in onResume and
		// onActivityResult to run. DOM storage gives the page local storage, and LOAD_DEFAULT lets
		// the cache follow HTTP headers.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");//设置编码
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		wb.setVerticalScrollBarEnabled(false);
		
		
		// The client is installed before the first loadUrl, so the initial page load already goes
		// through it.
		setWebViewClient();
		// The first-load preference is cleared only when the page is actually loaded online. When
		// offline, the no-network layout stays visible until btn_try calls refresh.
		if (NetUtils.isConnected(getActivity())) { 
			ll_show_no_net.setVisibility(View.GONE);
			SharePreferenceUtil.getInstance(getActivity(), "sp").setIsShoppingFirstLoad(false);
			wb.loadUrl("http://app.mobile.example:30080/app/");
		}else{
			ll_show_no_net.setVisibility(View.VISIBLE);
			PromptManager.showToastNoNetWork(getActivity());
		}
			
	}
	/**
	 * The client receives the activity, the request queue, this fragment as Target and as
	 * fragment, StoreActivity as its next activity, its own index URL, and the no-network layout.
	 */
	private void setWebViewClient(){
		BaseWebViewClient client = new BaseWebViewClient(mActivity,mQueue,this);
		client.setNextActivity(StoreActivity.class);
		client.setSelfUrl("http://app.mobile.example:30080/app/index.html");
		client.setll_show_no_net(ll_show_no_net);
		client.setFragment(this);
		wb.setWebViewClient(client);
	}
	@Override
	public void setWebViewTitle(String HeaderShow) {
	}
	/**
	 * Each call creates a new dialog and overwrites mDialog, so dismissLoading closes only the
	 * most recent one.
	 */
	public void loadingDialog(Context context){
		mDialog=new LoadingDialog(context,R.style.dialog,"正在loading……");  
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		mDialog.show();  
	}  
	
	public void dismissLoading(){  
	       if(mDialog!=null){  
	           mDialog.dismiss();  
	       }  
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		// wb is null only if the view was never built. Otherwise the page is asked to run these
		// four functions on every resume, in this order.
		if(wb!=null){
			wb.loadUrl("javascript:getHeaderShowAndroid()" );
			wb.loadUrl("javascript:getFooterShowAndroid()" );
			wb.loadUrl("javascript:getIsRefreshAndroid()" );
			wb.loadUrl("javascript:onResume()" );
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * Switches the left area to the text back button and hides both image back views.
	 */
	public void showTvBack() {
		ll_title_left.setEnabled(true);
		tv_back.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.GONE);
		tv_back2.setVisibility(View.GONE);
		tv_back.setEnabled(false);
		ll_title_left.requestFocus();
		ll_title_left.setVisibility(View.VISIBLE);
		ll_title_left.setEnabled(true);
	}
	/**
	 * The title is hidden while its background changes and then shown again.
	 */
	public void setTitleDrawable(int img){
		ll_title.setVisibility(View.GONE);
		ll_title.setBackgroundResource(img);
		ll_title.setVisibility(View.VISIBLE);
	}
	public void setLeftDrawable(int img){
		iv_back.setVisibility(View.GONE);
		iv_back.setBackgroundResource(img);
		iv_back.setVisibility(View.VISIBLE);
	}
	public void setDrawable(int img) {
		tv_text.setVisibility(View.GONE);
		iv_title.setBackgroundResource(img);
		iv_title.setVisibility(View.VISIBLE);
	}
	public void setBackGroundColor(int color) {
		ll_title.setBackgroundColor(color);
		
	}
	public void setTextColor(int color) {
		tv_text.setTextColor(color);
		tv_right.setTextColor(color);
	}
	/**
	 * The right home text and icon are hidden so only the text appears. The area's click goes to
	 * onClick, whose switch handles btn_try alone.
	 */
	public void setRightText(String RightText) {
		tv_right_home.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);//两个一起
		tv_right.setText(RightText);
		ll_title_right.setEnabled(true);
		ll_title_right.requestFocus();
		setClickListener();
		tv_right.setVisibility(View.VISIBLE);
		ll_title_right.setVisibility(View.VISIBLE);
		
	}
	public ImageView getIv_right() {
		return iv_right;
	}
	public void setClickListener() {
		ll_title_right.setOnClickListener(this);
	}

	public void hideTitleLeft(){
		// INVISIBLE keeps the area's space in the layout, unlike GONE.
		ll_title_left.setVisibility(View.INVISIBLE);
	}
	public void hideTitleRight(){
		ll_title_right.setVisibility(View.INVISIBLE);
	}
	/**
	 * Moves the pull-to-refresh layout 50 dp down from the top of its FrameLayout parent, keeping
	 * its other margins; pr's params must be FrameLayout.LayoutParams.
	 */
	public void showTitle(){
		ll_title.setVisibility(View.VISIBLE);
		if(pr!=null){
	   FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)pr.getLayoutParams();
	   int topMargin=DensityUtil.dip2px(mActivity, 50);
	   layoutParams.setMargins(
				layoutParams.leftMargin, 
				topMargin,
				layoutParams.rightMargin,
				layoutParams.bottomMargin);
	   pr.setLayoutParams(layoutParams);
	}
	}
	public void hideTitle() {
	}
	/**
	 * A text title replaces the image title, and its color is set to black.
	 */
	public void setTitleText(String pageTitle) {
		iv_title.setVisibility(View.GONE);
		tv_text.setVisibility(View.VISIBLE);
		tv_text.setText(pageTitle);
		tv_text.setTextColor(getResources().getColor(R.color.black));
	}
	/**
	 * Looks up every title view in the cached root, then sets the default state: gradient
	 * background, both side areas invisible, the shopping title text, and showTitle.
	 */
	private void initTitleBar() {
		
		ll_title_content = ((LinearLayout)view.findViewById(R.id.ll_title_content));
		ll_title_left = ((LinearLayout)view.findViewById(R.id.ll_title_left));
		ll_title_right = ((LinearLayout)view.findViewById(R.id.ll_title_right));
		ll_content = ((LinearLayout)view.findViewById(R.id.ll_content));
		iv_back = ((ImageView)view.findViewById(R.id.iv_back));
		tv_text = ((TextView)view.findViewById(R.id.tv_title));
		ll_title = ((LinearLayout)view.findViewById(R.id.ll_title));
		iv_title = ((ImageView)view.findViewById(R.id.iv_title));
		iv_right = ((ImageView)view.findViewById(R.id.iv_right));
		tv_right = ((TextView)view.findViewById(R.id.tv_right));
		tv_back = ((TextView)view.findViewById(R.id.tv_back));
		tv_back2 = ((TextView)view.findViewById(R.id.tv_back2));
		tv_right_home = ((TextView)view.findViewById(R.id.tv_right_home));
		setTitleDrawable(R.drawable.title_index_gradient);
		hideTitleRight();
		hideTitleLeft();
		setTitleText(getString(R.string.home_title_pick_shopping));	
		showTitle();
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
	/**
	 * When online, the no-network layout is hidden and the app home page reloads; when offline,
	 * only a toast is shown and the layout stays as it is.
	 */
	public void refresh(){
		if (NetUtils.isConnected(mActivity)) { 
			if (url!=null) {
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://app.mobile.example:30080/app/");
			}else{
				ll_show_no_net.setVisibility(View.GONE);
				wb.loadUrl("http://app.mobile.example:30080/app/");
			}
		}else{
			PromptManager.showToastNoNetWork(mActivity);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 with a logged-in user calls afterLogin with the key and url, each
		// passed through CommonUtil.toJsString inside double quotes. If url was never set,
		// String.valueOf passes the text "null".
		switch (resultCode) {
		case 1:
			if (SharePreferenceUtil.getInstance(mActivity, "sp").getIsLogin()) {
				String js = "javascript:afterLogin(\""
						+ CommonUtil.toJsString(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()+"")+"\",\""+CommonUtil.toJsString(String.valueOf(ShoppingFragement.url))+"\")"; 
				wb.loadUrl(js);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * SUCCEED is reported right after the load starts, not when the page finishes. When offline,
	 * FAIL is reported and a toast is shown.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (NetUtils.isConnected(mActivity)) { 
			if (url!=null) {
				wb.loadUrl("http://app.mobile.example:30080/app/");
			}else{
				wb.loadUrl("http://app.mobile.example:30080/app/");
			}
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}else{
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			PromptManager.showToastNoNetWork(mActivity);
		}
	}

	/**
	 * Load-more finishes at once with SUCCEED; no further content is fetched.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	private Thread thread;
    
}
