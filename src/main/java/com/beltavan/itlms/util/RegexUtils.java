/*
 * Checks phone numbers, emails and URLs against precompiled patterns and turns HTML into plain
 * text. Each check trims its input first and returns false for null.
 */
package com.beltavan.itlms.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class RegexUtils {

    // 大陆手机号：1 开头的 11 位数字
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    // http、https、ftp 开头，且不含空白
    private static final Pattern URL = Pattern.compile(
            "^(https?|ftp)://[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(:\\d+)?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    public static boolean isPhoneNumber(String text) {
        // Trimming first means surrounding spaces do not cause a mismatch.
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isUrl(String text) {
        // Accepts a scheme, dotted host labels, an optional :port and an optional path; any
        // whitespace inside fails the match.
        return text != null && URL.matcher(text.trim()).matches();
    }

    /**
     * 去掉 html 标签，并还原常见的转义字符
     */
    public static String stripHtml(String html) {
        if (html == null) {
            return "";
        }
        // 先去掉 script、style 整块，再去掉其余标签
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "");
        // (?s) lets a tag that spans several lines be removed as well.
        text = text.replaceAll("(?s)<[^>]*>", "");
        // &amp; is decoded last, so &amp;lt; ends up as the text &lt; rather than being decoded a
        // second time into <.
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
        return text.trim();
    }
}
