/*
 * Opens LevelActivity as a plain new screen from mActivity; nothing from the link URL is passed to
 * it.
 */
package com.valdetra.hunanmobile.webview.act;

import android.content.Intent;

import com.valdetra.hunanmobile.activity.mycenter.LevelActivity;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class HiRuleDetailComponent extends BaseWebViewClient.ActComponent{

    @Override
    public void run() {
            Intent intent = new Intent(mActivity,LevelActivity.class);
            mActivity.startActivity(intent);
    }
}
