/*
 * Opens a fixed web page in TaskCenterActivity: a WebViewTarget keyed "task" creates the intent,
 * and mActivity starts it. HiRuleComponent builds the same target, so both act names lead here.
 */
package com.valdetra.hunanmobile.webview.act;

import android.content.Intent;

import com.valdetra.hunanmobile.activity.mycenter.TaskCenterActivity;
import com.valdetra.hunanmobile.utils.Target;
import com.valdetra.hunanmobile.utils.WebViewTarget;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class TaskComponent extends BaseWebViewClient.ActComponent {
    @Override
    public void run() {
        Target target = new WebViewTarget(TaskCenterActivity.class,true,"task",
                "http://app.portal.example:28080/andlife/html/currency/currency-index.html");
        Intent intent = target.creatIntent(mActivity);
        mActivity.startActivity(intent);
    }
}
