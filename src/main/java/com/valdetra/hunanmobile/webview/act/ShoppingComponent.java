/*
 * Finishes every StoreActivity in the host's currentList, removing each one from the end so the
 * indices stay valid, then switches to shopping through MainActivity's instance. The host must be
 * a StoreActivity.
 */
package com.valdetra.hunanmobile.webview.act;

import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

import java.util.List;

public class ShoppingComponent extends BaseWebViewClient.ActComponent{

    @Override
    public void run() {
        StoreActivity storeActivity = (StoreActivity) mActivity;
        List<StoreActivity> currentList = storeActivity.currentList;

            for (int i = currentList.size()-1; i >=0 ; i--) {
                currentList.get(i).finish();
                currentList.remove(i);
            }
        MainActivity.getInstance().goShopping();
    }
}
