/*
 * Static helpers that turn strings and numbers into display text: timestamps wrapped in
 * parentheses or given as epoch milliseconds become dates, amounts become two-decimal strings, and
 * doubles are added or subtracted through BigDecimal. getTime chains getJsonTime and date
 * formatting, and formatToMoney(String) delegates to the double overload. The methods hold no
 * state, and each builds its own formatter per call.
 */
package cc.ewt.shop.insthub.shop.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtil {
    public static final String FORMAT_DATE_DEFAULT = "yyyy-MM-dd,HH-mm-ss";
    public static final String FORMAT_DATE_YEAR_MONTH_DAY = "yyyy-MM-dd";

    /**
     * Returns true when the string is neither null nor empty.
     *
     * @param str
     * @return
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Returns the text between the first "(" and the first ")", e.g. "/Date(1392200000000)/" gives
     * "1392200000000". A non-empty input must contain a ")" that comes after any "(", otherwise
     * substring throws.
     */
    public static String getJsonTime(String str) {
        if(str == null || str.isEmpty()) {
            return null;
        }
        return str.substring(str.indexOf("(")+1, str.indexOf(")"));
    }

    public static String formatTime(String longDateStr){
        String strTime = null;
        // The string must be epoch milliseconds, or Long.parseLong throws NumberFormatException;
        // null or empty returns null, and formatting uses the default time zone.
        if(isNotEmpty(longDateStr)) {
            Date startDate = new Date(Long.parseLong(longDateStr));
            SimpleDateFormat sf = new SimpleDateFormat(FORMAT_DATE_YEAR_MONTH_DAY);
            strTime = sf.format(startDate);
        }
        return strTime;
    }
    
    public static String formatLongTime(long longDate){
    	Date startDate = new Date(longDate);
    	SimpleDateFormat sf = new SimpleDateFormat(FORMAT_DATE_YEAR_MONTH_DAY);
    	return sf.format(startDate);
    }

    /**
     * Returns "" for null, empty or "()" input; otherwise it formats the milliseconds inside the
     * parentheses as yyyy/MM/dd HH:mm:ss.
     */
    public static String getTime(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        time = getJsonTime(time);
        if(time == null || time.isEmpty()) {
            return "";
        }
        return sdr.format(new Date(Long.parseLong(time)));
    }

    public static String formatToMoney(String money){
        // Null or empty gives "0". A value Double.parseDouble rejects comes back unchanged because
        // the exception is swallowed, e.g. "12.5" gives "12.50" but "abc" stays "abc".
        if(money != null && !money.equals("")){
            try {
                money = formatToMoney(Double.parseDouble(money));
            }catch (Exception e){
            }
        }else{
            money = "0";
        }
        return money;
    }

    /**
     * Pattern 0.00 always shows two decimals and at least one integer digit, e.g. 3.14159 gives
     * "3.14" and 0.5 gives "0.50".
     */
    public static String formatToMoney(double money){
        String pattern="0.00";
        DecimalFormat df=new DecimalFormat();
        df.applyPattern(pattern);
        String strMoney = "";
        try {
            strMoney = df.format(money);
        }catch (Exception e){
            strMoney = String.valueOf(money);
        }
        return strMoney;
    }

    /**
     * Same pattern and output as formatToMoney(double); the result keeps two decimals rather than
     * an integer.
     */
    public static String formatToIntMoney(double money){
        String pattern="0.00";
        DecimalFormat df=new DecimalFormat();
        df.applyPattern(pattern);
        String strMoney = "";
        try {
            strMoney = df.format(money);
        }catch (Exception e){
            strMoney = String.valueOf(money);
        }
        return strMoney;
    }

    public static String formatZeroDot(String startPrice){
        if(isNotEmpty(startPrice)) {
            // Trailing zeros are trimmed only when a dot follows at least one character: "12.500"
            // becomes "12.5", and "12.00" becomes "12." and then "12"; "100" and ".50" pass
            // through unchanged.
            if (startPrice.indexOf(".") > 0) {
                startPrice = startPrice.replaceAll("0+?$", "");
                startPrice = startPrice.replaceAll("[.]$", "");
            }
        }
        return startPrice;
    }

    /**
     * Formats to one decimal without scaling by 100, e.g. 12.34f gives "12.3".
     */
    public static String formatToPercent(float val){
        String pattern="0.0";
        DecimalFormat df=new DecimalFormat();
        df.applyPattern(pattern);
        double percentVal = val;
        String strPercent = "";
        try {
            strPercent = df.format(percentVal);
        }catch (Exception e){
            strPercent = String.valueOf(val);
        }
        return strPercent;
    }

    public static boolean formatTelephone(String tel) {
        return true;
    }

    /**
     * 判断输入框输入是否为数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str){
        // Must match one or more ASCII digits across the whole string, so "" and "-1" give false.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }

    /**
     * 解决double相减精度丢失问题
     * @param v1
     * @param v2
     * @return
     */
    public static double doubleSub(double v1, double v2) {
        // Going through Double.toString makes 0.3 - 0.1 return 0.2 instead of 0.19999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 解决double相加精度丢失问题
     * @param v1
     * @param v2
     * @return
     */
    public static double doubleAdd(double v1, double v2) {
        // For example 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }
}
