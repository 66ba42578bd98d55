/*
 * Maps clicked view ids to launch targets and starts the matching activity, plus a helper that
 * gates an activity behind the stored login flag. The static block fills map once, when the class
 * loads. start looks the view's id up there and lets the Target build the Intent through
 * creatIntent. Several ids share one Target instance, so those views launch identically.
 */
package com.valdetra.hunanmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.mycenter.AboutActivity;
import com.valdetra.hunanmobile.activity.mycenter.FavoritesActivity;
import com.valdetra.hunanmobile.activity.mycenter.FootActivity;
import com.valdetra.hunanmobile.activity.mycenter.IntegralActivity;
import com.valdetra.hunanmobile.activity.mycenter.LevelActivity;
import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.activity.mycenter.MessageActivity;
import com.valdetra.hunanmobile.activity.mycenter.SettingActivity;
import com.valdetra.hunanmobile.activity.mycenter.ShareActivity;
import com.valdetra.hunanmobile.activity.mycenter.TaskCenterActivity;
import com.valdetra.hunanmobile.activity.mycenter.UpdateInfoActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据点击的View id 跳转到对应页面
 */
public class ActivityDispatcher {

    /**
     * Keyed by R.id values; a later put with the same id replaces the earlier target.
     */
    public static Map<Integer, Target> map = new HashMap<>();

    static {
        map.put(R.id.ll_share, new Target(ShareActivity.class));//分享
        map.put(R.id.ll_about, new Target(AboutActivity.class));//关于
        map.put(R.id.my_center_message, new Target(MessageActivity.class, true, "mes"));//消息
        // One instance is reused for both the edit button and the avatar, so changing it changes
        // both entries.
        Target updateinfo = new Target(UpdateInfoActivity.class, true);//个人信息
        map.put(R.id.iv_update_info, updateinfo);
        map.put(R.id.iv_touxiang, updateinfo);

        // WebViewTarget takes a page address besides the activity class and string argument; how
        // these reach the Intent is decided in its creatIntent.
        Target sigin = new WebViewTarget(TaskCenterActivity.class, true, "task", "http://app.portal.example:28080/andlife/html/currency/currency-index.html");//任务中心
        map.put(R.id.ll_task, sigin);
        map.put(R.id.my_center_sign, sigin);//签到

        map.put(R.id.ll_intergral, new Target(IntegralActivity.class));//我的积分
        map.put(R.id.ll_fav, new Target(FavoritesActivity.class, true, "fav"));//我的收藏
        map.put(R.id.button_availdata, new WebViewTarget(TaskCenterActivity.class, true, "dataBank", "http://app.portal.example:28080/andlife/html/flow/flow-exchange.html"));//可用流量
        map.put(R.id.ll_data_bank, new WebViewTarget(TaskCenterActivity.class, true, "dataBank", "http://app.portal.example:28080/andlife/html/flow/flow-exchange.html"));//数据银行
        map.put(R.id.ll_order, new WebViewTarget(StoreActivity.class, true, "order", "http://app.portal.example:30080/app/tmpl/member/order_list.html"));//我的订单
        map.put(R.id.ll_foot, new Target(FootActivity.class, true, "foot"));//我的足迹
        map.put(R.id.ll_setting, new Target(SettingActivity.class));//设置
        map.put(R.id.rl_leve, new Target(LevelActivity.class));//我的等级

    }

    /**
     * Precondition: the view's id is a key of map. The return value is always true.
     */
    public static boolean start(View view, Context context) {
        context.startActivity(getTarget(view).creatIntent(context));
        return true;
    }

    private static Target getTarget(View view) {
        return map.get(view.getId());
    }


    /**
     * Reads the login flag from the "sp" preferences. When logged out, it opens LoginActivity
     * instead and returns false; the target is not started. A "from" extra is added only when
     * exactly one extra argument is passed: ("fav") sets from=fav, while none or two add nothing.
     * When logged in, it starts targetActivity with no extras and returns true.
     */
    public static boolean StartActivityAfterLogin(Context context, Class targetActivity, String... pramms) {
        boolean result = false;
        if (!SharePreferenceUtil.getInstance(context, "sp").getIsLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            if (pramms != null && pramms.length == 1) {
                intent.putExtra("from", pramms[0]);
            }
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, targetActivity);
            context.startActivity(intent);
            result = true;
        }
        return result;
    }
}
