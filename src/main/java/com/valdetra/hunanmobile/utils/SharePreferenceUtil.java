/*
 * Wraps one SharedPreferences file with typed getters and setters for login state, user profile
 * fields, the saved city, the last coordinates and one-time flags. getInstance builds a new
 * wrapper on every call, so callers such as the location and navigation code read the file afresh
 * each time. Each setter writes one key, or two for the city, and commits synchronously, so the
 * value is on disk when the setter returns. Getters supply defaults for absent keys, and those
 * defaults matter: most first-run flags default to true, and the city code defaults to the string
 * "null".
 */
package com.valdetra.hunanmobile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.valdetra.hunanmobile.bean.CityBean;

@SuppressLint("NewApi")
public class SharePreferenceUtil {

    private SharedPreferences sp;

    private SharedPreferences.Editor editor;

    private static SharePreferenceUtil sharePreferenceUtil;

    /**
     * Opens the named file in private mode and starts one editor, which every setter of this
     * wrapper reuses.
     */
    public SharePreferenceUtil(Context ctx, String file) {
        sp = ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Builds a new wrapper on each call; two wrappers share the file but not an editor.
     */
    public static SharePreferenceUtil getInstance(Context context,
                                                  String file) {

        return new SharePreferenceUtil(context, file);
    }

    /**
     * 储存手机号
     */
    public void setMobile(String mobile) {
        editor.putString("Mobile", mobile);
        editor.commit();
    }

    /**
     * Writes name and code in a single commit, so the two keys are saved together.
     */
    public void setCity(CityBean cb) {
        editor.putString("cityName", cb.getAreaName());
        editor.putString("cityCode", cb.getAreaCode());
        editor.commit();
    }

    /**
     * Missing keys give a default city name and the literal code "null", which the location code
     * checks to tell that no city was ever saved.
     */
    public CityBean getCity() {
        CityBean cb = new CityBean();
        cb.setAreaName(sp.getString("cityName", "长沙市"));
        cb.setAreaCode(sp.getString("cityCode", "null"));
        return cb;
    }

    public String getMobile() {
        return sp.getString("Mobile", "");
    }

    /**
     * 储存密码
     */
    public void setPassword(String password) {
        editor.putString("Password", password);
        editor.commit();
    }

    public String getPassword() {
        return sp.getString("Password", "");
    }

    /***
     * 储存用户id
     */
    public void setUserid(int user_id) {
        editor.putInt("id", user_id);
        editor.commit();
    }

    /**
     * Returns 0 when no id has been stored.
     */
    public int getUserid() {
        return sp.getInt("id", 0);
    }

    /**
     * 储存用户登陆信息
     */
    public void setIsUogin(boolean isLogin) {
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }

    public Boolean getIsLogin() {
        return sp.getBoolean("isLogin", false);
    }

    /**
     * 商城的第一次加载
     */
    public void setIsShoppingFirstLoad(boolean isFirst) {
        editor.putBoolean("isFirstShoopingLoad", isFirst);
        editor.commit();
    }

    /**
     * Defaults to true, so the shopping screen counts as a first load until something saves false.
     */
    public Boolean getIsShoppingFirstLoad() {
        return sp.getBoolean("isFirstShoopingLoad", true);
    }

    /**
     * 首页的第一次加载
     */
    public void setIsHomeFirstLoad(boolean isFirst) {
        editor.putBoolean("isFirstHomeLoad", isFirst);
        editor.commit();
    }

    /**
     * Same rule as the shopping flag: true until the home screen's flag is saved false.
     */
    public Boolean getIsHomeFirstLoad() {
        return sp.getBoolean("isFirstHomeLoad", true);
    }

    /**
     * 周边的第一次加载
     */
    public void setIsAroundFirstLoad(boolean isFirst) {
        editor.putBoolean("isFirstAroundLoad", isFirst);
        editor.commit();
    }

    public Boolean getIsAroundFirstLoad() {
        return sp.getBoolean("isFirstAroundLoad", true);
    }

    /***
     * 储存会员id
     * */
    public void setMemberId(int memberId) {
        editor.putInt("memberId", memberId);
        editor.commit();
    }

    public int getMemberId() {
        return sp.getInt("memberId", 0);
    }

    /**
     * 判断是否是第三方登陆
     */
    public void setIsThreeLogin(boolean isThreeLogin) {
        editor.putBoolean("isThreeLogin", isThreeLogin);
        editor.commit();
    }

    public boolean getIsThreeLogin() {
        return sp.getBoolean("isThreeLogin", false);
    }

    /**
     * 狭义的第三方登录
     */

    public void setThreeLogin(String threeLogin) {
        editor.putString("threeLogin", threeLogin);
        editor.commit();
    }

    public String getThreeLogin() {
        return sp.getString("threeLogin", "");
    }

    /**
     * 是否登录成功后的key，获取详细的用户信息
     */
    public void setKey(String key) {
        editor.putString("key", key);
        editor.commit();
    }

    public String getKey() {
        return sp.getString("key", "");
    }

    /**
     * 会员名称
     */
    public void setMember_name(String member_name) {
        editor.putString("member_name", member_name);
        editor.commit();
    }

    public String getMember_name() {
        return sp.getString("member_name", "");
    }

    /*****
     * 积分的第一次加载
     **/
    public void setIsIntegralFirstLoad(boolean isFirst) {
        editor.putBoolean("isFirstIntegralLoad", isFirst);
        editor.commit();
    }

    public Boolean getIsIntegralFirstLoad() {
        return sp.getBoolean("isFirstIntegralLoad", true);
    }

    /**
     * IM本地id
     */
    public void setEmsi(String emsi) {
        editor.putString("emsi", emsi);
        editor.commit();
    }

    public String getEmsi() {
        return sp.getString("emsi", "");
    }

    /*****
     * 积分数量
     **/
    public void setPoint(int point) {
        editor.putInt("point", point);
        editor.commit();
    }

    public int getPoint() {
        // Defaults to -1 instead of 0, so callers can tell an unsaved point count from a real
        // zero.
        return sp.getInt("point", -1);
    }

    /**
     * 头像Url
     */
    public void setTouxiang(String touxiang) {
        editor.putString("touxiang", touxiang);
        editor.commit();
    }

    /**
     * Reads the same "touxiang" key that setTouxiang writes.
     */
    public String getTouxing() {
        return sp.getString("touxiang", "");
    }

    /**
     * 用户经度
     */
    public void setX(float x) {
        // Longitude is kept under "user_x". MyLocationManager compares each new fix with it and
        // writes only when the value changes.
        editor.putFloat("user_x", x);
        editor.commit();
    }

    public float getX() {
        // Returns 0 when no fix has been stored, and the location code also treats 0 as no fix.
        return sp.getFloat("user_x", 0);
    }
    /**
     * 用户纬度
     */
    public void setY(float y) {
        editor.putFloat("user_y", y);
        editor.commit();
    }

    public float getY() {
        return sp.getFloat("user_y", 0);
    }

    /**
     * 引导页面只加载一次
     */
    public void setFirstStart(boolean isFirst) {
        editor.putBoolean("firstStart", isFirst);
        editor.commit();
    }

    /**
     * Defaults to true, like the other first-run flags, until it is saved false.
     */
    public boolean getFirstStart() {
        return sp.getBoolean("firstStart", true);
    }

    /**
     * GPS提示dialog只出现一次
     */
    public void setGpsFirst(boolean isFirst) {
        editor.putBoolean("gpsfirstStart", isFirst);
        editor.commit();
    }

    public boolean getGpsFirst() {
        return sp.getBoolean("gpsfirstStart", true);
    }

    /**
     * 注册certification只出现一次
     */
    public void setRegisterFirst(boolean issFirst) {
        editor.putBoolean("regfirstStart", issFirst);
        editor.commit();
    }

    public boolean getRegisterFirst() {
        // Unlike the other one-time flags, this one defaults to false.
        return sp.getBoolean("regfirstStart", false);
    }
}
