/*
 * Static helpers shared across the app: string and array utilities, date formatting and parsing
 * around fixed patterns such as yyyyMMddHHmm, SharedPreferences and app-private file I/O, dialogs,
 * keyboard and view helpers, and HTTP access. Internal files hold comma-separated lines: the
 * writeFile overloads join String[] rows with commas and end each row with a newline, readFileLst
 * splits them back, and the row-capped writeFile reads the file first so it can drop the oldest
 * rows. requestCsv runs an HTTP GET on a new thread and reports through a Handler message whose
 * arg1 is 1 on success and 0 otherwise, with the body in obj; updateNowTime and the timetable
 * requests build on it. Bookmarks are saved through a name dialog that appends one row to the
 * bookmark file after counting existing rows of the same type. The static initializer loads the
 * native library that backs the three native methods, which loadCsv, jseGetDownloadSize and
 * getHoliday reach.
 */
package jp.co.zallador.digitaljrtimetablesp.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.ui.BookmarkSaveListener;
import jp.co.zallador.digitaljrtimetablesp.utils.DialogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 共通関数クラス
 */
public class CommonUtility {

    static {
        // Runs once, when the class is initialized, so the native methods callJse,
        // callJseGetDownloadSize and getHoliday are bound before any caller can reach them; if the
        // library cannot be loaded, class initialization fails and no member of this class can be
        // used, including the pure-Java helpers.
        System.loadLibrary("jseJni");
    }


    /** ログ出力用TAG */
    public static final String TAG = CommonUtility.class.getName();

    /**
     * 文字列が空白か判定
     */
    public static boolean isEmpty(String str) {
        // Trims before comparing, so a whitespace-only string counts as empty: null, "" and "   "
        // all give true, while " a " gives false.
        return str == null || "".equals(str.trim());
    }

    /**
     * 文字列が空白でない場合
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * PropertyStrを書き込み
     */
    public static void setStrProperty(Context context, int fileResId,
            String key, String vlue) {
        // The preference file name is looked up from the string resource fileResId, so callers
        // pass a resource ID rather than a file name; commit() writes synchronously, and its
        // boolean result is not checked.
        context.getSharedPreferences(context.getString(fileResId),
                Context.MODE_PRIVATE).edit().putString(key, vlue).commit();
    }

