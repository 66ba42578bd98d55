/*
 * Keeps one app-wide location tracker that listens for position fixes, saves each changed fix,
 * pushes it into cookies and reverse-geocodes it into a city. initialize must run before
 * getInstance returns anything but null, and begin starts the updates that drive everything else.
 * Each new non-zero fix flows from onLocationChanged into shared preferences, then the cookie
 * sync, then a Volley POST. The reply to that POST fills loactionCity, sets doneFlag and tells the
 * home screen about the city. delete stops updates and clears the singleton, so a later initialize
 * builds a fresh one.
 */
package com.valdetra.hunanmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.bean.CityBean;
import com.valdetra.hunanmobile.fragment.home.HomeFragement;

import java.util.HashMap;
import java.util.Map;

public class MyLocationManager {
    /**
     * Used for the system service, the preferences and the cookie sync, and held for the
     * singleton's whole life.
     */
    Activity mActivity;
    /**
     * The last fix in degrees as floats, where zero means no fix yet. The geocoding request reads
     * these when its body is built, not when it is created.
     */
    float latitude = 0;
    float longitude = 0;
    /**
     * City from the latest geocoding reply; null until the first reply arrives.
     */
    CityBean loactionCity;


    LocationManager locationManager = null;
    private String provider;
    private MyLocationListener myLocationListener;
    private static MyLocationManager myLocationManager;
    private RequestQueue mQueue;

    /**
     * Private, so instances come only from initialize. getBestProvider with enabledOnly true
     * returns null when no provider is enabled, and begin handles that case.
     */
    private MyLocationManager(Activity context, RequestQueue que) {
        this.mActivity = context;
        this.mQueue = que;
        locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        locationManager.getAllProviders();
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(true);//允许产生费用
        provider = locationManager.getBestProvider(criteria, true);//获取当前可用的最佳定位方式
        myLocationListener = new MyLocationListener();

    }

    /**
     * Set true after the first successful geocoding reply and never reset by this class.
     */
    boolean doneFlag=false;
    public boolean isDone()
    {
        return doneFlag;
    }

    /**
     * Only the first call builds the instance; later calls ignore their arguments until delete
     * clears it.
     */
    public static void initialize(Activity context, RequestQueue que) {
        if (null == myLocationManager) {
            myLocationManager = new MyLocationManager(context, que);
        }
    }

    /**
     * Returns null before initialize runs or after delete.
     */
    public static MyLocationManager getInstance() {
        return myLocationManager;
    }

    /**
     * Falls back to the network provider when the constructor found no enabled one. A minimum
     * distance of 0 means every fix is delivered, even when the device has not moved.
     */
    public void begin() {
        //每隔1s更新一次
        locationManager.requestLocationUpdates(provider != null ? provider : LocationManager.NETWORK_PROVIDER, 1000,
                0, myLocationListener);

    }

    /**
     * Stops updates and nulls the listener and the static instance. This object can't be restarted
     * afterwards, so callers must run initialize again before begin.
     */
    public void delete() {
        if (null != myLocationManager) {
            locationManager.removeUpdates(myLocationListener);
            locationManager = null;
            myLocationListener = null;
            myLocationManager = null;
        }
    }

    public CityBean getLoactionCity() {
        return loactionCity;
    }

    public class MyLocationListener implements LocationListener {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {

            float jq = location.getAccuracy();//获取精确度
            double haiba = location.getAltitude();//获取海拔高度

            longitude = (float) location.getLongitude();
            latitude = (float) location.getLatitude();
            String result = "jingdu:" + longitude + ","
                    + "weidu:" + latitude + ",haiba:" + haiba
                    + ",jingquedu:" + jq;

            // A coordinate of exactly 0, which is also the field default, counts as no fix, so
            // both values must be non-zero.
            if(latitude!=0&&longitude!=0) {

                // Compares the string forms of the floats with the stored values, so saving,
                // cookie sync and geocoding run only when the position changes. For example,
                // stored 112.9388/28.2282 and a new fix of 112.9388/28.2282 skips everything
                // below.
                if (!String.valueOf(longitude).equals(String.valueOf(SharePreferenceUtil.getInstance(mActivity,
                        "sp").getX())) || !String.valueOf(latitude).equals(String.valueOf
                        (SharePreferenceUtil.getInstance(mActivity, "sp").getY()))) {

                    SharePreferenceUtil.getInstance(mActivity, "sp").setX(longitude);
                    SharePreferenceUtil.getInstance(mActivity, "sp").setY(latitude);

                    //同步cookie
                    String xVar = String.valueOf(SharePreferenceUtil.getInstance(mActivity,
                            "sp").getX());
                    // Both values are read back from preferences after the write, so the cookie
                    // carries exactly what was stored.
                    String yVar = String.valueOf(SharePreferenceUtil.getInstance(mActivity,
                            "sp").getY());
                    CookieManagerUtils.synCookies2(mActivity, "http://api.example:29080/portal/static/portal/",
                            xVar, yVar);

                    // Geocoding runs only for a changed fix, so repeated fixes at the same spot
                    // send no requests.
                    getCityName();
                }
            }
        }

        /**
         * POSTs the current position to the geocoding endpoint and handles the JSON reply on
         * Volley's response callback.
         */
        private void getCityName() {
            StringRequest sr = new StringRequest(Request.Method.POST, URL_GET_CITY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A fresh empty bean replaces the old one before parsing. After a
                            // non-zero status or a malformed reply, getLoactionCity therefore
                            // returns a bean with no name or code.
                            loactionCity = new CityBean();
                            try {
                                JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                                // Status 0 means success; the city name comes from
                                // result.addressComponent.city and the code from result.cityCode.
                                if (obj.get("status").getAsInt() == 0) {
                                    String cityname = obj.get("result").getAsJsonObject().get
                                            ("addressComponent").getAsJsonObject().get("city").getAsString();
                                    String cityCode = obj.get("result").getAsJsonObject().get
                                            ("cityCode").getAsString();
                                    loactionCity.setAreaName(cityname);
                                    loactionCity.setAreaCode(cityCode);
                                    doneFlag=true;//代表用户已经定位成功
                                    // "null" is the code getCity returns when no city was ever
                                    // saved, so the located city is stored only for users who have
                                    // not yet got one.
                                    if (SharePreferenceUtil.getInstance(mActivity, "sp").getCity()
                                            .getAreaCode().equals("null")) {//防止用户选择的城市第一次为空的情况下没有定位到
                                        SharePreferenceUtil.getInstance(mActivity, "sp").setCity
                                                (loactionCity);
                                    }
                                    // Runs on every successful reply, whether or not the city was
                                    // saved just above.
                                    HomeFragement.getInstance().notifyOfCity();

                                }
                            } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                                // 返回内容无法解析，同请求失败
                            }

                        }
                    }, new Response.ErrorListener() {
                // Failures are dropped. Preferences already hold the new coordinates, so no retry
                // happens until the position changes again.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // Latitude comes first, e.g. "28.2282,112.9388", the reverse of the x/y order
                    // saved in preferences.
                    map.put("location", latitude + "," + longitude);
                    map.put("output", "json");
                    map.put("pois", "1");
                    return map;
                }
            };
            mQueue.add(sr);
        }

    }

    /**
     * The key travels in the query string, while getParams puts the coordinates in the POST body.
     */
    private String URL_GET_CITY = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK";
}
