/*
 * Shows a slider verification dialog in which dragging the seek bar moves the puzzle piece in
 * DouYuView, and releasing the bar asks the view to test the fit. The seek bar listener limits
 * each move to 20 progress units from the last accepted value. The puzzle listener resets the
 * slider and reports the outcome through GetConfirmLoginInterface. That interface must be set with
 * setClickYanZheng before the user releases the slider, because both callbacks call it without a
 * null check.
 */
package com.valdetra.hunanmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.view.DouYuView;
import com.valdetra.hunanmobile.view.MySeekBar;

public class CheckLoginDialog extends Dialog {

    private Button btnConfirm;
    private Button btnCancel;
    private ClickListenerInterface clickListenerInterface;
    private TextView tv_title;
    private TextView tv_content;
    Context context = getContext();
    String title;
    public String content;
    DouYuView mDY;
    MySeekBar mSeekBar;
    public final int ERROR_MAX_SIZE = 3;
    private int errorNum = 0;
    int oldsign = 0;// seekBar的旧值
    boolean isNoClick = true; // 进度条是否位移

    /**
     * Increments a counter that callers read back through getErrorNum; nothing else in the dialog
     * changes it.
     */
    public void addError() {
        errorNum++;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    public void setmSeekBar(MySeekBar mSeekBar) {
        this.mSeekBar = mSeekBar;
    }

    public DouYuView getmDY() {
        return mDY;
    }

    public void setmDY(DouYuView mDY) {
        this.mDY = mDY;
    }

    /**
     * Applies the checkLoginDialog style; unless set through the setters, mDY and mSeekBar stay
     * null until onCreate runs on first show.
     */
    public CheckLoginDialog(Context context) {
        super(context, R.style.checkLoginDialog);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.check_login_dialog, null);
        setContentView(view);
        mDY = (DouYuView) view.findViewById(R.id.dy_v);
        mSeekBar = (MySeekBar) view.findViewById(R.id.sb_dy);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release right after a rejected jump skips the test, since isNoClick stays
                // false until the next accepted move or touch start.
                if (isNoClick) {
                    mDY.testPuzzle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(oldsign);// 若点击按钮则会跳转，故进行重新赋值,再移动会进行预判，是否过快
                isNoClick = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean arg2) {
                // Accepts a move only within 20 units of oldsign: with oldsign 30, progress 45 is
                // kept and becomes the new oldsign, while progress 60 snaps back to 30.
                if (progress <= (oldsign + 20) && progress >= (oldsign - 20)) {// 预判过快则重新设置值
                    isNoClick = true;
                    seekBar.setProgress(progress);
                    oldsign = progress;// 随按钮移动而改变oldsign的值
                    // The piece offset is the per-unit distance for the bar's maximum times the
                    // progress, so progress 0 puts the piece at its start.
                    mDY.setUnitMoveDistance(mDY.getAverageDistance(seekBar.getMax()) * progress);
                } else {
                    seekBar.setProgress(oldsign); // 如果用户移动过快 就让它重置到上一次的位置
                    isNoClick = false;
                }
            }
        });
        mDY.setPuzzleListener(new DouYuView.onPuzzleListener() {
            @Override
            public void onSuccess() {
                // Both outcomes return the slider to 0 and clear oldsign so the next drag starts
                // inside the 20-unit window; only success also resets the puzzle view.
                oldsign = 0;
                mSeekBar.setProgress(0);
                mDY.reSet();
                getConfirmLoginInterface.doOk();
            }

            @Override
            public void onFail() {
                oldsign = 0;
                mSeekBar.setProgress(0);
                getConfirmLoginInterface.doError();
            }
        });
    }

    public interface ClickListenerInterface {
        void doCancel();

        void doConfirm();
    }


    public interface GetConfirmLoginInterface {
        void doOk();

        void doError();
    }

    public void setClickYanZheng(GetConfirmLoginInterface getConfirmLoginInterface) {
        this.getConfirmLoginInterface = getConfirmLoginInterface;
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public GetConfirmLoginInterface getConfirmLoginInterface;

    /**
     * Sends btn_true to doConfirm and btn_false to doCancel on the listener from setClicklistener.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_true:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.btn_false:
                    clickListenerInterface.doCancel();
                    break;
            }
        }
    }
}
