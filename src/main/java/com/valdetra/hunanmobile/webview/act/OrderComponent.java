/*
 * Closes every StoreActivity in the host's currentList, then opens a fixed page in a new
 * StoreActivity keyed "order".
 */
package com.valdetra.hunanmobile.webview.act;

import android.content.Intent;

import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;
import com.valdetra.hunanmobile.utils.WebViewTarget;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

import java.util.List;

public class OrderComponent extends BaseWebViewClient.ActComponent {
    @Override
    public void run() {
        StoreActivity storeActivity = (StoreActivity) mActivity;
        List<StoreActivity> currentList = storeActivity.currentList;

            // Going from the end keeps remove(i) from shifting the entries not yet visited.
            for (int i = currentList.size()-1; i >=0 ; i--) {
                currentList.get(i).finish();
                currentList.remove(i);
            }


        // The intent is built and started from MainActivity's instance, because mActivity may be
        // one of the pages just finished.
        Intent intent = new WebViewTarget(StoreActivity.class, true,
                "order", "http://app.portal.example:30080/app/tmpl/member/order_list.html").creatIntent(MainActivity.getInstance());
        MainActivity.getInstance().startActivity(intent);
    }
}
