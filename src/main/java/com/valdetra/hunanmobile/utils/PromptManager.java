/*
 * Shows the app's standard feedback UI: progress and loading dialogs, toasts, a no-network prompt,
 * an exit confirmation and an error box. The static methods share one ProgressDialog reference, so
 * closeProgressDialog dismisses only the dialog made by the latest showProgressDialog call. The
 * loading dialog lives in an instance field instead, so LodingDialog and dismissLoading must be
 * called on the same object, such as the one from getInstance. Some prompt texts come from the
 * "sp" preferences file, with a constant as the fallback.
 */
package com.valdetra.hunanmobile.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Window;
import android.widget.Toast;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.dialog.LoadingDialog;

public class PromptManager {

    /**
     * Compile-time switch checked by both showToast overloads; showToastTest ignores it.
     */
    private final static boolean isShow = true;
    private static SharedPreferences sp;
    private static PromptManager mPromptManager;
    /**
     * Shared by every showProgressDialog caller, and each call overwrites it.
     */
    private static ProgressDialog dialog;


    public PromptManager() {

    }

    /**
     * Creates the instance on first use, so every caller of getInstance reaches the same mDialog.
     */
    public static PromptManager getInstance() {
        if (null == mPromptManager)
            mPromptManager = new PromptManager();

        return mPromptManager;
    }

    /**
     * 显示进度条
     *
     * @param context
     */
    public static void showProgressDialog(Context context) {
        dialog = new ProgressDialog(context);//创建对话框
        dialog.setIcon(R.mipmap.logo);//可用icon设置进程的
        dialog.setTitle(R.string.app_name);//可用这样方法设置进程的标题
        dialog.setMessage("请等候，数据加载中……");//然后是设置进程的提示文字了
        dialog.show();//然后把对话款显示出来

    }

    /**
     * 关闭进度条
     */
    public static void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Uses the stored "T0026content" text, or Constants.T0026 when that entry was never saved.
     */
    public static void showToastNoNetWork(Context context) {

        sp = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
        ExToast.makeText(context, sp.getString("T0026content", Constants.T0026),
                Toast.LENGTH_LONG).show();
    }

    public static void showNoNetWork(final Context context) {

        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.logo)
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_work)

                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the system Wi-Fi settings screen through the caller's context.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                })
                .setNegativeButton("知道了", null)
                .show();
    }

    public static void showExitSystem(Context context) {

        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.logo)
                .setTitle(R.string.app_name)
                .setMessage(R.string.is_exit_app)

                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process at once instead of finishing activities, so no
                        // further lifecycle callbacks run.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * No buttons are set, so the user closes this box with back or by touching outside it.
     */
    public static void showErrorDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.logo)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .show();
    }

    public static void showToast(Context context, String msg) {
        if (isShow) {
            ExToast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, int res) {
        if (isShow) {
            ExToast.makeText(context, res, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToastTest(Context context, String msg) {
        ExToast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    LoadingDialog mDialog;


    //启动统一的加载中的东西

    public void LodingDialog(Context context) {
        // Uses the stored "T0001content" prompt, or Constants.T0001 when that entry is absent.
        sp = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
        String prompt = sp.getString("T0001content", Constants.T0001);
        mDialog = new LoadingDialog(context, R.style.dialog, prompt);
        // Must come before show, because a dialog's window features can't be requested once its
        // content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.show();
    }

    public void LodingDialog(Context context, String prompt) {
        mDialog = new LoadingDialog(context, R.style.dialog, prompt);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.show();
    }

    /**
     * 关闭
     */
    public void dismissLoading() {
        // Dismisses only the latest loading dialog, and does nothing if LodingDialog was never
        // called on this instance.
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }
}
