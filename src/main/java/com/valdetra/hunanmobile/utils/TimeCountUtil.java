package com.valdetra.hunanmobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.Button;

import com.valdetra.hunanmobile.R;

public class TimeCountUtil extends CountDownTimer {
    private Button btn;
    private Activity mActivity;

    /**
     * @param activity
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.btn = btn;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        btn.setText(millisUntilFinished / 1000 + "秒后可发");
        btn.setBackground(mActivity.getResources().getDrawable(R.drawable.semi_round_backgroud_nomal));
        SpannableString spanString = new SpannableString(btn.getText().toString());
        btn.setText(spanString);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {
        btn.setText("获取验证码");
        btn.setTextColor(mActivity.getResources().getColor(R.color.AllWhite));
        btn.setClickable(true);
        btn.setBackground(mActivity.getResources().getDrawable(R.drawable.semi_round_backgroud_nomal));
    }
}
