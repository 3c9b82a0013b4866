/*
 * Parses dates strictly by pattern and compares the current moment against a yyyy-MM-dd day.
 */
package com.beltavan.itlms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 按格式解析日期，解析失败返回 null
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        try {
            // A new formatter is created per call, since SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            sdf.setLenient(false);
            return sdf.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前时间与 yyyy-MM-dd 日期比较：当前时间更晚返回 1，更早返回 -1，相同返回 0。
     * 日期无法解析时返回 0
     */
    public static int compareNowTo(String date) {
        Date target = parseDate(date, "yyyy-MM-dd");
        if (target == null) {
            return 0;
        }
        // The parsed target is local midnight at the start of that day, and Date.compareTo returns
        // -1, 0 or 1.
        return new Date().compareTo(target);
    }
}
