/*
 * String helpers for emptiness checks, adding an http scheme to addresses and UTF-8 URL encoding.
 */
package com.gensee.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * ALB 地址转为 http 地址，已带协议的原样返回
     */
    public static String getHttpAlbAddr(String albAddr) {
        if (isEmpty(albAddr)) {
            return "";
        }
        if (albAddr.startsWith("http://") || albAddr.startsWith("https://")) {
            return albAddr;
        }
        return "http://" + albAddr;
    }

    /**
     * UTF-8 编码，null 返回空串
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GenseeLog.e("StringUtil", e);
            return s;
        }
    }
}
