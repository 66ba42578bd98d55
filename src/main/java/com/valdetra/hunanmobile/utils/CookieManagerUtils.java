/*
 * Writes name=value cookies into the shared WebView CookieManager for a given URL and persists
 * them, or clears the store. Every method first calls CookieSyncManager.createInstance, which must
 * come before CookieSyncManager.getInstance. It then sets one cookie per setCookie call and syncs
 * through CookieSyncManager below API 21, or flushes the CookieManager from API 21 on. The cookies
 * apply to whatever URL the caller passes, so CommonUtil.synCookies can call these once per server
 * base path.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * CookieManager
 */
public class CookieManagerUtils {

    public static void synCookies(Context context, String url, String key, String userName) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        // Each setCookie call sets one cookie. Setting the same name again for the same URL
        // overwrites it, so repeated calls replace rather than duplicate values.
        cookieManager.setCookie(url, "appType=android");
        cookieManager.setCookie(url, "username=" + userName);
        cookieManager.setCookie(url, "key=" + key);

        // 5.0以下使用CookieSyncManager同步
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

        cookieManager.getCookie(url);
    }

    public static void synCookies(Context context, String url, String key, String userName, String phone, String memberId) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setCookie(url, "appType=android");
        cookieManager.setCookie(url, "username=" + userName);
        cookieManager.setCookie(url, "key=" + key);
        // memberId and phone are appended as given; string concatenation turns a null into the
        // text "null".
        cookieManager.setCookie(url, "member_id=" + memberId);
        cookieManager.setCookie(url, "phone=" + phone);

        // 5.0以下使用CookieSyncManager同步
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

        cookieManager.getCookie(url);
    }

    public static void synCookies2(Context context, String url, String loc_x, String loc_y) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        // Stores the two coordinate strings as separate cookies, loc_x and loc_y.
        cookieManager.setCookie(url, "loc_x=" + loc_x);
        cookieManager.setCookie(url, "loc_y=" + loc_y);

        // 5.0以下使用CookieSyncManager同步
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

        cookieManager.getCookie(url);
    }

    public static void synCookies3(Context context, String url, String apptype) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        // Cookie names are case-sensitive, so this apptype cookie is separate from the appType
        // cookie set by synCookies.
        cookieManager.setCookie(url, "apptype=" + apptype);

        // 5.0以下使用CookieSyncManager同步
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

        cookieManager.getCookie(url);
    }

    public static void syncCookie(Context context, String url) {
        try {
            Log.d("Nat: webView.s", url);
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Both removals clear the whole store, not just the cookies for url, so every site's
            // cookies are gone before the new one is set.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Log.d("Nat: webViookie", oldCookie);
            }
            // Builds one cookie string: the JSESSIONID value followed by domain and path
            // attributes, separated by semicolons.
            String newCookie = String
                    .format("JSESSIONID=%s", "INPUT YOUR JSESSIONID STRING");
            newCookie += String.format(";domain=%s", "INPUT YOUR DOMAIN STRING");
            newCookie += String.format(";path=%s", "INPUT YOUR PATH STRING");
            cookieManager.setCookie(url, newCookie);

            // Unlike the other methods, this always syncs through CookieSyncManager, whatever the
            // API level.
            CookieSyncManager.getInstance().sync();
            String nowCookie = cookieManager.getCookie(url);
            if (nowCookie != null) {
                Log.d("Nat: webViee", nowCookie);
            }
        } catch (Exception e) {
            // Any failure is only logged; the caller gets no exception.
            Log.e("Nat: webd", e.toString());
        }
    }

    /**
     * Performs the same clear-then-set sequence as the two-argument syncCookie.
     */
    public static void syncCookie(Context context, String url, String key, String userName, String phone) {
        try {
            Log.d("Nat: webView.s", url);
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Log.d("Nat: webViookie", oldCookie);
            }
            String newCookie = String
                    .format("JSESSIONID=%s", "INPUT YOUR JSESSIONID STRING");
            newCookie += String.format(";domain=%s", "INPUT YOUR DOMAIN STRING");
            newCookie += String.format(";path=%s", "INPUT YOUR PATH STRING");
            cookieManager.setCookie(url, newCookie);

            CookieSyncManager.getInstance().sync();
            String nowCookie = cookieManager.getCookie(url);
            if (nowCookie != null) {
                Log.d("Nat: webViee", nowCookie);
            }
        } catch (Exception e) {
            Log.e("Nat: webd", e.toString());
        }
    }

    /**
     * Clears every cookie in the WebView store and syncs. Later WebView requests carry no key or
     * username until synCookies runs again.
     */
    public static void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
