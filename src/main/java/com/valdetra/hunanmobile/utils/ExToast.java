/*
 * Wraps one Toast. Its two factories take either text or a string resource id, and show delegates
 * to the wrapped Toast.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框，内部是一个 Toast
 */
public class ExToast {

    /**
     * Final, so each ExToast always shows the same Toast.
     */
    private final Toast toast;

    private ExToast(Toast toast) {
        this.toast = toast;
    }

    public static ExToast makeText(Context context, CharSequence text, int duration) {
        return new ExToast(Toast.makeText(context, text, duration));
    }

    public static ExToast makeText(Context context, int resId, int duration) {
        return new ExToast(Toast.makeText(context, resId, duration));
    }

    public void show() {
        toast.show();
    }
}
