/*
 * Passes the full link URL to TaskCenterActivity's mediaShare. Any act name containing Mediashare
 * leads here, and the host must be a TaskCenterActivity.
 */
package com.valdetra.hunanmobile.webview.act;

import com.valdetra.hunanmobile.activity.mycenter.TaskCenterActivity;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class MediashareComponent extends BaseWebViewClient.ActComponent {
    @Override
    public void run() {
        ((TaskCenterActivity)mActivity).mediaShare(url);
    }
}
