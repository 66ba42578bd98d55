/*
 * Opens the SMS app to the link's number, with a body taken from the activity's preferences or the
 * Constants default and filled in with the link's value.
 */
package com.valdetra.hunanmobile.webview.act;

import android.content.Intent;
import android.net.Uri;

import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class MessageComponent extends BaseWebViewClient.ActComponent {

    @Override
    public void run() {
            // url格式: ...&号码&数值，用于填充短信内容
            String[] parts = url.split("&");
            Uri uri = Uri.parse("smsto:" + parts[1]);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            BaseActivity base = (BaseActivity) mActivity;
            String mane = SharePreferenceUtil.getInstance(mActivity, "sp").getMember_name();
            String smsBody = base.sp.getString("M0004content", Constants.M0004);
            if (smsBody != null) {
                // The first %@ gets the value as written and the second gets the value divided by
                // 10, so 50 gives 50 and 5.0. A value that is not a number throws
                // NumberFormatException.
                smsBody = smsBody.replaceFirst("%@", parts[2]).replaceFirst("%@", Double.valueOf(parts[2]) / 10 + "");
            }
            intent.putExtra("sms_body", smsBody);
            mActivity.startActivity(intent);
    }
}
