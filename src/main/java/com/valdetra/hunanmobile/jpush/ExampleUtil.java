/*
 * Static helpers for push setup: a blank-string check, tag and alias validation, and a
 * connectivity check that delegates to NetUtils.
 */
package com.valdetra.hunanmobile.jpush;

import android.content.Context;

import com.valdetra.hunanmobile.net.NetUtils;

import java.util.regex.Pattern;

/**
 * 极光推送的辅助方法
 */
public class ExampleUtil {

    /** 有效的标签和别名：字母、数字、下划线、汉字和 !@#$&*+=.| */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    private ExampleUtil() {
    }

    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidTagAndAlias(String s) {
        // Needs at least one allowed character: "vip_01" passes, "a-b" fails on the hyphen, and ""
        // fails.
        return s != null && TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        return NetUtils.isConnected(context);
    }
}
