/*
 * Screen for sharing the app, fetching an invite code and calling the signin action, with the
 * Umeng social SDK sending shares and one Volley queue sending three signed form POSTs to the base
 * API. The three share buttons set shareType to 0 and share the M0002 texts. A successful
 * invite-code reply sets shareType to 1 and opens a share board with the filled-in M0003 text.
 * umShareListener reads shareType to decide whether a finished share is reported to the share_app
 * action or only toasted. Texts shown to the user are read from the "sp" preferences, with a
 * Constants value as fallback.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created in onCreate and stopped in onDestroy; all three request methods add to it, so
     * calling one before onCreate would hit a null queue.
     */
    private RequestQueue mQueue;
    /**
     * Platform picked by the last share button; the share-board callback has a parameter of the
     * same name that shadows this field inside it.
     */
    private SHARE_MEDIA share_media = null;
    /**
     * Invite text built in the invite-code reply and read later by the share-board click, so it
     * holds whatever the latest successful reply produced.
     */
    String shareText;
    /**
     * Private preferences file holding texts under keys such as M0002url or T0017content; each
     * read passes a Constants value used when the key is absent.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_share);
        initTitle();
        initView();
        // Queue and prefs are set after initTitle and initView run, so neither of those may use
        // them.
        mQueue = Volley.newRequestQueue(ShareActivity.this);
        sp = getSharedPreferences("sp", MODE_PRIVATE);
    }

    /**
     * Shows the loading dialog and POSTs to the getInviteCode action; every branch of the reply
     * handler and the error handler dismisses the dialog again.
     */
    public void     getInviteCodeTo(){
        PromptManager.getInstance().LodingDialog(ShareActivity.this);
        // Method 1 is Volley's POST, so the map from getParams below is sent as the form-encoded
        // body.
        StringRequest stringRequest = new  StringRequest(1, "http://app.example:28080/api/base?action=getInviteCode",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String s) {
                        Log.d("TAG2", s);
                        try {
                            // A non-JSON body throws JsonParseException, a non-object throws
                            // IllegalStateException, and a missing flag makes get return null so
                            // getAsInt throws NullPointerException; the catch turns all three into
                            // the no-network toast.
                            JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                            int code = jsonObject.get("flag").getAsInt();
                            Gson gson = new Gson();
                            if(code== 1){
                                //获取到上游邀请码
                                shareType=1;
                                String invite = jsonObject.get("message").getAsString();
                                shareText = sp.getString("M0003content", Constants.M0003);
                                UMImage image = new UMImage(ShareActivity.this,R.drawable.fangkuai);
                                if(shareText!=null){
                                    // Each replaceFirst fills the next %@ in order, mobile first
                                    // and invite code second; for a template "A %@ B %@", mobile M
                                    // and code X the result is "A M B X", with one %@ the code is
                                    // left out, and with none the text stays unchanged.
                                    shareText = shareText.replaceFirst("%@", SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getMobile());
                                    shareText = shareText.replaceFirst("%@", invite);
                                }
                                // The invite board reuses the app-share link stored under M0002url
                                // as its target URL.
                                String M0002Url = sp.getString("M0002url", Constants.M0002Url);
                                final UMImage image2 = new UMImage(ShareActivity.this,R.drawable.fangkuai);
                                // The board lists three SDK platforms plus one custom button keyed
                                // umeng_sharebutton_custom, whose click is handled separately
                                // below.
                                new ShareAction(ShareActivity.this)
                                        .setDisplayList( SHARE_MEDIA.SINA,  SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .addButton("umeng_sharebutton_custom","umeng_sharebutton_custom",
                                                 "umeng_socialize_qq_on2",  "umeng_socialize_qq_on2")
                                        .setShareboardclickCallback(new ShareBoardlistener() {
                                            @Override
                                            public void onclick(SnsPlatform snsPlatform,  SHARE_MEDIA share_media) {
                                                // The custom button is recognised by its show word
                                                // and shares text, image and link to SHARE_MEDIA.QQ;
                                                // any listed platform gets the text alone.
                                                if(snsPlatform.mShowWord.equals("umeng_sharebutton_custom")){//分享按钮
                                                new ShareAction(ShareActivity.this)
                                                            .withText(shareText)
                                                            .withMedia(image2)
                                                            .withTargetUrl(M0002Url)
                                                            .setPlatform( SHARE_MEDIA.QQ)
                                                            .setCallback(umShareListener).share();
                                                }else {
                                                    new ShareAction(ShareActivity.this)
                                                            .withText(shareText)
                                                            .setPlatform(share_media)
                                                            .setCallback(umShareListener).share();
                                                }
                                            }
                                        })
                                        .open();//邀请成功
                                // Shown right after open() returns, so this toast appears while
                                // the board is up, not after a share has finished.
                                String T0017content = sp.getString("T0017content", Constants.T0017);
                                ExToast.makeText(ShareActivity.this,  T0017content, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();
                            }else if (code == 2) {
                                //你已有归属
                                String T0018content = sp.getString("T0018content", Constants.T0018);
                                ExToast.makeText(ShareActivity.this,  T0018content, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();

                            }
                            else if (code == 0 || code == 3) {
                                //查询失败
                                ExToast.makeText(ShareActivity.this, R.string.get_invite_code_error, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();
                            }
                            else {
                                //未知错误
                                PromptManager.showToastNoNetWork(ShareActivity.this);
                                PromptManager.getInstance().dismissLoading();
                            }
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            PromptManager.showToastNoNetWork(ShareActivity.this);
                            PromptManager.getInstance().dismissLoading();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only logs and hides the dialog; a timeout or HTTP error shows nothing to
                        // the user.
                        Log.e("TAG2", volleyError.getMessage(), volleyError);
                        PromptManager.getInstance().dismissLoading();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<String, String>();
                // The version sent here must match the "2.0" passed to getDigest, since the digest
                // is computed over key, version and timestamp.
                hashMap.put("version" , "2.0");
                hashMap.put("key", String.valueOf(SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getKey()));
                long timestamp = System.currentTimeMillis();
                hashMap.put("sign", SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getKey()), "2.0", timestamp));
                hashMap.put("timestamp", String.valueOf(timestamp));
                return hashMap;
            }
        };

        // First timeout 10000 ms and at most one retry; Volley adds 10000 × 1.0 to the timeout
        // before retrying, so the second attempt waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Gate for the invite request: offline it shows the no-network toast, when not logged in it
     * opens LoginActivity instead, and only otherwise calls getInviteCodeTo.
     */
    public void getInviteCode(View view) {
        if(NetUtils.isConnected(ShareActivity.this)) {
            if (SharePreferenceUtil.getInstance(this,"sp").getIsLogin()) {
                    getInviteCodeTo();
            } else {
                Intent i = new Intent(ShareActivity.this, LoginActivity.class);
                startActivity(i);
            }
        }else {
            PromptManager.showToastNoNetWork(ShareActivity.this);
        }
    }
    /**
     * Same connection and login gate as getInviteCode, leading to qiandaoTo.
     */
    public void qiandao1(View view) {
        if(NetUtils.isConnected(ShareActivity.this)){
            if(SharePreferenceUtil.getInstance(this,"sp").getIsLogin()){
                qiandaoTo();
            }
            else {
                Intent i = new Intent(ShareActivity.this, LoginActivity.class);
                startActivity(i);
            }
        } else {
            PromptManager.showToastNoNetWork(ShareActivity.this);
        }
    }
    /**
     * Same request pattern as getInviteCodeTo against the signin action; flags 1 and 2 show the
     * T0015 and T0016 texts, 0 or 3 the qiandao_error string, and anything else the no-network
     * toast.
     */
    public void qiandaoTo(){
        PromptManager.getInstance().LodingDialog(ShareActivity.this);
        StringRequest stringRequest = new  StringRequest(1, "http://app.example:28080/api/base?action=signin",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String s) {
                        Log.d("TAG2", s);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                            int code = jsonObject.get("flag").getAsInt();
                            Gson gson = new Gson();
                            if(code== 1){
                                //签到成功
                                String T0015content = sp.getString("T0015content", Constants.T0015);
                                ExToast.makeText(ShareActivity.this,  T0015content, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();
                            }else if (code == 2) {
                                //签到失败
                                String T0016content = sp.getString("T0016content", Constants.T0016);
                                ExToast.makeText(ShareActivity.this,  T0016content, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();
                            }
                            else if (code == 0 || code == 3) {
                                 //查询失败
                                ExToast.makeText(ShareActivity.this, R.string.qiandao_error, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();
                            }
                            else {
                                 //未知错误
                                PromptManager.showToastNoNetWork(ShareActivity.this);
                                PromptManager.getInstance().dismissLoading();
                            }
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            PromptManager.showToastNoNetWork(ShareActivity.this);
                            PromptManager.getInstance().dismissLoading();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("TAG2", volleyError.getMessage(), volleyError);
                        PromptManager.getInstance().dismissLoading();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<String, String>();
                // apptype is sent as a field but is not part of the digest input, which uses only
                // key, version and timestamp.
                hashMap.put("apptype","android");
                hashMap.put("version" , "2.0");
                hashMap.put("key", String.valueOf(SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getKey()));
                long timestamp = System.currentTimeMillis();
                hashMap.put("sign", SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getKey()), "2.0", timestamp));
                hashMap.put("timestamp", String.valueOf(timestamp));
                return hashMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    public void initTitle() {
        setTitleText("分享应用");
        hideTitleRight();
        showTvBack();
    }

    public void initView() {

    }
    /**
     * Reports a share only when connected; offline it returns without a message, so that share
     * goes unrecorded.
     */
    public void initShareSuccess() {
        if (NetUtils.isConnected(ShareActivity.this)) {
            shareSuccessTo();
        }

    }
    /**
     * Posts to share_app without opening the loading dialog, though each branch still calls
     * dismissLoading; flag 1 shows T0029, 0 or 2 the qiandao_error string, and other flags or an
     * unparsable body stay silent.
     */
    public void shareSuccessTo(){
        StringRequest stringRequest = new  StringRequest(1, "http://app.example:28080/api/base?action=share_app",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String s) {
                        Log.d("TAG2", s);
                        try {
                            JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
                            int code = jsonObject.get("flag").getAsInt();
                            Gson gson = new Gson();
                            if(code== 1){
                                //    成功
                                String T0029content = sp.getString("T0029content", Constants.T0029);
                                ExToast.makeText(ShareActivity.this,  T0029content, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();
                            }
                            else if (code == 0||code==2) {
                                //    异常
                                ExToast.makeText(ShareActivity.this, R.string.qiandao_error, Toast.LENGTH_LONG).show();
                                PromptManager.getInstance().dismissLoading();
                            }
                            else {
                                PromptManager.getInstance().dismissLoading();
                            }
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            PromptManager.getInstance().dismissLoading();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("TAG2", volleyError.getMessage(), volleyError);
                        PromptManager.getInstance().dismissLoading();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("version" , "2.0");
                hashMap.put("key", String.valueOf(SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getKey()));
                long timestamp = System.currentTimeMillis();
                hashMap.put("sign", SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getKey()), "2.0", timestamp));
                hashMap.put("timestamp", String.valueOf(timestamp));
                return hashMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(stringRequest);
    }
    @Override
    public void rightClick() {

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatcher threads, so requests still waiting are not sent
        // after the screen is gone.
        mQueue.stop();
        super.onDestroy();
    }
    /**
     * Read by umShareListener to decide whether a finished share is reported; it stays 1 after an
     * invite reply until a share button sets it back to 0.
     */
    int shareType=0;//0分享应用  1邀请
    /**
     * Each share button sets shareType to 0 and shares the M0002 content, title, url and image to
     * its platform; the three differ only in platform, and WEIXIN also attaches the image as
     * extra.
     */
    public void sinShare(View view) {
        shareType=0;
        share_media=SHARE_MEDIA.SINA;
        String M0002content = sp.getString("M0002content", Constants.M0002);
        String M0002title = sp.getString("M0002title", Constants.M0002Title);
        String M0002url = sp.getString("M0002url", Constants.M0002Url);
        UMImage image = new UMImage(ShareActivity.this,R.drawable.fangkuai);
        ShareAction shareAction = new ShareAction(ShareActivity.this);
        shareAction.withMedia(image);
        shareAction.withText(M0002content);
        shareAction.withTitle(M0002title);
        shareAction.withTargetUrl(M0002url);
        shareAction.setPlatform(share_media).setCallback(umShareListener).share();
    }
    public void weixinShare(View view) {
        shareType=0;
        share_media= SHARE_MEDIA.WEIXIN;
        String M0002content = sp.getString("M0002content", Constants.M0002);
        String M0002title = sp.getString("M0002title", Constants.M0002Title);
        String M0002url = sp.getString("M0002url", Constants.M0002Url);
        UMImage image = new UMImage(ShareActivity.this,R.drawable.fangkuai);
        ShareAction shareAction = new ShareAction(ShareActivity.this);
        shareAction.withMedia(image);
        shareAction.withExtra(image);
        shareAction.withText(M0002content);
        shareAction.withTitle(M0002title);
        shareAction.withTargetUrl(M0002url);
        shareAction.setPlatform(share_media).setCallback(umShareListener).share();
    }
    public void qqShare(View view) {
        shareType=0;
        share_media= SHARE_MEDIA.QQ;
        String M0002content = sp.getString("M0002content", Constants.M0002);
        String M0002title = sp.getString("M0002title", Constants.M0002Title);
        String M0002url = sp.getString("M0002url", Constants.M0002Url);
        UMImage image = new UMImage(ShareActivity.this, R.drawable.fangkuai);
        ShareAction shareAction = new ShareAction(ShareActivity.this);
        shareAction.withMedia(image);
        shareAction.withText(M0002content);
        shareAction.withTitle(M0002title);
        shareAction.withTargetUrl(M0002url);
        shareAction.setPlatform(share_media).setCallback(umShareListener).share();
    }
    /**
     * Callback for every ShareAction on this screen, including those started from the invite
     * board.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // Compares by enum name; WEIXIN_FAVORITE results show their own toast and are never
            // reported.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ExToast.makeText(ShareActivity.this, platform + " 收藏成功啦", Toast.LENGTH_LONG).show();
            } else {
                // An app share by a logged-in user is reported to the server; without login, or
                // for an invite share, only the T0030 text is shown.
                if (shareType == 0) {
                    if(SharePreferenceUtil.getInstance(ShareActivity.this,"sp").getIsLogin()){
                        initShareSuccess();
                    }else {
                        String T0030content = sp.getString("T0030content", Constants.T0030);
                        ExToast.makeText(ShareActivity.this,  T0030content, Toast.LENGTH_LONG).show();
                    }
                }else if (shareType==1) {
                        String T0030content = sp.getString("T0030content", Constants.T0030);
                        ExToast.makeText(ShareActivity.this,  T0030content, Toast.LENGTH_LONG).show();

                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast shows in every case, while t may be null and so is logged only when
            // present.
            ExToast.makeText(ShareActivity.this, platform + " 分享失败啦", Toast.LENGTH_LONG).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel only toasts; it neither reports the share nor changes shareType.
            ExToast.makeText(ShareActivity.this, platform + " 分享取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the SDK so shares that return through another activity can reach
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }
}
