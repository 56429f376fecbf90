package com.obvivia.manager.cbb.time;

import com.obvivia.manager.cbb.exception.OSSException;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 提供关于时间的工具方法。
 */
public final class TimeUtil {
    /**
     * 一天的毫秒数
     */
    public static final long MILLISECNODSOFDAY = 86400000;

    private TimeUtil() {

    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own instance; the zone is the
     * JVM default read when that thread first uses it.
     */
    private static ThreadLocal<DateFormat> formater = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            TimeZone timeZone = TimeZone.getDefault();
            DateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fm.setTimeZone(timeZone);
            return fm;
        }
    };

    private static final String FORMAT_TIME_EXCEPTION = "com.obvivia.manager.app.sysmgr.exception.formattime";

    /**
     * 从当前时间, 向前倒推指定的天数。
     * @param days 指定日期
     * @return 获取指定日期的时间字符串
     */
    public static String getStrBydesDayFromNow(int days) {
        long time = System.currentTimeMillis();
        // A day is taken as exactly 86400000 ms, so across a daylight-saving change the clock time
        // shifts by an hour. The product is long because the constant is long: days = 3 subtracts
        // 259200000 ms. A negative days value moves forward in time.
        Date date = new Date(time - MILLISECNODSOFDAY * days);
        return formatDate(date);
    }

    /**
     * 从当前时间, 向前倒推指定的天数。
     * @param days 指定日期
     * @return 获取指定日期的Date对象
     */
    public static Date getDateByDesDayFromNow(int days) {
        long time = System.currentTimeMillis();
        return new Date(time - MILLISECNODSOFDAY * days);
    }

    /**
     * 从开始时间, 向前倒推指定的天数。
     * @param startDate 开始时间
     * @param days 指定日期
     * @return 获取指定日期的时间字符串
     */
    public static String getStrByDesDayFromDay(Date startDate, int days) {
        // A null startDate throws NullPointerException here.
        long time = startDate.getTime();
        Date date = new Date(time - MILLISECNODSOFDAY * days);
        return formatDate(date);
    }

    /**
     * 从开始时间, 向前倒推指定的天数。
     * @param startDate 开始时间
     * @param days 指定日期
     * @return 获取指定日期的Date对象
     */
    public static Date getDateByDesDayFromDay(Date startDate, int days) {
        long time = startDate.getTime();
        return new Date(time - MILLISECNODSOFDAY * days);
    }

    /**
     * 转换时间日期为字符串。<br>
     * 该方法是线程安全的。
     * @param date 时间日期
     * @return String
     */
    public static String formatDate(Date date) {
        return formater.get().format(date);

    }

    /**
     * 转换字符串日期为时间对象。<br>
     * 该方法是线程安全的。<br>
     * 期望格式: "yyyy-MM-dd HH:mm:ss".
     * @param str 字符串时间
     * @return Date 时间日期
     * @throws OSSException 格式化时间异常
     */
    public static Date formatDate(String str) throws OSSException {
        try {
            // parse accepts a valid leading part and ignores trailing text, so "2020-01-02
            // 03:04:05xyz" still parses; only a bad start gives a ParseException.
            return formater.get().parse(str);
        } catch (ParseException e) {
            OSSException ex = new OSSException(FORMAT_TIME_EXCEPTION, "the input time str:" + str + " is wrong.");
            throw ex;
        }
    }

    /**
     * 返回格式化时间异常ID.
     * @return String
     */
    public static String getFormatTimeException() {
        return FORMAT_TIME_EXCEPTION;
    }

    /**
     * 转换给定时间为毫秒。
     * @param source 时间值
     * @param sourceTimeUnit 时间单位类型
     * @return long 转换后毫秒时间
     */
    public static long convertToMilliTime(long source, TimeUnit sourceTimeUnit) {
        // Converting from a coarser unit saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of
        // overflowing, for example huge day counts.
        return TimeUnit.MILLISECONDS.convert(source, sourceTimeUnit);

    }

    /**
     * 格式化指定时间, 带夏令时信息。
     * @param date 格式化时间，转换为字符串
     * @return String
     */
    public static String getFormatDstTimeStr(Date date) {
        // A new formatter is built on every call, so no shared state is needed here. " DST" is
        // appended only when the default zone is in daylight time at that instant.
        TimeZone timeZone = TimeZone.getDefault();
        boolean observesDaylightTime = timeZone.inDaylightTime(date);
        Format fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ((DateFormat) fmt).setTimeZone(timeZone);
        StringBuffer dateStr = new StringBuffer(fmt.format(date));
        if (observesDaylightTime) {
            dateStr.append(" DST");
        }
        return dateStr.toString();
    }

}
