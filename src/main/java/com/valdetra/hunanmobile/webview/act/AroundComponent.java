/*
 * Hands control to MainActivity's goAround; the host activity must be a MainActivity, or the cast
 * fails.
 */
package com.valdetra.hunanmobile.webview.act;

import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class AroundComponent extends BaseWebViewClient.ActComponent{
    @Override
    public void run() {
        ((MainActivity)mActivity).goAround();
    }
}
