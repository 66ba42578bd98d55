/*
 * Navigation target that always attaches both the "from" and "url" extras, even when creatIntent
 * sends the user to login instead.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Intent;

public class WebViewTarget extends Target {
    private String url;

    public WebViewTarget(Class<?> clazz, Boolean login, String from, String url) {
        super(clazz, login, from);
        this.url = url;
    }

    @Override
    protected void putForm(Intent intent) {
        intent.putExtra("from", from);
        intent.putExtra("url", url);
    }
}
