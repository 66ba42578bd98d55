/*
 * Routes WebView link clicks and reports visited pages to a server. A link with "#act=" becomes a
 * class in the act package, built by reflection, given this client's activity, fragment and queue,
 * and run. Other links outside selfUrl open in nextActivity, and the rest load in place. Finished
 * pages update the shared Target and, when the device is online, are posted as history through the
 * Volley queue.
 */
package com.valdetra.hunanmobile.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.webview.javascript.OnWebViewImageListener;

import java.util.HashMap;
import java.util.Map;

public class BaseWebViewClient extends WebViewClient
{
	public RequestQueue mQueue;
	public Activity mActivity;
	public Fragment fragment;
	public boolean isFragment = false;
	private WebView wb;

	private Map<String, ActComponent> actComponentMap = new HashMap<>();

	/**
	 * Marker that turns a link into an in-app action; the text after it names the component.
	 */
	private String ACT_FLAG = "#act=";

	public Target target;
	private Map<String, ActComponent> actMap;

	public String selfUrl;

	public Class nextActivity;

	private LinearLayout ll_show_no_net;

	public BaseWebViewClient(Activity activity, RequestQueue mQueue, Target target)
	{
		mActivity = activity;
		this.target = target;
		this.mQueue = mQueue;
	}

	public void setSelfUrl(String selfUrl)
	{
		this.selfUrl = selfUrl;
	}

	public void setNextActivity(Class nextActivity)
	{
		this.nextActivity = nextActivity;
	}

	public void setll_show_no_net(LinearLayout ll_show_no_net)
	{
		this.ll_show_no_net = ll_show_no_net;
	}

	/**
	 * Takes the text after the marker, cuts it at the first "?" and then at the first "##",
	 * upper-cases its first letter, reduces any name containing Message or Mediashare to exactly
	 * that word, and appends "Component". For example, "...#act=login?id=3" gives Login and then
	 * LoginComponent, and "...#act=sendMessage" gives SendMessage and then MessageComponent.
	 */
	private String getClassName(String url)
	{
		String classStr = url.substring(url.indexOf(ACT_FLAG) + ACT_FLAG.length());
		for (String s : new String[] { "?", "##" })
		{
			int index = classStr.indexOf(s);
			if (index != -1)
			{
				classStr = classStr.substring(0, classStr.indexOf(s));
			}
		}
		classStr = classStr.substring(0, 1).toUpperCase() + classStr.substring(1);
		if (classStr.contains("Message"))
		{
			 classStr = "Message";
		} else if (classStr.contains("Mediashare"))
		{
			classStr = "Mediashare";
		}
		classStr += "Component";
		return "com.valdetra.hunanmobile.webview.act." + classStr;
	}

	/**
	 * 带#act=的url交给对应的ActComponent处理，外部url在新界面中打开
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		target.setUrl(url);
		if (url.contains(ACT_FLAG))
		{

			String className = getClassName(url);
			// The component needs a public no-argument constructor. Wiring must come before run,
			// because run reads the copied activity, fragment and queue.
			try {
				ActComponent component = (BaseWebViewClient.ActComponent) Class.forName(className)
						.newInstance();
				component.setBaseWebViewClient(this);
				component.setUrl(url);
				component.run();
				return true;
			} catch (Exception e) {
				// Any failure, such as an unknown class name or an exception in run, is shown as a
				// toast, and the link then falls through to the selfUrl check below.
				e.printStackTrace();
                ExToast.makeText(mActivity,e.toString(),Toast.LENGTH_LONG).show();
			}


		}

		// selfUrl must be set before any navigation. A link outside it opens in nextActivity with
		// the page title (a fixed title for one particular host), and returning true keeps this
		// WebView on its current page.
		if (!url.contains(selfUrl))
		{
			 // 当重新加载url不包含自身的url时，打开新的界面
			Intent intent = new Intent(mActivity, nextActivity);
			String title = view.getTitle();	//网页标题
			// 本地热门页面使用固定标题
			intent.putExtra("title",target.getUrl().contains("http://xw.qq.com/")?"本地热门":title);
			intent.putExtra("url", url);
			mActivity.startActivity(intent);
			return true;
		} else
		{
			Log.i("qing", "shouldOverrideUrlLoading..." + url);

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Deprecated
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// Stops the load and clears child views before showing the no-network layout, which must
		// already be set through setll_show_no_net.
		view.stopLoading();
		view.removeAllViews();
		ll_show_no_net.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		
		target.setUrl(url);
		target.setWebViewTitle(view.getTitle());
		// History is sent only when both the title and the URL are known.
		if (view.getTitle() != null && target.getUrl() != null)
		{
         recorderHistory(view.getTitle(),target.getUrl());
		}
	}

    /**
     * 联网时记录浏览历史
     */
    public void recorderHistory(String title,String url){
        if (NetUtils.isConnected(mActivity)) {
            recorderHistoryTo(title,url);
        }
    }

	public interface Target
	{
		public String getUrl();

		public void setUrl(String url);

		public void setWebViewTitle(String title);
	}

	/**
	 * Base for the act components; getBaseWebViewClient gives a component access to the client
	 * that launched it.
	 */
	public abstract static class ActComponent
	{
		public Fragment fragment;
		public Activity mActivity;
		public Boolean isFragment;
		public RequestQueue mQueue;
		protected String url;

		private BaseWebViewClient baseWebViewClient;

		public BaseWebViewClient getBaseWebViewClient()
		{
			return baseWebViewClient;
		}

		public abstract void run();

		/**
		 * Copies the client's fields at this moment, so a later setFragment call does not reach a
		 * component that is already wired.
		 */
		public void setBaseWebViewClient(BaseWebViewClient baseWebViewClient)
		{
			this.baseWebViewClient = baseWebViewClient;
			this.mActivity = baseWebViewClient.mActivity;
			this.isFragment = baseWebViewClient.isFragment;
			this.fragment = baseWebViewClient.fragment;
			this.mQueue = baseWebViewClient.mQueue;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

	}

	/**
	 * 记录浏览历史
	 */
	public void recorderHistoryTo(final String title,final String url){

        // POSTs the title and URL, added to the common parameters from CommonUtil.getParams,
        // through the shared queue. The reply is logged and read as a JSON object with a flag
        // field; malformed JSON, a non-object reply or a missing flag is caught and logged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.portal.example:28080/andlife/base?action=addVisit",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("TAG2", response);

                        try {
                            JsonParser jsonP = new JsonParser();
                            JsonObject parent = jsonP.parse(response).getAsJsonObject();
                            JsonElement ele = parent.get("flag");
                            ele.getAsInt();
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            Log.e("TAG2", e.getMessage(), e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG2", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = CommonUtil.getParams(mActivity, "2.0");
                params.put("title", title);
                params.put("url", url);
                return params;
            }
        };
        mQueue.add(stringRequest);
	}


	/**
	 * Marks the client as fragment-hosted, which makes LoginComponent start login from this
	 * fragment so that the fragment receives the result.
	 */
	public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        this.isFragment = true;
    }

	// 注册供网页调用的图片JS接口
	public void setWb(WebView wb) {
		this.wb = wb;
		wb.addJavascriptInterface(new OnWebViewImageListener(mActivity), "android");
	}

}
