/*
 * Converts between strings, java.util.Date and java.sql.Date using SimpleDateFormat patterns, with
 * two fixed patterns as defaults. Each call builds its own SimpleDateFormat, so no formatter
 * instance is shared between threads. currentDate builds on currentDateString and toDate,
 * formatting the current time and parsing it back.
 */
package org.melrevia.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides convenient methods for processing date-time from/to ${@link String} or ${@link java.sql.Date}.
 *
 */
public final class DateUtils {
    
    public final static String FORMAT_YMD_HMS_DASH = "yyyy-MM-dd HH:mm:ss";
    public final static String FORMAT_YMD_DASH = "yyyy-MM-dd";
    
    /* 用来生成各种时间类型 */
    
    public static String currentDateString(String datetimeFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datetimeFormat);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }
    
    public static String currentDatetimeString() {
        return currentDateString(FORMAT_YMD_HMS_DASH);
    }
    
    public static String currentDateString() {
        return currentDateString(FORMAT_YMD_DASH);
    }
    
    public static Date currentDate(String datetimeFormat) {
        // Round-tripping through text keeps only the fields the pattern holds. With
        // FORMAT_YMD_DASH, a current time of 14:30:12 is dropped, and the result is midnight of
        // the same day in the default time zone.
        String dateString = currentDateString(datetimeFormat);
        return toDate(dateString, datetimeFormat);
    }
    
    public static Date currentDatetime() {
        return currentDate(FORMAT_YMD_HMS_DASH);
    }
    
    public static Date currentDate() {
        return currentDate(FORMAT_YMD_DASH);
    }
    
    /* 通过SimpleDateFormat格式化生成指定时间格式为String */
    
    public static String toString(java.util.Date date, String datetimeFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datetimeFormat);
        return simpleDateFormat.format(date);
    }
    
    public static String toDatetimeString(java.util.Date date) {
        return toString(date, FORMAT_YMD_HMS_DASH);
    }
    
    public static String toDateString(java.util.Date date) {
        return toString(date, FORMAT_YMD_DASH);
    }
    
    public static String toString(java.sql.Date date, String datetimeFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datetimeFormat);
        return simpleDateFormat.format(date);
    }
    
    public static String toDatetimeString(java.sql.Date date) {
        return toString(date, FORMAT_YMD_HMS_DASH);
    }
    
    public static String toDateString(java.sql.Date date) {
        return toString(date, FORMAT_YMD_DASH);
    }
    
    /* 通过默认时间格式生成指定格式为java.util.Date对象 */
    
    public static java.util.Date toDate(String dateString, String datetimeFormat) {
        try {
            DateFormat dateFormat = new SimpleDateFormat(datetimeFormat);
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over: month 13
            // becomes January of the next year. Text left over after the pattern is matched is
            // ignored.
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            // ParseException is wrapped unchecked, so text that does not match the pattern reaches
            // callers as a RuntimeException.
            throw new RuntimeException(e);
        }
    }
    
    public static java.util.Date toDatetime(String dateString) {
        return toDate(dateString, FORMAT_YMD_HMS_DASH);
    }
    
    public static java.util.Date toDate(String dateString) {
        return toDate(dateString, FORMAT_YMD_DASH);
    }
    
    public static java.util.Date toDate(java.sql.Date date) {
        // Only the millisecond value is carried over. A java.sql.Date made this way keeps its time
        // of day, even though its toString shows only the date.
        return new java.util.Date(date.getTime());
    }
    
    public static java.sql.Date toDate(java.util.Date date) {
        return new java.sql.Date(date.getTime());
    }
}
