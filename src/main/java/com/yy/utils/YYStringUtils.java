/*
 * Static helpers with no shared state that render millisecond gaps as Chinese unit text or an
 * hours:minutes clock, format money, plain decimals and byte sizes, change case with the device
 * locale, test and classify strings with regular expressions, and read one URL query parameter.
 * The two-date duration overload only computes the absolute gap and delegates to the single-value
 * one.
 */
package com.yy.utils;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类名称：YYStringUtils.java
 * 功能简述: 字符操作的帮助类
 */
public class YYStringUtils {
    
    /**
     * 时间相减, 返回相差的时间(天、小时、分钟、秒)
     * 
     * @param firstCalendar 开始的时间
     * @param lastCalendar 结束的时间
     * @return 时间相差
     */
    public static String formatTimeDuring(YYDateUtils firstCalendar, YYDateUtils lastCalendar) {
        // The absolute difference makes argument order irrelevant, so the formatter only sees
        // non-negative gaps.
        long during = Math.abs(firstCalendar.toDate().getTime() - lastCalendar.toDate().getTime());
        return formatTimeDuring(during);
    }
    
    /**
     * 时间间隔转换成文字描述 返回相差的时间(天、小时、分钟、秒)
     * 
     * @param during 时间间隔
     * @return 时间字符串
     */
    @SuppressWarnings("boxing")
    public static String formatTimeDuring(final long during) {
    
        String time = "";
        // Gaps of one second or less count as zero and get "0秒" instead of an empty string.
        if (during <= 1000 && during >= -1000) {
            time = "0秒";
        } else {
            // Each unit is the remainder of the next larger unit divided by its own size: 90061000
            // ms gives 1 day, 1 hour, 1 minute and 1 second, so "1天1小时1分1秒"; zero parts are left
            // out and leftover milliseconds are dropped.
            long days = during / (1000 * 60 * 60 * 24);
            long hours = (during % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (during % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (during % (1000 * 60)) / 1000;
        
            time = days > 0 ? days + "天" : "";
            time += hours > 0 ? hours + "小时" : "";
            time += minutes > 0 ? minutes + "分" : "";
            time += seconds > 0 ? seconds + "秒" : "";
        }
        return time;
    }
    
    /**
     * 时间间隔转换成文字描述时:分形式 返回相差的时间(天、小时、分钟、秒)
     * 
     * @param firstCalendar 开始日期时间
     * @param lastCalendar 结束日期时间
     * @return 时间字符串
     */
    @SuppressWarnings("boxing")
    public static String formatTimeDuringForHour(YYDateUtils firstCalendar, YYDateUtils lastCalendar) {
    
        long during = Math.abs(firstCalendar.toDate().getTime() - lastCalendar.toDate().getTime());
        String time = "";
        if (during <= 1000 && during >= -1000) {
            time = "00:00";
        } else {
            long days = during / (1000 * 60 * 60 * 24);
            long hours = (during % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (during % (1000 * 60 * 60)) / (1000 * 60);

            // Days fold into hours so the clock can pass 24: 90061000 ms becomes 25 hours and 1
            // minute, shown as "25:01"; seconds are never shown.
            hours = hours + 24 * days;
        
            // Values below 10 get a leading zero to fill two digits.
            if (hours < 10) {
                time += "0" + hours;
            } else {
                time += hours;
            }
        
            time += ":";
            if (minutes < 10) {
                time += "0" + minutes;
            } else {
                time += minutes;
            }
        }
        return time;
    }
    
    /**
     * 时间间隔转换成文字描述时:分形式 返回相差的时间(天、小时、分钟、秒)
     * 
     * @param firstCalendar 开始日期时间
     * @param lastCalendar 结束日期时间
     * @return 时间字符串
     */
    @SuppressWarnings("boxing")
    public static String formatTimeDuringForHour2(YYDateUtils firstCalendar, YYDateUtils lastCalendar) {
    
        long during = Math.abs(firstCalendar.toDate().getTime() - lastCalendar.toDate().getTime());
        String time = "";
        if (during <= 1000 && during >= -1000) {
            time = "0分钟";
        } else {
            long days = during / (1000 * 60 * 60 * 24);
            long hours = (during % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (during % (1000 * 60 * 60)) / (1000 * 60);

            // Same folding as the clock form, so 90061000 ms gives "25小时1分钟", and exactly two
            // hours gives "2小时".
            hours = hours + 24 * days;
        
            if (hours > 0) {
                time += hours + "小时";
            }
        
            if (minutes > 0) {
                time += minutes + "分钟";
            }
        }
        return time;
    }
    
    /**
     * 格式化为人民币的格式
     * 
     * @param money 金额
     * @return 格式化后的字符串
     */
    public static String formatRmb(final double money) {
        String s = "0.00";
        // Zero and negative amounts all return the fixed "0.00".
        if (money <= 0) {
        } else {
            // Thousands grouping and exactly two decimals: 1234567.891 becomes "1,234,567.89";
            // DecimalFormat rounds half-even by default and takes its separators from the default
            // locale.
            DecimalFormat df = new DecimalFormat("###,###,##0.00");
            s = df.format(money);
        }
        return s;
    }
    
    /**
     * double转字符串, 去除末尾多余的0
     * 
     * @param number double类型的数字
     * @return 格式化后的字符串
     */
    public static String formatDoubleWithRemoveEndZero(final double number) {
        // Up to eleven fraction digits with no minimum and no grouping, so 2.50 prints "2.5" and
        // 3.0 prints "3".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        return decimalFormat.format(number);
    }
    
    /**
     * 字符串转换成大写
     * 
     * @param str 字符串
     * @return 处理后大写字符串
     */
    public static String toUpperCase(final String str) {
        // The default locale decides case mapping, so results can differ between devices.
        return str.toUpperCase(Locale.getDefault());
    }
    
    /**
     * 字符串转换成小写
     * 
     * @param str 字符串
     * @return 处理后小写字符串
     */
    public static String toLowerCase(final String str) {
        return str.toLowerCase(Locale.getDefault());
    }
    
    /**
     * 手机验证码校验
     * 
     * @param value 手机号码字符串
     * @return 验证结果
     */
    public static boolean isPhoneNum(final String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Prefix and length are checked on the trimmed text but the digit pattern on the original
        // value, so surrounding whitespace still fails.
        if (!value.trim().startsWith("1")) {
            return false;
        }
        if (value.trim().length() != 11) {
            return false;
        }
        // matches() requires every character to be an ASCII digit, so an accepted value is "1"
        // followed by ten digits.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(value);
        if (!m.matches()) {
            return false;
        }
        return true;
    }
    
    /**
     * 判断字符串的类型
     * 
     * @param txt 字符串
     * @return 1数字 2字母 3汉字 0其它
     */
    public static int judgeStringType(String txt) {
        // The pattern allows zero characters, so an empty string returns 1.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(txt);
        if (m.matches()) {
            return 1;
        }
        // This pattern and the next have no quantifier and match exactly one character: "a" gives
        // 2, one Han character in U+4E00–U+9FA5 gives 3, and "ab" gives 0.
        p = Pattern.compile("[a-zA-Z]");
        m = p.matcher(txt);
        if (m.matches()) {
            return 2;
        }
        p = Pattern.compile("[\u4e00-\u9fa5]");
        m = p.matcher(txt);
        if (m.matches()) {
            return 3;
        }
        
        return 0;
        
    }
    
    /**
     * 返回sdcard使用的大小
     * 
     * @param size 文件大小
     * @return 文件的格式化格式
     */
    public static String getFormatSize(double size) {
        // The size is in bytes and is divided by 1024 until it falls below 1024 in a unit;
        // anything under 1024 bytes returns "0Byte".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0Byte";
        }
        
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString hands BigDecimal the double's shortest decimal form, so half-up
            // rounding to two places works on the printed digits: 1536 bytes gives "1.50KB" and
            // 1048576 gives "1.00MB".
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
    
    /**
     * 获取url中指定参数的值
     * 
     * @param url url
     * @param parameter 要获取值的参数名称
     * @return 指定参数的值
     */
    public static String getUrlValueByName(String url, String parameter) {
        // The constructor parses the URL's query string.
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
        // 允许获取未注册的参数
        sanitizer.setAllowUnregisteredParamaters(true);
        return sanitizer.getValue(parameter);
    }
}
