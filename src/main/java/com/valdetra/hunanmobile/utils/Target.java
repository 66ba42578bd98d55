/*
 * Describes a navigation destination that becomes an explicit Intent. It sends the user to the
 * login screen instead when the destination requires login and the stored login flag is false.
 * creatIntent picks the activity, then putForm decides which extras to attach, and subclasses
 * replace that second step.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Context;
import android.content.Intent;

import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;

public class Target {

    protected Class clazz;
    protected String from;
    private Boolean loginAuth;

    public Target(Class<?> clazz, Boolean login, String from) {
        this.clazz = clazz;
        this.loginAuth = login;
        if (from != null)
            this.from = from;
    }

    public Target(Class<?> clazz, Boolean login) {
        this(clazz, login, null);
    }

    public Target(Class<?> clazz) {

        this(clazz, false);
    }

    public Intent creatIntent(Context context) {

        Intent intent = null;
        // The login flag is read from the "sp" preferences each time an intent is built.
        if (loginAuth && !SharePreferenceUtil.getInstance(context, "sp").getIsLogin()) {
            intent = new Intent(context, LoginActivity.class);
        } else {
            intent = new Intent(context, clazz);
        }
        putForm(intent);
        return intent;
    }

    protected void putForm(Intent intent) {
        // "from" is attached only for the login redirect or the web list screen, so other
        // destinations never receive it.
        if (from != null && ((intent.getComponent().getClassName().equals(LoginActivity.class.getName()) || clazz == HomeListWebViewActivity.class)))
            intent.putExtra("from", from);
    }
}
