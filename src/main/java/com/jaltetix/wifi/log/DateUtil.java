/*
 * Formats epoch milliseconds with a new SimpleDateFormat on each call, in the default locale and
 * time zone, so no formatter instance is shared.
 */
package com.jaltetix.wifi.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具类
 */
public class DateUtil {

    /**
     * 按 pattern 格式化时间
     *
     * @param time    毫秒时间戳
     * @param pattern 例如 "yyyy年MM月dd日"
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
