package com.valdetra.hunanmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.valdetra.hunanmobile.activity.MainActivity;
import com.valdetra.hunanmobile.fragment.life.LifeFragement;
import com.valdetra.hunanmobile.view.pullableWebview.PullableWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebProbeTest {
    @Test
    public void probe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_bottom_around).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        PullableWebView wb = LifeFragement.getInstance().getView().findViewById(R.id.wb1);
        System.out.println("PROBE url=" + shadowOf(wb).getLastLoadedUrl() + " title=" + wb.getTitle() + " h=" + wb.getHeight() + " top=" + wb.getTop());
        android.view.View rv = LifeFragement.getInstance().getView().findViewById(R.id.refresh_view);
        android.view.ViewGroup g = (android.view.ViewGroup) rv;
        for (int i = 0; i < g.getChildCount(); i++) System.out.println("PROBE child " + i + " " + g.getChildAt(i) + " mh=" + g.getChildAt(i).getMeasuredHeight() + " top=" + g.getChildAt(i).getTop());
        long t = android.os.SystemClock.uptimeMillis();
        g.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 10, 0));
        g.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 2, 100, 100, 0));
        g.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 2, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE after move top=" + wb.getTop() + " head=" + g.getChildAt(0).getTop() + " mw=" + wb.getMeasuredWidth() + " lr=" + rv.isLayoutRequested() + " root=" + rv.getRootView() + " " + rv.getRootView().isLayoutRequested());
        g.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE after up top=" + wb.getTop() + " last=" + shadowOf(wb).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("PROBE later top=" + wb.getTop());
    }
}
