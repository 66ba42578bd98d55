/*
 * Static helpers used across activities: starting the APK download service, building signed
 * request parameters, fetching images or text over HTTP, hiding the keyboard, copying the stored
 * login into WebView cookies, and preparing URLs and strings for pages. Login data is read from
 * the "sp" preferences on each call, never held here.
 */
package com.valdetra.hunanmobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valdetra.hunanmobile.update.DownAPKService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用工具
 */
public class CommonUtil {


    /**
     * Always throws, so the class is used only through its static methods.
     */
    private CommonUtil() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("DensityUtil cannot be instantiated");
    }

    /**
     * 下载程序
     */
    public static void downlaodApk(Activity activity, String url) {
        // The service gets the address as the "apk_url" extra. The toast appears as soon as
        // startService returns, not when the download ends.
        Intent intent = new Intent(activity, DownAPKService.class);
        intent.putExtra("apk_url", url);
        activity.startService(intent);
        ExToast.makeText(activity, "\u6b63\u5728\u540e\u53f0\u8fdb\u884c\u4e0b\u8f7d\uff0c\u7a0d\u540e\u4f1a\u81ea\u52a8\u5b89\u88c5", Toast.LENGTH_LONG).show();
    }

    public static Map<String, String> getParams(Activity activity, String version) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("apptype", "android");
        map.put("version", version);
        map.put("key", String
                .valueOf(SharePreferenceUtil.getInstance(activity, "sp").getKey()));
        // One clock reading feeds both sign and timestamp, so the digest is computed over the
        // exact time value sent.
        long currentTimeMillis = System.currentTimeMillis();
        map.put("sign", SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(activity, "sp").getKey()), version, currentTimeMillis));
        map.put("timestamp", String.valueOf(currentTimeMillis));
        return map;
    }

    /**
     * 获取网络图片资源
     */
    public static Bitmap getHttpBitmap(String url) throws Exception {
        // Blocking call, so it must run off the main thread. The 6000 ms limit covers only
        // connecting; errors reach the caller, and a body that is not an image yields null.
        URL myFileUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

        conn.setConnectTimeout(6000);

        conn.setDoInput(true);
        conn.setUseCaches(false);
        InputStream is = conn.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }

    /**
     * 获取网络文本内容
     */
    public static String getHttpString(String url) {
        // Sends a POST without a body. Any exception is printed and leaves result as "", so an
        // empty string means either an empty reply or a failure.
        String result = "";
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setUseCaches(false);

            InputStream is = conn.getInputStream();
            result = convertStreamToString(is);


            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void hideSoftKeybord(Activity activity) {
        // Uses the window token of the content frame's first child, so the activity must already
        // have set its content view.
        InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getContentView(activity).getWindowToken(), 0);
    }

    private static View getContentView(Activity activity) {
        ViewGroup contentLayout = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout content = (FrameLayout) contentLayout.findViewById(android.R.id.content);
        return content.getChildAt(0); //获取第一个View（自定义的根容器）
    }

    /**
     * Appends a newline after each line, so a body "a" without one comes back as "a" plus a
     * newline. A read error keeps the lines read so far, and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append((line + "\n"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static void synCookies(Activity activity) {
        // Skipped when the stored key is empty. The first base path gets appType, username and
        // key. The other two also get member_id and phone, with the mobile number used as both
        // username and phone.
        if (!"".equals(SharePreferenceUtil.getInstance(activity, "sp").getKey())) {
            CookieManagerUtils.synCookies(activity, "http://app.portal.example:30080/app/", SharePreferenceUtil.getInstance(activity, "sp").getKey(), SharePreferenceUtil.getInstance(activity, "sp").getMobile());
            CookieManagerUtils.synCookies(activity, "http://app.portal.example:29080/hihunan/static/hihunan/", SharePreferenceUtil.getInstance(activity, "sp").getKey(), SharePreferenceUtil.getInstance(activity, "sp").getMobile(), SharePreferenceUtil.getInstance(activity, "sp").getMobile(), String.valueOf(SharePreferenceUtil.getInstance(activity, "sp").getMemberId()));
            CookieManagerUtils.synCookies(activity, "http://app.portal.example:28080/andlife/", SharePreferenceUtil.getInstance(activity, "sp").getKey(), SharePreferenceUtil.getInstance(activity, "sp").getMobile(), SharePreferenceUtil.getInstance(activity, "sp").getMobile(), String.valueOf(SharePreferenceUtil.getInstance(activity, "sp").getMemberId()));
        }
    }

    /**
     * 是否为应用自己的页面（应用各服务的主机都在这个域名下）：签名与登录key只给它们
     */
    public static boolean isAppPage(String url) {
        // A null URL or one without a host, such as a relative path, gives false. Otherwise the
        // host must end in ".example", so a bare "example" host does not match.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.endsWith(".example");
    }

    /**
     * 放进javascript:脚本双引号字符串里的值：引号、反斜杠、%等写成Unicode转义，页面给的地址改不了脚本
     */
    public static String toJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
