/*
 * Builds and checks request signatures. The odd-indexed characters of a data key, "v", the
 * version, the timestamp and the timestamp mod 9 are joined as text. The characters are then
 * sorted and MD5-hashed into uppercase hex. getDigest produces a signature, and check rebuilds the
 * same string to compare it with a given one, so both must keep identical steps.
 */
package com.valdetra.hunanmobile.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Arrays;

public class SignCheckUtil {

    /**
     * Returns 32 uppercase hex characters for the UTF-8 bytes of s, or null if hashing throws.
     */
    public static String genMD5(String s) {
        String digest = null;
        char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(s.getBytes("utf-8"));
            // 16 进制
            final int size = digestBytes.length;
            char[] str = new char[size * 2];
            int i = 0;
            for (byte b : digestBytes) {
                // The unsigned shift and mask give the high nibble even for negative bytes; for
                // example, byte 0xA5 writes 'A' then '5'.
                str[i++] = DIGITS[b >>> 4 & 0xF];
                str[i++] = DIGITS[b & 0xF];
            }
            digest = new String(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }

    public SignCheckUtil() {
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        // 任意的数据key(要进行签名运算的数据)
        String dataKey = "aqwerioqwejfajksdhfiasehrfiewj";
        // 版本标识，和参数一起参与运算
        String version = "2.0";
        // 时间戳（long型）
        long timeId = System.currentTimeMillis();
        String hash = getOdd(dataKey) + "v" + version + timeId+timeId%9;//+ timeId%9取余数的结果必须被当做字符串拼接，而不是int相加
        char[] chars = hash.toCharArray();
        Arrays.sort(chars);
        String result = new String(chars);
        String morenID = genMD5(result);
    }

    /**
     * @param dataKey
     */
    public static String getDigest(String dataKey, String version, long timeId) {
        // For example, dataKey "abcd", version "2.0" and timeId 100 give "bdv2.01001" (100 % 9 =
        // 1), which sorts to ".000112bdv" before hashing.
        String hash = getOdd(dataKey) + "v" + version + timeId + timeId % 9;
        char[] chars = hash.toCharArray();
        Arrays.sort(chars);
        return genMD5(new String(chars));
    }

    /**
     * Keeps the characters at indices 1, 3, 5 and so on, so "abcdef" gives "bdf". A key of zero or
     * one character gives "".
     */
    public static String getOdd(String dataKey) {
        String result = "";
        char ch;
        for (int i = 0; i < dataKey.length(); i++) {
            if (i % 2 == 1) {
                ch = dataKey.charAt(i);
                result += ch;
            }
        }
        return result;
    }

    /**
     * 校验签名
     *
     * @param dataKey
     * @param timeId
     * @return
     */
    public static boolean check(String dataKey, String version, String timeId, String sign) {
        if (TextUtils.isEmpty(dataKey) || TextUtils.isEmpty(version) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(timeId))
            return false;
        // A timeId that is not a number throws NumberFormatException here instead of returning
        // false.
        Long timeIdLong = Long.valueOf(timeId);
        // Must match getDigest exactly, including the remainder being appended as text.
        String hash = getOdd(dataKey) + "v" + version + timeIdLong + (timeIdLong % 9);
        char[] chars = hash.toCharArray();
        Arrays.sort(chars);
        String checkSign = genMD5(new String(chars));
        return !TextUtils.isEmpty(sign) && sign.equals(checkSign);
    }
}
