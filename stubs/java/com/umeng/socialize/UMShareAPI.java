// Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry): sign-in answers at once with the id of the platform's account on the device.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	/** Answers onComplete with "<platform>-openid", the same on every sign-in, as unionid for WEIXIN, access_token for the others. */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		String id = platform.name().toLowerCase() + "-openid";
		data.put(platform == SHARE_MEDIA.WEIXIN ? "unionid" : "access_token", id);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 0, data);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
