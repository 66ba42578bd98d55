package com.valdetra.hunanmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valdetra.hunanmobile.utils.SharePreferenceUtil;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared by the jobs' tests: the backend stand-in, waiting on the main looper, a stored session. */
public final class TestSupport {

    /** Runs the main looper until done holds (the stand-in's answers arrive on other threads); fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** A user the stand-in knows, logged in: the session stored under the names the app's login stores it. */
    public static String logIn(Context context, String mobile, String password, String name) {
        Backend.start();
        String key = Backend.addUser(mobile, password, name);
        SharePreferenceUtil sp = SharePreferenceUtil.getInstance(context, "sp");
        sp.setMobile(mobile);
        sp.setIsUogin(true);
        sp.setKey(key);
        sp.setMember_name(name);
        return key;
    }
}
