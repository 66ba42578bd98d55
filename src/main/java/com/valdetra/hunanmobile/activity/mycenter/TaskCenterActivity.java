/*
 * Shows the task-center web page and lets the user share from it through the Umeng share panel. On
 * every resume the page's JavaScript refresh() is called. mediaShare shares a link taken from a
 * URL string and reports the result with toasts only. getHiBi posts to the server for a point
 * count and a link, then opens the panel; a completed share triggers a second post that grants the
 * reward and calls the page's shareSuccess(). Both posts run on the shared mQueue, and the share
 * texts come from the preferences in sp, falling back to Constants.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseWebViewActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.utils.CommonUtil;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.view.pullableWebview.PullToRefreshLayout;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

public class TaskCenterActivity extends BaseWebViewActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, including after the share panel or
		// a platform app closes, so the page shows current task state.
		wb.loadUrl("javascript:refresh()");
	}
	
	public void mediaShare(String url) {
		CommonUtil.hideSoftKeybord(this);
		String[] mediaurl = null;
		// the share target link is the part after the first '&'
		mediaurl = url.split("&", 2);
		String content = sp.getString("M0005content", Constants.M0005);
		String title = sp.getString("M0005title",
		Constants.M0005Title);
		sp.getString("M0005url", Constants.M0005Url);
		UMImage media = new UMImage(this, R.drawable.fangkuai);
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
				.withMedia(media)
				.withTitle(title)
				.withText(content)
				.withTargetUrl(mediaurl[1])
				.setCallback(umMediaShareListener).open();

	}

	public void getHiBi() {
		// Every branch of both listeners below dismisses this dialog, so it does not stay on
		// screen after the request ends.
		PromptManager.getInstance().LodingDialog(this);
		StringRequest gethibi = new StringRequest(
				Request.Method.POST,
				"http://app.example:28080/andlife/base?action=show_hibi_url_02",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.d("TAG2", arg0);
						JsonParser parser = new JsonParser();
						JsonObject jsonObject = parser.parse(arg0)
								.getAsJsonObject();
						// A flag of 1 carries a message with point and url, 0 shows the
						// invite-code error, and any other value shows the no-network toast.
						int flag = jsonObject.get("flag").getAsInt();
						Gson gson = new Gson();
						if (flag == 1) {
							JsonObject message = jsonObject.get("message")
									.getAsJsonObject();
							String point = message.get("point").getAsString();
							final String url = message.get("url").getAsString();
							String content = sp.getString("M0001content",
									Constants.M0001);
							if (null != content) {
								// Fills the first "%@" placeholder, e.g. "You have %@ coins" with
								// point "120" becomes "You have 120 coins"; replaceFirst treats
								// '$' and '\' in point as replacement syntax.
								content = content.replaceFirst("%@", point);
							}
							UMImage media = new UMImage(
									TaskCenterActivity.this,
									R.drawable.fangkuai);
							String title = sp.getString("M0001title",
									Constants.M0001);
							ShareAction shareAction = new ShareAction(
									TaskCenterActivity.this)
									.setDisplayList(SHARE_MEDIA.SINA,
											SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
											SHARE_MEDIA.WEIXIN,
											SHARE_MEDIA.WEIXIN_CIRCLE)
									.withTitle(title)
									.withText(content)
									.withMedia(media).withTargetUrl(url)
									.setCallback(umShareListener);
							shareAction.open();
							PromptManager.getInstance().dismissLoading();
						} else {
							if (flag == 0) {
								ExToast.makeText(TaskCenterActivity.this,
										R.string.get_invite_code_error,
										Toast.LENGTH_LONG).show();
								PromptManager.getInstance().dismissLoading();
							} else {
								PromptManager.showToastNoNetWork(TaskCenterActivity.this);
								PromptManager.getInstance().dismissLoading();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("TAG2", arg0.getMessage(), arg0);
						PromptManager.getInstance().dismissLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Both requests send the same common parameter map built by CommonUtil for the
				// "2.0" value.
				return CommonUtil.getParams(TaskCenterActivity.this,
						"2.0");
			}
		};
		// 10-second timeout with one retry; the backoff multiplier of 1.0 keeps the retry's
		// timeout at 10 seconds, so the request can take about 20 seconds before the error
		// listener runs.
		gethibi.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(gethibi);
	}

	/**
	 * Handles results of the getHiBi share; only onResult reaches the server, while errors and
	 * cancels just show a toast.
	 */
	UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);

			// Saving to WeChat favorites is not a share to others, so it gets a toast and no
			// reward request.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				ExToast.makeText(TaskCenterActivity.this,
						platform + " 收藏成功啦", Toast.LENGTH_LONG)
						.show();
			} else {
				initShowHiReturn();
			}
		}
		public void initShowHiReturn() {
			ShowHiReturn();
		}

		// Posts to the show_hibi action after a successful share, using the same dialog and retry
		// pattern as getHiBi.
		public void ShowHiReturn() {
			PromptManager.getInstance().LodingDialog(
					TaskCenterActivity.this);
			StringRequest showhireturn = new StringRequest(
					Request.Method.POST,
					"http://app.example:28080/andlife/base?action=show_hibi",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							Log.d("TAG2", arg0);
							JsonParser parser = new JsonParser();
							JsonObject jsonObject = parser
									.parse(arg0)
									.getAsJsonObject();
							int flag = jsonObject.get("flag")
									.getAsInt();
							// Flag 1 shows the T0027 text and tells the page the share succeeded;
							// flags 0 and 2 show the T0028 text; any other flag only closes the
							// dialog.
							if (flag == 1) {
								String content = sp.getString(
										"T0027content",
										Constants.T0027);
								ExToast.makeText(
										TaskCenterActivity.this,
										content,
										Toast.LENGTH_LONG)
										.show();
								PromptManager.getInstance()
										.dismissLoading();
								// Lets the page update its own display after the reward is
								// confirmed, without a full reload.
								wb.loadUrl("javascript:shareSuccess()");
							} else if (flag == 0 || flag == 2) {
								String content = sp.getString(
										"T0028content",
										Constants.T0028);
								ExToast.makeText(
										TaskCenterActivity.this,
										content,
										Toast.LENGTH_LONG)
										.show();
								PromptManager.getInstance()
										.dismissLoading();
							}
							else {
								PromptManager.getInstance()
										.dismissLoading();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.e("TAG2", arg0.getMessage(), arg0);
							PromptManager.getInstance()
									.dismissLoading();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = CommonUtil.getParams(
							TaskCenterActivity.this,
							"2.0");
					return params;
				}
			};
			showhireturn.setRetryPolicy(new DefaultRetryPolicy(
					10 * 1000, 1, 1.0f));
			mQueue.add(showhireturn);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ExToast.makeText(TaskCenterActivity.this,
					platform + " 分享失败啦", Toast.LENGTH_LONG).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ExToast.makeText(TaskCenterActivity.this,
					platform + " 分享取消了", Toast.LENGTH_LONG)
					.show();
		}
	};
	
	/**
	 * Used by mediaShare; it reports the outcome with toasts and sends no server request.
	 */
	private UMShareListener umMediaShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			ExToast.makeText(TaskCenterActivity.this, platform + " 分享成功",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ExToast.makeText(TaskCenterActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_LONG).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ExToast.makeText(TaskCenterActivity.this, platform + " 分享取消了",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Sets up the header for this screen: the right-side title item is hidden, the back text is
	 * shown, and the task header image is used.
	 */
	@Override
	protected void initTitle() {
		hideTitleRight();
		showTvBack();
		setHeaderBackground(R.drawable.task_header);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from platform login or share activities to the Umeng SDK so it can
		// deliver them to the share listeners.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
	}

	@Override
	public void setWebViewClient() {
		// The client receives the shared request queue, this screen's own page URL, the no-network
		// layout and the web view before it is attached.
		BaseWebViewClient bw = new BaseWebViewClient(this, mQueue, this);
		bw.setNextActivity(TaskCenterActivity.class);
		bw.setSelfUrl("http://app.example:28080/andlife/html/currency/currency-index.html");
		bw.setll_show_no_net(ll_show_no_net);
		bw.setWb(wb);
		wb.setWebViewClient(bw);
	}

}
