/*
 * Converts strings to and from Base64 through their UTF-8 bytes, using the app's own Base64 class.
 * Both methods return null instead of throwing when the conversion fails.
 */
package com.example.administrator.jtxcapp.helper;

import com.example.administrator.jtxcapp.Utils.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 字符串（UTF-8）与 Base64 互转
 */
public class Base64Utils {

    /**
     * str must be non-null, because getBytes is called on it directly.
     */
    public static String getBase64(String str) {
        try {
            return Base64.encode(str.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** 不是 Base64 时返回 null */
    public static String getFromBase64(String s) {
        try {
            // The decoded bytes are read back as UTF-8, the same charset getBase64 encodes with.
            return new String(Base64.decode(s), "utf-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
