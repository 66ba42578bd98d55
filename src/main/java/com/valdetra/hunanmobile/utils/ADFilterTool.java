/*
 * Tells whether a URL contains any entry of the adBlockUrl string-array resource as a substring.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Context;

import com.valdetra.hunanmobile.R;

/**
 * 广告过滤工具
 */
public class ADFilterTool {
    public static boolean hasAd(Context context, String url) {
        boolean ad = false;
        String[] adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
        for (String adUrl : adUrls) {
            // Case-sensitive; the first hit ends the loop, and an empty array gives false.
            if (url.contains(adUrl)) {
                ad = true;
                break;
            }
        }
        return ad;
    }
}
