/*
 * Static helpers that map between in-app product IDs and short purchase-type codes, give each code
 * a period in days, and format or shift timestamps. getPurchaseType and getProductID are inverses
 * for the codes "0", "1" and "3". getPeriodOfPurchaseType also covers "2", "4", "5" and "6".
 * getAppendedDay reads and writes the twelve-field yyyyMMddHHmm form.
 */
package jp.co.zallador.digitaljrtimetablesp.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PurchaseUtility {

    /**
     * 課金タイプ取得
     *
     * @param itemType : 課金種別
     * @return String
     */
    public static String getPurchaseType(String itemType) {

            // The comparison calls equals on the constant, so a null itemType falls through to
            // "-2" instead of throwing.
            if ("jp.co.zallador.digitaljrtimetablesp.auto.1mon".equals(itemType)) {
                return "0";
            } else if ("jp.co.zallador.digitaljrtimetablesp.7day".equals(itemType)) {
                return "1";
            } else if ("jp.co.zallador.digitaljrtimetablesp.30day".equals(itemType)) {
                return "3";
            } else {
            return "-2";
        }
    }

    /**
     * Maps a purchase-type code back to its product ID; any other code, null included, gives an
     * empty string.
     */
    public static String getProductID( String itemType) {

        if ("0".equals(itemType)) {
            return "jp.co.zallador.digitaljrtimetablesp.auto.1mon";
        } else if ("1".equals(itemType)) {
            return "jp.co.zallador.digitaljrtimetablesp.7day";
        } else if ("3".equals(itemType)) {
            return "jp.co.zallador.digitaljrtimetablesp.30day";
        } else {
            return "";
        }
    }

    /**
     * Returns the period in days of a purchase type, -1 for the monthly subscription or unknown types.
     */
    public static int getPeriodOfPurchaseType(String purchaseType) {
        if ("0".equals(purchaseType)) {
            return -1;
        } else if ("1".equals(purchaseType)) {
            return 7;
        } else if ("2".equals(purchaseType)) {
            return 14;
        } else if ("3".equals(purchaseType)) {
            return 30;
        } else if ("4".equals(purchaseType)) {
            return 90;
        } else if ("5".equals(purchaseType)) {
            return 180;
        } else if ("6".equals(purchaseType)) {
            return 365;
        } else {
            return -1;
        }
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the default time zone,
     * building a new formatter on each call.
     */
    public static String long2String(long ms, String fmtType) {
        SimpleDateFormat dataFormat;
        Date date = new Date(ms);

        dataFormat = new SimpleDateFormat(fmtType);

        return dataFormat.format(date);
    }

    /**
     * Adds months and days to a "yyyyMMddHHmm" date string; returns "" if it cannot be parsed.
     */
    public static String getAppendedDay(String
                                                date_str, int amonth, int adate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String result = "";
        Calendar calendar = null;
        try {
            Date date = sdf.parse(date_str);
            calendar = Calendar.getInstance();
            calendar.setTime(date);

            // 日付計算処理
            // ＊年月日が正しくない場合、適切な日付に変換する
            // ＊うるう年の場合、閏日に変換する
            if (amonth != 0) {
                // Months are added before days. So "201301311200" with amonth 1 and adate 1 first
                // becomes 28 Feb, because the month step clamps to the last day, and then
                // "201303011200".
                calendar.add(Calendar.MONTH, amonth);
            }
            if (adate != 0) {
                calendar.add(Calendar.DAY_OF_YEAR, adate);
            }

            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);


            // The year is written as is, and each other field goes through CommonUtility.addZero
            // with width 2.
            result = year + CommonUtility.addZero(month, 2)
                    + CommonUtility.addZero(day, 2) + CommonUtility.addZero(hour, 2)
                    + CommonUtility.addZero(min, 2);
        } catch (Exception e) {
            // On a parse failure the trace is printed and result stays "", which the caller
            // receives.
            e.printStackTrace();
        }
        return result;
    }

}