    /**
     * 共通PropertyFloatを書き込み
     */
    public static void setFloatProperty(Context context, int fileResId,
            String key, float value) {
        context.getSharedPreferences(context.getString(fileResId),
                Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    /**
     * 共通PropertyStringを取得
     */
    public static String getStrProperty(Context context, int fileResId,
            String key) {
        // A missing key yields "", so callers cannot tell a stored empty string from an absent
        // key; use the four-argument overload to choose another default.
        return context.getSharedPreferences(context.getString(fileResId),
                Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 共通PropertyStringを取得
     */
    public static String getStrProperty(Context context, int fileResId,
            String key, String defaultValue) {
        return context.getSharedPreferences(context.getString(fileResId),
                Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * 共通PropertyFloatを取得
     */
    public static float getFloatProperty(Context context, int fileResId,
            String key) {
        // A missing key yields -1, so a stored -1 reads the same as an absent key.
        return context.getSharedPreferences(context.getString(fileResId),
                Context.MODE_PRIVATE).getFloat(key, -1);
    }

    /**
     * 文字列前0設定.
     * @param obj Integer
     * @param number 文字数
     */
    public static String addZero(Integer obj, int number) {
        // Left-pads the decimal form with zeros up to number characters; for example, obj 7 with
        // number 3 gives "007", while 12345 with number 3 gives "12345", because the loop does not
        // run and the value is never cut. A null obj gives "".
        StringBuilder builder = new StringBuilder();
        if (null != obj) {
            String objStr = String.valueOf(obj);
            for (int i = 0; i < number - objStr.length(); i++) {
                builder.append("0");
            }
            builder.append(obj);
        }
        return builder.toString();
    }



    /**
     * 文字列の内容を縦書きに変更
     */
    public static String getVetricalText(String data) {
        StringBuilder txtStr = new StringBuilder();
        // The loop below starts at index 1, so element 0 of this split is never emitted.
        String[] strArr = data.split("");
        // Each element is followed by a newline except the last, so the elements ["", "A", "B"]
        // produce "A\nB" and each character sits on its own line.
        for (int i = 1, len = strArr.length; i < len; i++) {
            txtStr.append(strArr[i]);
            if (i != len - 1) {
                txtStr.append("\n");
            }
        }
        return txtStr.toString();
    }
    /**
     * 配下のTextViewの文字サイズ変更.
     */
    public static void changeViewSize(Context ct, ViewGroup parent, float scale, boolean isOut) {

        // Walks the tree depth-first; ViewGroups are checked first and recursed into, so only leaf
        // TextViews (including subclasses such as Button and EditText) are resized.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof ViewGroup) {
                changeViewSize(ct, (ViewGroup) view, scale, isOut);
            } else if (view instanceof TextView) {
                TextView txtView = (TextView) view;
                // Converts the current pixel size back to sp so setTextSize, whose default unit is
                // sp, gets a value in the same unit; for example, 42px at a scaledDensity of 3
                // gives 14sp.
                int size = px2sp(ct, txtView.getTextSize());
                if (isOut) {
                    // The first enlargement records the unscaled sp size in the R.id.tag_size tag,
                    // and later calls always scale from that stored value, so repeated calls do
                    // not compound: 14sp at scale 1.5 stays 21sp however often it is applied.
                    if (txtView.getTag(R.id.tag_size) == null) {
                        txtView.setTag(R.id.tag_size, size);
                        txtView.setTextSize(size * scale);
                    } else {
                        txtView.setTextSize((Integer) txtView.getTag(R.id.tag_size) * scale);
                    }
                } else {
                    // Restoring reads the stored original and leaves the tag in place, so a later
                    // enlargement still starts from the first size recorded; a view never enlarged
                    // has no tag and is left as is.
                    if (txtView.getTag(R.id.tag_size) != null) {
                        txtView.setTextSize((Integer) txtView.getTag(R.id.tag_size));
                    }
                }

            }
        }
    }
    /** 解像度影響防止：px -> sp */
    public static int px2sp(Context ct, float pxValue) {
        float fontScale = ct.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole sp; for
        // example, 46px / 3.0 = 15.33 becomes 15 and 47px / 3.0 = 15.67 becomes 16.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * リスト項目高取得
     */
    public static float getItemHeight(Context context) {
        TypedValue tv = new TypedValue();
        DisplayMetrics metrics = new DisplayMetrics();
        // Resolves the theme attribute to a complex dimension in tv.data; the true argument
        // follows references so the final value is read.
        context.getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, tv, true);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Converts the complex dimension to pixels using the display metrics filled just above, so
        // the result is a pixel height, not dp.
        return TypedValue.complexToDimension(tv.data, metrics);
    }

    /**
     * 共通:yyyyMMddHHmmss
     */
    public static String getCurrentFormatDate() {
        // Uses the default locale and time zone, as do the other getCurrentFormat helpers, so the
        // result follows the device's clock settings.
        return getFormatString(new Date(), "yyyyMMddHHmmss");
    }

    /**
     * 共通:yyyy/MM/dd HH:mm:ss
     */
    public static String getCurrentFormatDate2() {
        return getFormatString(new Date(), "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * 共通:yyyyMMddHHmm
     */
    public static String getCurrentFormatDateYMDHM() {
        return getFormatString(new Date(), "yyyyMMddHHmm");
    }

    /**
     * 共通:yyyy年M月d日
     */
    public static String getCurrentFormatDateYMD() {
        return getFormatString(new Date(), "yyyy年M月d日");
    }

    /**
     * 共通:yyyy年M月d日 (曜日)
     */
    public static String getCurrentFormatDateYMDE() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        Date date = new Date();
        // Appends the weekday character from getDispShortMonthStr after a space and inside
        // parentheses, so the result has the shape "yyyy年M月d日 (火)"; getFormatYMDE builds the same
        // shape without the space.
        return sdf.format(date) + " (" + getDispShortMonthStr(date) + ")";
    }

    /**
     * 共通:yyyyMMdd
     */
    public static String getCurrentFormatDateYMD2() {
        return getFormatString(new Date(), "yyyyMMdd");
    }

    /**
     * 共通:yyyyMMddHHmmss -> yyyy/MM/dd HH:mm:ss
     */
    public static String getFormatDateYMDHM(String obj) {
        // The input must be at least 14 characters long, or substring throws
        // StringIndexOutOfBoundsException; characters past the 14th are ignored and the digits are
        // not checked, so the slices at offsets 4, 6, 8, 10 and 12 are copied as they are.
        String year = obj.substring(0, 4);
        String month = obj.substring(4, 6);
        String day = obj.substring(6, 8);
        String hour = obj.substring(8, 10);
        String min = obj.substring(10, 12);
        String sec = obj.substring(12, 14);
        String ret = new StringBuilder(year).append("/").append(month)
                .append("/").append(day).append(" ").append(hour).append(":")
                .append(min).append(":").append(sec).toString();
        return ret;
    }

    /**
     * 共通:yyyyMMddHHmmss -> Date
     */
    public static Date getDateByString2(String obj) {
        // Reformats to the slash pattern and then parses it; a parse failure prints the stack
        // trace and returns null, while an input shorter than 14 characters throws from
        // getFormatDateYMDHM instead.
        String dateStr = getFormatDateYMDHM(obj);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date dateTime = null;
        try {
            dateTime = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * 共通:日付を指定形式の文字列に変換
     */
    public static String getFormatString(Date date, String fotmatStr) {
        // Builds a formatter for the default locale and applies the caller's pattern, so an
        // invalid pattern throws IllegalArgumentException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(fotmatStr);
        return sdf.format(date);
    }

    /**
     * 画面表示フォーマット(yyyy年M月d日(曜日))のこと
     */
    public static String getFormatYMDE(Date date, String fotmatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(fotmatStr);
        // Unlike getCurrentFormatDateYMDE, no space is placed before the parenthesised weekday;
        // this no-space shape is the one parseYMDEDateString reads back with its time part.
        return sdf.format(date) + "(" + getDispShortMonthStr(date) + ")";
    }

    /**
     * 문자열 날자형식 전환
     *
     * @param date 날자문자
     * @param befFormat 전환전날자형식String
     * @param aftFormat 전환후날자형식String
     * @return 전환후형식String
     */
    public static String convertDateString(String date, String befFormat,
            String aftFormat) {
        // The befFormat formatter is built before the try, so an invalid befFormat pattern throws
        // IllegalArgumentException, while a parse failure or an invalid aftFormat is caught and
        // returns null.
        SimpleDateFormat sdf = new SimpleDateFormat(befFormat);
        try {
            Date befDateFormat = sdf.parse(date);
            return getFormatString(befDateFormat, aftFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 날자 각상수로 전환, 년,월,일,시,분,초
     *
     * @param date 날자문자
     * @param aftFormat 날자포멧
     * @return 각상수배렬
     */
    public static int[] parseDateString(String date, String aftFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(aftFormat);
        try {
            Date befDateFormat = sdf.parse(date);
            Calendar cl = Calendar.getInstance();
            cl.setTime(befDateFormat);
            // Calendar.MONTH is zero-based, so one is added to report months 1 to 12; the array is
            // always [year, month, day, hour of day, minute, second], and fields absent from the
            // pattern come out as 0 for the time parts.
            return new int[] { cl.get(Calendar.YEAR),
                    cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DATE),
                    cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE),
                    cl.get(Calendar.SECOND) };
        } catch (Exception e) {
            // Any failure, including an invalid pattern or a null input, logs a message and falls
            // through to return null.
            Log.e(TAG, "parse date error");
        }
        return null;
    }

    /**
     * 년월일문자 날자를[년,월,일,시,분]상수상태로 전환
     *
     * @param date 년월일문자
     */
    public static int[] parseYMDEDateString(String date) {
        int min = 0;
        int hour = 0;
        try {
            // Expects the shape "yyyy年M月d日(曜) H:mm": the part after the first space is read as the
            // time, so "...日(月) 9:05" gives hour 9 and minute 5.
            String[] arr = date.split(" ");
            String timeStr = arr[1];
            if (null != timeStr && !timeStr.isEmpty()) {
                int i = 0;
                String[] timeStrs = timeStr.split(":");
                hour = Integer.parseInt(timeStrs[i++]);
                // If there is no space, or the time text is not numeric, the exception is
                // swallowed: a missing time gives 0:00, and a failure on the minute after the hour
                // parsed keeps that hour with minute 0.
                min = Integer.parseInt(timeStrs[i++]);
            }
        } catch (Exception ee) {
            // 時刻部分が無い場合は0時0分とする
        }
        // Cuts the string just before the first "(", so the input must contain "(" or substring
        // throws StringIndexOutOfBoundsException; with a space before the weekday, as in
        // getCurrentFormatDateYMDE output, the text after the space is the weekday and the time
        // falls back to 0:00.
        date = date.substring(0, date.indexOf("("));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        try {
            Date d = sdf.parse(date);
            // Date.getYear counts from 1900 and getMonth from 0, hence the offsets; the result is
            // [year, month 1 to 12, day, hour, minute], or null when the date part does not parse.
            return new int[] { d.getYear() + 1900, d.getMonth() + 1, d.getDate(),
                    hour, min };
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 시분 문자열 분할
     *
     * @param date 시분문자(xx:yy)
     */
    public static String[] parseHMTimeString(String date) {
        // Splits on every colon: "09:30" gives ["09", "30"], and text without a colon gives a
        // one-element array holding the whole string.
        return date.split(":");
    }

    /**
     * 고정형식문자 날자->Date
     *
     * @param str 고정형식String
     * @param format 날자Format
     */
    public static Date getDateByString(String str, String format) {
        // An invalid format pattern throws here, outside the try; only a parse failure is caught,
        // and that case returns null.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 날자의 요일 문자 취득
     */
    public static String getDispShortMonthStr(Date date) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(date);
        String divStr;
        // Calendar.SUNDAY falls to the default branch, so any day not matched above yields 日.
        switch (cl.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            divStr = "月";
            break;
        case Calendar.TUESDAY:
            divStr = "火";
            break;
        case Calendar.WEDNESDAY:
            divStr = "水";
            break;
        case Calendar.THURSDAY:
            divStr = "木";
            break;
        case Calendar.FRIDAY:
            divStr = "金";
            break;
        case Calendar.SATURDAY:
            divStr = "土";
            break;
        default:
            divStr = "日";
            break;
        }
        return divStr;
    }

    /**
     * Url 파라메터를 map으로 전환
     */
    public static Map<String, String> getParamtersMap(String path) {
        Map<String, String> map = new HashMap<String, String>();
        // Each piece is split on "=", so "a=1&b=null&c" gives a→"1", b→null and c→null; values are
        // not URL-decoded, and anything after a second "=" is dropped.
        String[] items = path.split("&");
        for (String str : items) {
            String[] pp = str.split("=");
            // The literal text "null" is stored as a Java null, the same as a missing value; a
            // repeated key keeps the last value, and an empty path gives a single entry with key
            // "".
            if (pp.length > 1 && !"null".equals(pp[1])) {
                map.put(pp[0], pp[1]);
            } else {
                map.put(pp[0], null);
            }
        }
        return map;
    }

    /**
     * 여러개의 문자열을 조합
     */
    public static String connect(String connector, String... args) {
        StringBuilder content = new StringBuilder();
        for (String arg : args) {
            // Blank or null pieces are skipped, so connect(",", "a", "", "b") gives "a,b" rather
            // than "a,,b".
            if (isNotEmpty(arg)) {
                content.append(arg).append(connector);
            }
        }
        if (content.length() > 0) {
            // Only one character is deleted, which removes the whole trailing connector when the
            // connector is one character long; if no piece was appended, the result is "".
            content.deleteCharAt(content.length() - 1);
        }
        return content.toString();
    }

    /**
     * Same joining rule as the varargs overload, taking a List; a null list throws
     * NullPointerException from the loop.
     */
    public static String connect(String connector, List<String> args) {
        StringBuilder content = new StringBuilder();
        for (String arg : args) {
            if (isNotEmpty(arg)) {
                content.append(arg).append(connector);
            }
        }
        if (content.length() > 0) {
            content.deleteCharAt(content.length() - 1);
        }
        return content.toString();
    }

    /**
     * Error Message 출력
     */
    public static void showErrorMessage(Context context, int msgId) {
        // The context must be an Activity, or the cast throws ClassCastException; a null context
        // passes the cast and is caught by the null check, so nothing is shown.
        Activity ac = (Activity) context;
        // Skipping finishing activities avoids showing a dialog on a window that is being torn
        // down; the dialog cannot be cancelled by back or an outside tap, so only the OK button
        // closes it.
        if (null != ac && !ac.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.dialogDefault);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(msgId)
                    .setPositiveButton(context.getString(R.string.Comm_btnOk_txt), null)
                    .setCancelable(false).create().show();
        }
    }

    /**
     * Error Message 출력
     */
    public static void showErrorMessage(Context context, int msgId,
            DialogInterface.OnClickListener l) {

        // Same as the two-argument overload, but the listener runs when OK is pressed; a null
        // listener just dismisses the dialog.
        Activity ac = (Activity) context;
        if (null != ac && !ac.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.dialogDefault);
            builder.setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(msgId)
                    .setPositiveButton(context.getString(R.string.Comm_btnOk_txt), l)
                    .setCancelable(false).create().show();
        }
    }

    /**
     * Error Message 출력
     */
    public static void showErrorMessage(Context context, String msgId) {
        // Overload taking the message text itself instead of a string resource ID.
        Activity ac = (Activity) context;
        if (null != ac && !ac.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.dialogDefault);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(msgId)
                    .setPositiveButton(context.getString(R.string.Comm_btnOk_txt), null)
                    .setCancelable(false).create().show();
        }
    }

    /**
     * Error Message 출력
     */
    public static void showErrorMessage(Context context, String msgId,
            DialogInterface.OnClickListener l) {
        // Text-message overload with an OK-button listener; the checks on the context are the same
        // as in the other overloads.
        Activity ac = (Activity) context;
        if (null != ac && !ac.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.dialogDefault);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(msgId)
                    .setPositiveButton(context.getString(R.string.Comm_btnOk_txt), l)
                    .setCancelable(false).create().show();
        }
    }

    /**
     * 네트웍 UseCheck
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // Returns true as soon as any network reports CONNECTED, so this reflects link state only
        // and does not prove that a server can be reached.
        NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();

        if (networks != null) {
            for (int i = 0; i < networks.length; i++) {
                if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * アセットから画像を読み込む
     */
    public static Bitmap loadImage(Context cxt, String imgPath) {
        Bitmap bitmap = null;
        InputStream aStream = null;
        try {
            // Opens the path relative to the APK's assets folder; a missing asset is caught and
            // the method returns null, and decodeStream also yields null for data it cannot
            // decode.
            aStream = cxt.getAssets().open(imgPath);
            bitmap = BitmapFactory.decodeStream(aStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released whether decoding succeeded or the
            // open failed.
            if (aStream != null) {
                try {
                    aStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }



    /** ファイルを取得 */
    public static List<String[]> readFileLst(Context context,
            int timetableFileResId) {
        // Reads an app-private file whose name comes from the string resource, decoding with the
        // platform default charset; a missing file is caught and yields an empty list.
        String fileD = context.getString(timetableFileResId);
        List<String[]> csvList = new ArrayList<String[]>();
        try {
            InputStream fis = context.openFileInput(fileD);
            InputStreamReader reader = new InputStreamReader(fis);
            char[] buf = new char[1 * 1024];
            StringBuilder builder = new StringBuilder();
            int len = 0;
            // Reads 1024-character chunks until read reports -1, appending only the characters
            // actually read in each pass.
            while (len != -1) {
                try {
                    len = reader.read(buf);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (len > 0) {
                    builder.append(new String(buf, 0, len));
                }
            }
            if (builder.length() > 0) {
                // 1行ずつカンマで分割（空の項目も保持）
                for (String line : builder.toString().split("\n")) {
                    // split on "\n" drops trailing empty strings, so a final newline adds no empty
                    // row; the -1 limit keeps empty fields, so "a,,b," gives ["a", "", "b", ""]. A
                    // "\r" before the newline is not removed and stays in the last field.
                    String[] split = line.split(",", -1);
                    csvList.add(split);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return csvList;
    }

    /**
     * dipからpixelに変更
     */
    public static int getPixelsFromDP(int dp, Context context) {
        Resources r = context.getResources();
        // The float result is truncated by the int cast; for example, 10dp at density 2.625 gives
        // 26.25, so 26, while dip2px rounds the same input to 27.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
        return px;
    }
    /** ファイルを取得 */
    public static List<String[]> readFileLst(Context context, String fileName) {
        // Same reading and splitting as the resource-ID overload, but takes the file name
        // directly.
        List<String[]> csvList = new ArrayList<String[]>();
        try {
            InputStream fis = context.openFileInput(fileName);
            InputStreamReader reader = new InputStreamReader(fis);
            char[] buf = new char[1 * 1024];
            StringBuilder builder = new StringBuilder();
            int len = 0;
            while (len != -1) {
                try {
                    len = reader.read(buf);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (len > 0) {
                    builder.append(new String(buf, 0, len));
                }
            }
            if (builder.length() > 0) {
                // 1行ずつカンマで分割（空の項目も保持）
                for (String line : builder.toString().split("\n")) {
                    String[] split = line.split(",", -1);
                    csvList.add(split);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return csvList;
    }

    /** ファイルを取得 */
    public static String[] readFile(Context context, int fileResId) {
        // Reads the whole file in 64-character chunks with the platform default charset; a missing
        // file returns an empty array.
        String fileD = context.getString(fileResId);
        String[] retArr = new String[0];
        try {
            InputStream fis = context.openFileInput(fileD);
            InputStreamReader reader = new InputStreamReader(fis);
            char[] buf = new char[64];
            StringBuilder builder = new StringBuilder();
            int len = 0;
            while (len != -1) {
                try {
                    len = reader.read(buf);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (len > 0) {
                    builder.append(new String(buf, 0, len));
                }
            }
            if (builder.length() > 0) {
                // Drops the last character before splitting, which expects the content to end in a
                // single newline: "a\nb\n" gives ["a", "b"], while content without a final newline
                // loses the last character of its last line.
                retArr = builder.substring(0, builder.length() - 1).toString().split("\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        return retArr;
    }


    /** ファイルに書き込み */
    public static void writeFile(Context context, int timetableFileResId,
            String content, int mode) {
        OutputStream os;
        // The file name is looked up from the string resource; mode goes straight to
        // openFileOutput, where MODE_PRIVATE replaces the file and MODE_APPEND adds to its end.
        String fileName = context.getString(timetableFileResId);
        try {
            os = context.openFileOutput(fileName, mode);
            // Encodes with the platform default charset, the same one readFileLst and readFile
            // decode with, so text round-trips on one device.
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(content);
            writer.close();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** ファイルに書き込み */
    public static void writeFile(Context context, String fileName, String content,
            int mode) {
        OutputStream os;
        try {
            // Same as the resource-ID overload, but takes the file name directly.
            os = context.openFileOutput(fileName, mode);
            OutputStreamWriter writer = new OutputStreamWriter(os);
            writer.write(content);
            writer.close();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /** ファイルに書き込み */
    public static void writeFile(Context context, int timetableFileResId,
            String[] contents, int mode) {
        // Joins the fields with commas and adds one newline, so ["a", "b"] becomes "a,b\n"; fields
        // are not escaped, so a comma or newline inside a field becomes extra columns or rows when
        // readFileLst reads the file back.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            builder.append(contents[i]);
            if (i < contents.length - 1) {
                builder.append(",");
            }
        }
        builder.append("\n");
        writeFile(context, timetableFileResId, builder.toString(), mode);
    }

    /**
     * ファイルに書き込み(MAX行数指定)
     *
     * @param context
     * @param timetableFileResId
     * @param contentsList
     * @param mode Context.MODE_PRIVATE/Context.MODE_APPEND
     * @param maxCnt -1:指定なし 0以上:この行数のみ保持
     */
    public static void writeFile(Context context, int timetableFileResId,
            List<String[]> contentsList, int mode, int maxCnt) {
        // Trimming applies only when appending with a cap of 0 or more; a negative cap, or
        // MODE_PRIVATE, writes the rows as given.
        if (maxCnt >= 0
                && mode == Context.MODE_APPEND) {
            // Reads the file under the same resource ID, so the count below is of rows already
            // stored.
            List<String[]> oldContentsList = readFileLst(context,
                    timetableFileResId);
            int oldContentsSize = oldContentsList.size();
            int contentsSize = contentsList.size();
            int sum = oldContentsSize + contentsSize;
            // For example, 8 stored rows plus 3 new ones with a cap of 10 gives sum 11 and
            // removeCnt 1: the oldest row is dropped and the file is rewritten with 10 rows; if
            // sum is 10 or less, the new rows are simply appended.
            if (sum > maxCnt) {
                int removeCnt = sum - maxCnt;
                while (removeCnt > 0) {
                    // Removes from the front, the oldest rows; the new rows must not outnumber
                    // maxCnt, or this loop empties the list and remove(0) throws
                    // IndexOutOfBoundsException.
                    oldContentsList.remove(0);
                    removeCnt--;
                }
                oldContentsList.addAll(contentsList);
                contentsList = oldContentsList;
                // The merged list already holds the kept old rows plus the new ones, so the file
                // must be replaced rather than appended to, or the kept rows would be written
                // twice.
                mode = Context.MODE_PRIVATE;
            }
        }
        writeFile(context, timetableFileResId, contentsList, mode);
    }
    /** ファイルに書き込み(MAX行数指定) */
    public static void writeFile(Context context, int timetableFileResId,
            String[] contents, int mode, int maxCnt) {
        // Wraps the single row in a list so the capped list overload handles trimming.
        List<String[]> contentsList = new ArrayList<String[]>();
        contentsList.add(contents);
        writeFile(context, timetableFileResId, contentsList, mode, maxCnt);
    }

    /** ファイルに書き込み */
    public static void writeFile(Context context, int timetableFileResId,
            List<String[]> contentsList, int mode) {
        // Each row is comma-joined and ends in a newline; an empty list writes "", which empties
        // the file under MODE_PRIVATE and changes nothing under MODE_APPEND.
        int size = contentsList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String[] contents = contentsList.get(i);
            for (int j = 0; j < contents.length; j++) {
                sb.append(contents[j]);
                if (j != contents.length - 1) {
                    sb.append(",");
                }
            }
            sb.append("\n");
        }
        writeFile(context, timetableFileResId, sb.toString(), mode);
    }

    /** ファイルに書き込み */
    public static void writeFile(Context context, String fileName,
            List<String[]> contentsList, int mode) {
        // Same row format as the resource-ID overload, but takes the file name directly.
        int size = contentsList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String[] contents = contentsList.get(i);
            for (int j = 0; j < contents.length; j++) {
                sb.append(contents[j]);
                if (j != contents.length - 1) {
                    sb.append(",");
                }
            }
            sb.append("\n");
        }
        writeFile(context, fileName, sb.toString(), mode);
    }



    /** ファイルコピー */
    public static void copyFile(File srcFile, File dstFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // An existing destination is overwritten; if an error occurs part way through, the
            // stack trace is printed and the destination may be left partly written.
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(dstFile);
            byte[] buff = new byte[1024];
            int len = 0;
            // Copies 1 KB at a time until read returns -1 at end of file.
            while ((len = fis.read(buff)) > 0) {
                fos.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The two streams are closed separately, so a failure closing one does not keep the
            // other open.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 配列を逆順に */
    public static String[] reverse(String[] array) {
        // Returns a new array and leaves the input unchanged: ["a", "b", "c"] gives ["c", "b",
        // "a"]; the elements themselves are the same references.
        String[] temp = new String[array.length];
        int len = array.length;
        for (int i = 0; i < len; i++) {
            temp[len - i - 1] = array[i];
        }
        return temp;
    }

    /** 配列から重複を削除 */
    public static String[] removeReptiton(String[] array) {
        List<String> list = new ArrayList<String>();
        for (String item : array) {
            // Keeps the first occurrence in its original position, so ["b", "a", "b"] gives ["b",
            // "a"]; contains compares with equals and also matches null entries.
            if (!list.contains(item)) {
                list.add(item);
            }
        }
        String[] retArr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            retArr[i] = list.get(i);
        }
        return retArr;
    }


    /**
     * サーバーから現在時刻を取得して保存（失敗時は端末の現在時刻）
     *
     * @param act Activity
     * @param handler 保存後に通知するHandler
     **/
    public static void updateNowTime(final Activity act, final Handler handler) {

        // Fetches without a progress dialog and with a 20-second connect timeout; the Handler
        // below is created on the calling thread, so this must be called on a thread with a
        // Looper, such as the main thread, where the result is then handled.
        requestCsv(act, "https://timeserver.example/reg/getTime.php",
                "",
                20000,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // arg1 is 0 when requestCsv found no network or the request failed; the
                        // device clock is then stored in yyyyMMddHHmm form instead.
                        if (0 == msg.arg1) {
                            // Error時、現在のDATEを使う
                            setStrProperty(act, R.string.Comm_DT02500_Setting_File,
                                    act.getString(R.string.dt02500_kakin_NowDate),
                                    getCurrentFormatDateYMDHM());
                            // Both branches send an empty message, so the caller's handler cannot
                            // tell which source was used and must read the stored property
                            // afterwards.
                            handler.sendMessage(new Message());
                        } else {
                            // Only the first line of the response body is stored, and it is not
                            // checked against any format; an empty body stores "".
                            String[] result = msg.obj.toString().split("\n");
                            setStrProperty(act, R.string.Comm_DT02500_Setting_File,
                                    act.getString(R.string.dt02500_kakin_NowDate),
                                    result[0]);

                            Message msg2 = new Message();
                            handler.sendMessage(msg2);
                        }
                    }
                }, false);
    }

    /**
     * 2つの日時の差を日数で取得
     *
     * @param str1 yyyyMMddHHmm
     * @param str2 yyyyMMddHHmm
     * @param type 0:分単位で比較、それ以外:日単位で比較
     **/
    public static long getDistanceDays(String str1, String str2, int type)
            throws Exception {
        DateFormat df;
        // Type 0 compares to the minute; any other type keeps only the first 8 characters, so
        // times of day are ignored and whole calendar days are compared. Inputs shorter than 8
        // characters throw StringIndexOutOfBoundsException to the caller.
        if (0 == type) {
            df = new SimpleDateFormat("yyyyMMddHHmm");
        } else {
            df = new SimpleDateFormat("yyyyMMdd");
            str1 = str1.substring(0, 8);
            str2 = str2.substring(0, 8);
        }
        Date one;
        Date two;
        long days = 0;
        try {
            one = df.parse(str1);
            two = df.parse(str2);
            long ministr = (one.getTime() - two.getTime());
            // Integer division truncates toward zero, so a gap of 23 hours gives 0 and a gap of 25
            // hours gives 1.
            days = (ministr / 86400000L);
            // With minute precision, any negative gap under a day becomes -1 instead of 0: str1 30
            // minutes before str2 gives ministr -1,800,000, days 0, and then -1.
            if (0 == type && 0 == days && ministr < 0) {
                days -= 1;
            }
        } catch (ParseException e) {
            // A parse failure is caught and the method returns 0, the same as a real zero gap.
            e.printStackTrace();
        }
        return days;
    }


    /**
     * 文字列のハッシュ値を16進文字列で取得
     *
     * @param strSrc 対象文字列
     * @param encName アルゴリズム名（空の場合はSHA-256）
     */
    public static String Encrypt(String strSrc, String encName) {
        MessageDigest md = null;
        String strDes = null;

        // Bytes use the platform default charset, so the same text can hash differently under
        // other default charsets; a null strSrc throws NullPointerException here.
        byte[] bt = strSrc.getBytes();
        try {
            if (null == encName || encName.equals("")) {//空の場合は、SHA-256にする。
                encName = "SHA-256";
            }
            // An algorithm name the platform does not support returns null; a SHA-256 digest is 32
            // bytes, so 64 hex characters.
            md = MessageDigest.getInstance(encName);
            md.update(bt);
            strDes = bytes2Hex(md.digest());//to HexString
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return strDes;
    }

    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff";
            // single-digit values are padded, so 10 becomes "0a". Letters are lowercase.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }


    /**
     * サーバーに対して、CSVファイルを取得する。
     *
     * @param act Activity
     * @param url 基本アドレス
     * @param param 詳細アドレス
     * @param timeoutMSec 接続タイムアウト(ms)
     * @param handler 結果通知Handler
     * @param isShowProgress 進捗ダイアログを表示するか
     **/
    public static void requestCsv(final Activity act,
            final String url,
            final String param,
            final int timeoutMSec, final Handler handler, final boolean isShowProgress) {
        Log.v(TAG, "invoke requestCsv()");
        // Without a network the failure message is sent at once on this thread's call, before any
        // dialog or thread is created, with arg1 0 and an empty body.
        if (!isNetworkAvailable(act)) {
            Message message = new Message();
            message.arg1 = 0;
            message.obj = "";
            handler.sendMessage(message);
            return;
        }

        // The dialog is created and shown here, on the calling thread, so a caller asking for it
        // must be on the UI thread; it cannot be dismissed by the user.
        final ProgressDialog progressDialog = isShowProgress ? new ProgressDialog(act)
                : null;
        if (null != progressDialog) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        HttpParams httpParams = new BasicHttpParams();
        // Only the connection timeout is set; this value does not limit the time spent waiting for
        // the response data.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMSec);
        final DefaultHttpClient client = new DefaultHttpClient(httpParams);

        // "?" is always added, so an empty param leaves a URL ending in "?".
        String urlBuilder = url + "?" + param;
        String userID = "";
        String userPWD = "";
        // URLに認証情報(user:pass@)が含まれる場合は取り出してBasic認証に使う
        if (urlBuilder.contains("@")) {
            String authInfo = urlBuilder.substring(
                    urlBuilder.indexOf("//") + 2, urlBuilder.indexOf("@"));
            userID = authInfo.split(":")[0];
            userPWD = authInfo.split(":")[1];
            urlBuilder = urlBuilder.replaceAll("(?<=//).*@", "");

        }
        Log.v(TAG, "Url for csv is: " + urlBuilder);

        final HttpGet request = new HttpGet(urlBuilder);
        // NO_WRAP keeps the Base64 text on one line, which a header value needs.
        if (isNotEmpty(userID)) {
            request.addHeader("Authorization", "Basic "
                + Base64.encodeToString(
                    (new StringBuilder(userID).append(":").append(userPWD)
                    .toString()).getBytes()
                ,Base64.NO_WRAP | Base64.URL_SAFE)
            );
         }

        // The blocking request runs on a new thread; the Handler delivers the result on its own
        // Looper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                Message message = new Message();
                // arg1 starts as failure and becomes 1 only after the whole body has been read, so
                // any exception leaves it 0 with an empty body.
                message.arg1 = 0;
                try {
                    HttpResponse response;
                    response = client.execute(request);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                    message.arg1 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // When a progress dialog was requested, the result is delivered only if the
                    // activity is not finishing; if it is finishing, no message is sent at all.
                    if (isShowProgress && null != progressDialog
                            && !act.isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        message.obj = result;
                        handler.sendMessage(message);
                    } else if (!isShowProgress) {
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                }
            }

        }).start();
    }

    /**
     * 時刻表CSVを取得する。
     */
    public static void requestTimetableCsv(Activity act,
            Map<String, String> params, Handler handler, boolean isShowProgress) {
        StringBuilder sb = new StringBuilder();
        // Each entry is appended as key=value in the map's iteration order, without URL encoding,
        // and the result becomes the query part of the request.
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key));
        }
        requestTimetableCsv(act, sb.toString(), handler, isShowProgress);
    }

    public static void requestTimetableCsv(Activity act, String pPath,
            Handler handler, boolean isShowProgress) {
        Log.v(TAG, "invoke requestTimetableCsv()");
        // Sends pPath as the query string to a fixed host with a 20-second connect timeout; the
        // result arrives on the handler in the same form as requestCsv.
        requestCsv(act, "http://192.168.43.211",
                pPath,
                20000,
                handler, isShowProgress);
    }

    /** ソフトキーボードを非表示 */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that the given view is attached to; flag 0 applies no
        // restriction on when it may be hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** ソフトキーボードを非表示 */
    public static void hideSoftInput(Activity act) {
        // Uses the currently focused view's window token; when nothing has focus there is no token
        // to use, so nothing is done.
        View focusView = act.getCurrentFocus();
        if (null != focusView) {
            InputMethodManager imm = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /** 配列から文字列のインデックスを取得 */
    public static int getIndex(String[] array, String pStr) {
        for (int i = 0; i < array.length; i++) {
            // Returns the first match, or -1; a null element met before any match throws
            // NullPointerException, and a null pStr matches nothing.
            if (array[i].equals(pStr)) {
                return i;
            }
        }
        return -1;
    }

    /** URLパラメータ列にエンコード(SHIFT-JIS) */
    public static String convertToURLParamWithEncode(List<String> pList) {
        StringBuilder retStrBld = new StringBuilder();
        try {
            for (int i = 0; i < pList.size(); i++) {
                if (i != (pList.size() - 1)) {
                    // The "|" separator is encoded together with its item, so ["a", "b"] gives
                    // "a%7Cb" and no raw "|" reaches the URL.
                    String tmp = pList.get(i) + "|";
                    retStrBld.append(URLEncoder.encode(tmp,
                            "shift-jis"));
                } else {
                    retStrBld.append(URLEncoder.encode(pList.get(i),
                            "shift-jis"));
                }
            }
        } catch (Exception e) {
            // An encoding failure leaves the items encoded so far in the result; an empty list
            // gives "".
            e.printStackTrace();
        }
        return retStrBld.toString();
    }

    /** ブックマーク保存処理 */
    public static void saveBookmark(final Context context,
            String defaultBookmarkName, final Bookmark bookmark) {

        List<String[]> bookmarkList = CommonUtility.readFileLst(context,
                R.string.Comm_BOOKMARK_File);
        List<String[]> _bookmarkList = new ArrayList<String[]>();

        for (String[] bookmarkArr : bookmarkList) {

            // Counts saved rows whose third field, index 2, equals this bookmark's type; each
            // stored row must have at least three fields, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            if (bookmark.getType().equals(bookmarkArr[2])) {
                _bookmarkList.add(bookmarkArr);
            }
        }

        // 同じ種別のブックマークが上限数に達している場合
        if (_bookmarkList.size() == 20) {
            // The limit is 20 bookmarks per type; reaching it shows the error and returns before
            // any dialog is built, so nothing is written.
            CommonUtility.showErrorMessage(context, R.string.Message_M0002);
            return;
        }

        final EditText input = new EditText(context);
        input.setText(defaultBookmarkName);
        // Single-line input keeps typed text free of line breaks; pasted text is still handled by
        // the replacement below.
        input.setSingleLine();

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.Comm_Save_Bookmark))
                .setMessage(context.getString(R.string.Message_M0003))
                .setCancelable(false)
                .setView(input)
                .setPositiveButton(context.getString(R.string.Comm_btnOk_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Editable value = input.getText();
                                // Only a truly empty name is refused; a name of spaces passes this
                                // check because it is not trimmed.
                                if (null != value

                                        && !value.toString().isEmpty()) {

                                    // Newlines become "%0a" so the name cannot split the bookmark
                                    // into extra rows, since the file is read back line by line;
                                    // commas in the name are not changed.
                                    bookmark.setName(input.getText().toString()
                                            .replaceAll("\n","%0a"));
                                    // Appends exactly one comma-joined, newline-terminated row
                                    // built from bookmark.toArray(), with no row cap.
                                    CommonUtility.writeFile(context,
                                            R.string.Comm_BOOKMARK_File,
                                            bookmark.toArray(),
                                            Context.MODE_APPEND);

                                } else {
                                    DialogUtils.showSimpleAlert(
                                            context, context.getResources()
                                                    .getString(R.string.Message_M0016),
                                            null);
                                }

                            }
                        })
                .setNegativeButton(context.getString(R.string.Comm_btnCancel_txt),
                new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; nothing is written.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                })
                .create()
                .show();
    }

    /**
     * Same flow as saveBookmark, with a styled dialog, a title and message chosen by isFor01601,
     * and bookmarkListener.onBookmarkSave() called after the row is appended; the listener is not
     * called when the limit is reached, on cancel, or for an empty name.
     */
    public static void saveBookmark2(final Context context,
            String defaultBookmarkName, final Bookmark bookmark,
            final BookmarkSaveListener bookmarkListener, boolean isFor01601) {

        List<String[]> bookmarkList = CommonUtility.readFileLst(context,
                R.string.Comm_BOOKMARK_File);
        List<String[]> _bookmarkList = new ArrayList<String[]>();

        for (String[] bookmarkArr : bookmarkList) {

            if (bookmark.getType().equals(bookmarkArr[2])) {
                _bookmarkList.add(bookmarkArr);
            }
        }

        // 同じ種別のブックマークが上限数に達している場合
        if (_bookmarkList.size() == 20) {
            // Same limit of 20 per type as saveBookmark; the listener is not notified in this
            // case.
            CommonUtility.showErrorMessage(context, R.string.Message_M0002);
            return;
        }
        String title = "";
        String msg = "";
        if (isFor01601) {
            title = context.getString(R.string.dt00601_Save_Bookmark);
            msg = context.getString(R.string.dt00601_Message);

        } else {
            title = context.getString(R.string.Comm_Save_Bookmark);
            msg = context.getString(R.string.Message_M0003);

        }

        final EditText input = new EditText(context);
        input.setText(defaultBookmarkName);
        input.setSingleLine();

        new AlertDialog.Builder(context, R.style.dialogDefault)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setView(input)
                .setPositiveButton(context.getString(R.string.Comm_btnOk_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Editable value = input.getText();
                                if (null != value

                                        && !value.toString().isEmpty()) {

                                    bookmark.setName(input.getText().toString()
                                            .replaceAll("\n","%0a"));
                                    CommonUtility.writeFile(context,
                                            R.string.Comm_BOOKMARK_File,
                                            bookmark.toArray(),
                                            Context.MODE_APPEND);
                                    // Runs only after the write call returns, so the listener sees
                                    // the new row in the file.
                                    bookmarkListener.onBookmarkSave();
                                } else {
                                    DialogUtils.showSimpleAlert(
                                            context, context.getResources()
                                                    .getString(R.string.Message_M0016),
                                            null);
                                }

                            }
                        })
                .setNegativeButton(context.getString(R.string.Comm_btnCancel_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create()
                .show();
    }
    /** デバイスのMACアドレスを返す（Android 11以降はWidevineのデバイス固有ID） */
    public static String getLocalMacAddress(Context context) {
        boolean wifiStatus = false;
        String macStr = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is off it is switched on and the thread sleeps one second so the interface
        // can come up; wifiStatus records this so the finally block can switch it off again.
        if(!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            wifiStatus = true;
            try {
                Thread.sleep(1*1000);
            } catch (InterruptedException e) {

            }
        }

        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces)
            {
                // Only the interface named wlan0 is read; if several match, the last one read
                // wins, and if none match the method returns "".
                if (!"wlan0".equalsIgnoreCase(intf.getName())) //取得するインターフェースを指定
                    continue;

                byte[] mac ;
                // Above API level 29 the bytes are not a hardware address but the MediaDrm
                // device-unique-ID property for the DRM scheme given by the UUID.
                if (Build.VERSION.SDK_INT > 29) {

                    MediaDrm wvDrm = null;
                    try {
                        wvDrm = new MediaDrm(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mac = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                } else {
                    mac = intf.getHardwareAddress();
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Formats each byte as two lowercase hex digits; a Byte argument to %x is
                    // printed unsigned, so -1 gives "ff", and the bytes are joined with no
                    // separators.
                    buf.append(String.format("%02x",aMac));
                }
                macStr = buf.toString();
            }

        }
        catch (SocketException e) {
            // A failure to list interfaces returns ""; the finally block still switches Wi-Fi off
            // if this method switched it on.
            return "";
        }
        finally {
            if(wifiStatus) {
                wifiManager.setWifiEnabled(false);
            }
        }
        return macStr;
    }

    /**
     * テキストビューの最終行が省略表示されているか調べる
     */
    public static boolean isEllipsis(TextView textView) {
        if (textView == null) return false;

        Layout layout = textView.getLayout();
        // The layout is null until the view has been measured and laid out, so calling this too
        // early gives false.
        if (layout == null)
            return false;
        int lines = layout.getLineCount();
        if (lines == 0) return false;

        boolean isEllipsized = false;
        // Only the last line is checked: a nonzero ellipsis count there means some text was
        // replaced by an ellipsis.
        if (layout.getEllipsisCount(lines - 1) != 0) {
            isEllipsized = true;
        }
        return isEllipsized;
    }

    /** CSVを取得 */
    public static String loadCsv(Context context, String filePath) {
        InputStream in = null;
        StringBuilder sb = new StringBuilder();
        // The asset is decoded as Shift_JIS, not the platform default; a missing asset is caught
        // and the method returns "".
        try {
            in = context.getAssets().open(filePath);
            InputStreamReader isr = new InputStreamReader(in, "shift-jis");
            char[] buffer = new char[1024];
            int length;
            // Stops when read returns -1 at end of stream; each pass appends only the characters
            // actually read.
            while ((length = isr.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, length));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();

    }

    /** CSVを取得 */
    public static String loadCsv(String filePath) {

        String ret = null;

        String path = "data/data/jp.co.zallador.digitaljrtimetablesp/files/";

        // Passes the app's fixed files directory path and the file name to the native callJse and
        // returns its string as it is.
        ret = callJse(path, filePath);
        return ret;

    }

    /** CSVを取得 */
    public static void loadCsv(String filePath, Callback callback) {
        // Runs synchronously: the callback is invoked on the calling thread before this method
        // returns.
        callback.invoke(loadCsv(filePath));
    }


    /**
     * C++メソッドを呼び出し、ダウンロードサイズの文字列を返す
     */
    public static String jseGetDownloadSize() {

        String path = "data/data/jp.co.zallador.digitaljrtimetablesp/files/";

        String ret =null;
        // Passes the fixed files directory path to the native method and returns its string as it
        // is.
        ret = callJseGetDownloadSize(path);
        return ret;
    }

    /**
     * ネイティブの祝日判定呼び出し
     *
     * @param year カレンダーの年
     * @param month カレンダーの月
     * @param day カレンダーの日付
     * @return 休日フラグ
     */
    public static int getHoliday(int year, int month, int day) {

        String path = "data/data/jp.co.zallador.digitaljrtimetablesp/files/";

        // The four-argument call resolves to the native getHoliday(String, int, int, int), not
        // back to this method, so there is no recursion.
        return getHoliday(path, year, month, day);
    }

    /**
     * ネイティブのcallback用インターフェース
     *
     */
    public interface Callback {
        /**
         * Receives the string produced by loadCsv(String) when loadCsv(String, Callback) is
         * called.
         */
        void invoke(String result);
    }

    /**
     * Implemented in the native library loaded by the static initializer; a missing native symbol
     * surfaces as UnsatisfiedLinkError when the method is called.
     */
    public static native String callJse(String path, String filePath);
    public static native String callJseGetDownloadSize(String path);
    public static native int getHoliday(String path, int year, int month, int day);

    /**
     *
     * dipからpixelへ変更
     *
     * @param dip DIP
     * @param context Context
     * @return 変換後px
     */
    public static int dip2px(Context context, int dip) {
        // Rounds after adding 0.5; for example, 10dip at density 2.625 gives 26.25 + 0.5 = 26.75,
        // so 27, where getPixelsFromDP gives 26 for the same input.
        return Math.round(context.getResources().getDisplayMetrics().density * dip
                + 0.5f);
    }

    /**
     * ScrollView内のListViewをスクロール可能にするため、
     * タッチ時に親のタッチイベント横取りを禁止する
     * */
    public static void setListViewScrollable(ListView listView) {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The request reaches every ancestor ScrollView, which stops it taking over the
                // gesture; a ViewGroup clears this flag when a gesture ends, so it is set again on
                // each event. Returning false lets the ListView handle the touch as usual.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * 閏年を判断
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: divisible by 4 and not by 100, or divisible by 400, so 1900 is not a
        // leap year and 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }


    /**
     * versionNameを取得
     * @param context Context
     * @return versionName
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The "V e r ." prefix is always added, so if the package lookup fails the result is the
        // prefix alone.
        return "V e r ." +versionName;

    }
    /**
     * テキストをクリップボードにコピーする
     * @param copyText
     */
    public static void copyClipboard(Context context , String copyText){
        //クリップボード保存用のアイテムの中身を設定
        ClipData.Item item = new ClipData.Item(copyText);

        //クリップボード保存用のmimetypeを設定
        String[] strmimeType = {ClipDescription.MIMETYPE_TEXT_PLAIN};

        //クリップボード保存用のClipDataを生成
        ClipData cd = new ClipData(new ClipDescription("text_data", strmimeType), item);

        //クリップボードへ保存
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever was on the clipboard with one plain-text item labelled "text_data".
        cm.setPrimaryClip(cd);
    }

    public static boolean isInstallApp(Context context, String pPackageName) {
        // A null or empty package name returns false without asking the PackageManager.
        if( pPackageName == null || pPackageName.length() == 0 ) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // The lookup result is not used; reaching the next line means the package was found,
            // and NameNotFoundException means it was not.
            pm.getApplicationInfo(pPackageName, PackageManager.GET_META_DATA );
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * URLのHTTPステータスコードを取得
     *
     * @param url URL
     * @return ステータスコード、失敗時は-1
     */
    public static int GetHttpStatusCode(String url) {
        int responseCode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx status is returned as is instead of the final
            // target's status.
            connection.setInstanceFollowRedirects(false);
            String userID = "USER_PLACEHOLDER";
            String userPWD = "PASSWORD_PLACEHOLDER";
            // URLに認証情報(user:pass@)が含まれる場合はそちらを使う
            if (url.contains("@")) {
                String authInfo = url.substring(
                        url.indexOf("//") + 2, url.indexOf("@"));
                userID = authInfo.split(":")[0];
                userPWD = authInfo.split(":")[1];
                url.replaceAll("(?<=//).*@", "");
            }
            // Basic authentication is sent whenever a user name is set, whether it is the built-in
            // one or one taken from the URL.
            if (isNotEmpty(userID)) {
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString((userID + ":" + userPWD).getBytes(),
                                Base64.NO_WRAP | Base64.URL_SAFE));
            }
            // Any failure, including a malformed URL or an "@" without ":" in the authority, is
            // caught and reported as -1.
            connection.connect();
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = -1;
        }
        return responseCode;
    }

    /**
     * タッチ位置がEditTextの外側かを判定（外側ならキーボードを隠す）
     */
    public static boolean isHideInput(View view, MotionEvent event) {
        // Only EditText views are checked; null or any other view type gives false.
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The view's bounds are taken in window coordinates, so the event's coordinates must
            // be in the same window space; the inequalities are strict, so a touch exactly on an
            // edge counts as outside and returns true.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /** ソフトキーボードを非表示 */
    public static void hideSoftInput(Context context, IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null token does nothing; HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
            // with an explicit forced request.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 入力文字列をそのまま返す
     * @param num
     * @return
     */

    public static String halfToFull(String num) {
        return num;
    }



    /**
     * ログ出力（処理なし）
     * @param str
     */
    public static void print(String str) {
    }
}
