/*
 * Number and date helpers for display, with arithmetic done in BigDecimal through calc so decimal
 * operands such as 0.1 avoid binary-fraction error. The count formatters divide by a power of ten
 * through divide, round or truncate the result, and append a unit suffix. The date helpers wrap
 * SimpleDateFormat with the default locale. fitSizeInSize scales a width and height down to fit a
 * box.
 */
package com.velnono.lib.base.utils;

import android.graphics.Point;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalculateUtils {
    /**
     * Operation codes passed to calc, matching the mapping in its doc comment.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_DIVIDE = 2;
    public static final int TYPE_MULTIPLY = 1;
    public static final int TYPE_SUBTRACT = 3;

    /**
     * True only for text that Long.parseLong accepts: "-12" is true, while "1.5", "" and null all
     * throw NumberFormatException and give false.
     */
    public static boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static String getDateToString(long time, String pattern) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(d);
    }

    public static String getValidDateToString(long time, String pattern) {
        // Formats the difference between time and now as if it were an epoch instant; the
        // difference is negative when time is already past.
        time = time - System.currentTimeMillis();
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(d);
    }

    /**
     * Below 10000 the number is printed as is; otherwise it is divided by 10000 and rounded
     * half-up to one place. So 15550 becomes 1.555, then "1.6万", and 20000 prints "2.0万" because
     * the double keeps its ".0".
     */
    public static String getNumForW(long num) {
        if (num < 10000) {
            return num + "";
        } else {
            BigDecimal big = BigDecimal.valueOf(
                    divide(Double.valueOf(num), Double.valueOf(10000)).doubleValue());
            return big.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
        }
    }

    /**
     * Same as getNumForW but truncates instead of rounding, so 15550 gives "1.5万".
     */
    public static String getPeopleNum (long num) {
        if (num < 10000) {
            return num + "";
        } else {
            BigDecimal big = BigDecimal.valueOf(
                    divide(Double.valueOf(num), Double.valueOf(10000)).doubleValue());
            return  big.setScale(1, BigDecimal.ROUND_DOWN).doubleValue() + "万";
        }
    }

    /**
     * Picks K, M, G or T by thousands and truncates to two places: 1234567 becomes 1.234567 and
     * then "1.23M", while 5000 prints "5.0K". Negative input always takes the first branch, so
     * -5000 stays "-5000".
     */
    public static String getMoneyDown(long num) {
        String ret = "";
        if (num < 1000) {
            ret = num + "";
        } else if (num < 1000000) {
            BigDecimal big = BigDecimal.valueOf(
                    divide(Double.valueOf(num), Double.valueOf(1000)).doubleValue());
            ret = big.setScale(2, BigDecimal.ROUND_DOWN).doubleValue() + "K";
        } else if (num < 1000000000) {
            BigDecimal big = BigDecimal.valueOf(
                    divide(Double.valueOf(num), Double.valueOf(1000000)).doubleValue());
            ret = big.setScale(2, BigDecimal.ROUND_DOWN).doubleValue() + "M";
        }  else if (num < 1000000000000l) {
            BigDecimal big = BigDecimal.valueOf(
                    divide(Double.valueOf(num), Double.valueOf(1000000000)).doubleValue());
            ret = big.setScale(2, BigDecimal.ROUND_DOWN).doubleValue() + "G";
        } else {
            BigDecimal big = BigDecimal.valueOf(
                    divide(Double.valueOf(num), Double.valueOf(1000000000000l)).doubleValue());
            ret = big.setScale(2, BigDecimal.ROUND_DOWN).doubleValue() + "T";
        }
        return ret;
    }

    /**
     * The age is the year difference, minus one when this year's month and day have not yet
     * reached the birthday's. A birthday later this month therefore lowers it by one, and
     * unparseable text returns 0.
     */
    public static int getAgeFromBirthTime(String birthday) {
        int age = 0;
        try {
            Date birthdayDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
            if(birthdayDate != null) {
                Calendar now = Calendar.getInstance();
                int curYear = now.get(Calendar.YEAR);
                int curMonth = now.get(Calendar.MONTH) + 1;
                int curDay = now.get(Calendar.DAY_OF_MONTH);

                now.setTime(birthdayDate);
                int birthYear = now.get(Calendar.YEAR);
                int birthMonth = now.get(Calendar.MONTH) + 1;
                int birthDay = now.get(Calendar.DAY_OF_MONTH);

                int result = curYear - birthYear;
                int month = curMonth - birthMonth;
                int day = curDay - birthDay;
                result = result > 0 ? result : 0;
                if (month < 0) {
                    result -= 1;
                } else if (month == 0 && day < 0) {
                    result -= 1;
                }
                age = result;
            }
        } catch (Exception e) {

        }
        return age;
    }

    public static String getDouble(float f) {
        // Rounds to hundredths before formatting, so 3.14159 gives "3.14" and 2 gives "2.00". The
        // default-locale DecimalFormat may use a comma as the separator.
        f = (float) Math.round(f * 100) / 100;
        return (new DecimalFormat("0.00")).format(f);
    }

    /**
     * Uses root-locale "0.00" and then getBigDecimal to drop trailing zeros: 1500 gives "1.50" and
     * then "1.5k", and 2000000 gives "2M". Unlike getMoneyDown, the thousands suffix here is
     * lowercase.
     */
    public static String getSerialize(long num) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String ret = "";
        if (num >= 1000000000l) {
            ret = df.format(divide(Double.valueOf(num), Double.valueOf(1000000000)));
            ret = getBigDecimal(ret) + "G";
        } else if (num >= 1000000l) {
            ret = df.format(divide(Double.valueOf(num), Double.valueOf(1000000)));
            ret = getBigDecimal(ret) +"M";
        } else if (num >= 1000l) {
            ret = df.format(divide(Double.valueOf(num), Double.valueOf(1000)));
            ret = getBigDecimal(ret)  +"k";
        } else {
            ret = num + "";
        }
        return ret;
    }
    /**
     * Reformats a plain decimal string with up to ten fraction digits and no forced zeros; text
     * BigDecimal cannot parse throws NumberFormatException.
     */
    public static String getBigDecimal(String value) {
        BigDecimal bigDecimal=new BigDecimal(value);
        DecimalFormat df1 = new DecimalFormat("##########.##########");
        String result = df1.format(bigDecimal);
        return result;
    }

    /*
     * 两个double数相加
     */
    public static Double add(Double a, Double b) {
        return calc(a, b, -1, TYPE_ADD, null);
    }

    /*
     * 两个double数相减
     */
    public static Double sub(Double a, Double b) {
        return calc(a, b, -1, TYPE_SUBTRACT, null);
    }

    /*
     * 两个double数相乘
     */
    public static Double multiply(Double a, Double b) {
        return calc(a, b, -1, TYPE_MULTIPLY, null);
    }

    /*
     * 两个double数相除
     */
    public static Double divide(Double a, Double b) {
        return calc(a, b, -1, TYPE_DIVIDE, null);
    }

    public static Double multiply(Double a, Double b,int scale, RoundingMode roundingMode) {
        return calc(a, b, scale, TYPE_MULTIPLY,roundingMode);
    }

    public static Double divide(Double a, Double b,int scale, RoundingMode roundingMode) {
        return calc(a, b, scale, TYPE_DIVIDE,roundingMode);
    }

    /**
     * @param a    第一个操作数
     * @param b    第二个操作数
     * @param scale 保留的小数位数，-1 表示不处理
     * @param type 0：+ 1：* 2：/ 3：-
     * @return 两个参数的数学结果
     */
    private static Double calc(Double a, Double b, int scale, int type,RoundingMode roundingMode) {
        // Going through String.valueOf gives BigDecimal the double's shortest decimal text, so 0.1
        // stays exactly 0.1. A null operand becomes "null" and throws NumberFormatException.
        BigDecimal b1 = new BigDecimal(String.valueOf(a));
        BigDecimal b2 = new BigDecimal(String.valueOf(b));

        BigDecimal b3 = null;
        switch (type) {
            case TYPE_ADD:
                b3 = b1.add(b2);
                break;
            case TYPE_MULTIPLY:
                b3 = b1.multiply(b2);
                break;
            case TYPE_DIVIDE:
                try {
                    // Exact division throws for quotients that do not terminate, and the fallback
                    // keeps 8 places, so 1/3 gives 0.33333333. A zero divisor throws again in the
                    // fallback, and that exception reaches the caller.
                    b3 = b1.divide(b2);
                }catch (ArithmeticException e){
                    // 无限循环小数时保留8位
                    b3=b1.divide(b2,8,RoundingMode.HALF_DOWN);
                }
                break;
            case TYPE_SUBTRACT:
                b3 = b1.subtract(b2);
                break;
            default:
                b3 = null;
                break;
        }

        if (roundingMode == null) {
            if (scale != -1) {
                // Without a rounding mode, setScale throws ArithmeticException if dropping digits
                // would need rounding, such as 1.25 to scale 1.
                b3 = b3.setScale(scale);
                //保留小数位数
            }
        } else {
            if (scale != -1) {
                b3 = b3.setScale(scale, roundingMode); //保留小数位数
            }
        }
        // The public wrappers pass only the four TYPE_ codes; any other code leaves b3 null.
        return b3.doubleValue(); //返回计算结果

    }

    /**
     * Keeps the aspect ratio and never enlarges. It first clamps width, then height: 400x200 into
     * 300x100 gives 300x150, then 200x100.
     */
    public static Point fitSizeInSize(int sourceWidth, int sourceHeight, int dstWidth, int dstHeight) {
        Point retPoint = new Point();
        float srcRatio = sourceWidth/(float)sourceHeight;
        retPoint.x = sourceWidth;
        retPoint.y = sourceHeight;
        //单边超，两边都超
        if (sourceWidth > dstWidth) {
            retPoint.x = dstWidth;
            retPoint.y = (int)(dstWidth/srcRatio);
        }
        if (retPoint.y > dstHeight) {
            retPoint.y = dstHeight;
            retPoint.x = (int)(srcRatio*retPoint.y);
            return retPoint;
        }
        return retPoint;
    }
}
