/*
 * Turns the rows of the bookmark file, read by CommonUtility.readFileLst as arrays of string
 * fields, into lists of maps for display. Only rows with exactly five fields are used; fields 0 to
 * 4 map to title, brief, type, info and date, and each "%0a" is turned back into a newline. The
 * first two methods walk back from the last row and stop after twelve rows, so the last rows come
 * first. The third filters all rows by type and reverses its result to get the same order.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class AppUtils {


    /**
     * Returns only title, type and info. j counts rows looked at, not rows kept, so a malformed
     * row among the last twelve leaves fewer maps: with 15 rows, p runs from 14 down to 3, and if
     * row 13 has four fields the list holds 11 maps.
     */
    public static List<Map<String, Object>> getBoomarkData(Activity ctx) {
        List<Map<String, Object>> itemsList = new ArrayList<Map<String, Object>>();

        List<String[]> mybookmark = CommonUtility.readFileLst(ctx, R.string.Comm_BOOKMARK_File);
        if (mybookmark.size() != 0) {
            Integer p = mybookmark.size() - 1;
            for (Integer j = 0; j < 12 && p >= 0; j++, p--) {
                Map<String, Object> temp = new HashMap<String, Object>();
                String[] strings = mybookmark.get(p);
                if (mybookmark.get(p).length == 5) {
                    temp.put("title", strings[0].replaceAll("%0a", "\n"));
                    temp.put("type", strings[2].replaceAll("%0a", "\n"));
                    temp.put("info", strings[3].replaceAll("%0a", "\n"));
                    itemsList.add(temp);
                }
            }
        }
        return itemsList;
    }

    /**
     * Same walk as getBoomarkData, but each map also carries brief from field 1 and date from
     * field 4.
     */
    public static List<Map<String, Object>> getBoomarkData2(Activity ctx) {
        List<Map<String, Object>> itemsList = new ArrayList<Map<String, Object>>();

        List<String[]> mybookmark = CommonUtility.readFileLst(ctx, R.string.Comm_BOOKMARK_File);
        if (mybookmark.size() != 0) {
            Integer p = mybookmark.size() - 1;
            for (Integer j = 0; j < 12 && p >= 0; j++, p--) {
                Map<String, Object> temp = new HashMap<String, Object>();
                String[] strings = mybookmark.get(p);
                if (mybookmark.get(p).length == 5) {
                    temp.put("title", strings[0].replaceAll("%0a", "\n"));
                    temp.put("brief", strings[1].replaceAll("%0a", "\n"));
                    temp.put("type", strings[2].replaceAll("%0a", "\n"));
                    temp.put("info", strings[3].replaceAll("%0a", "\n"));
                    temp.put("date", strings[4].replaceAll("%0a", "\n"));
                    itemsList.add(temp);
                }
            }
        }
        return itemsList;
    }


    public static List<Map<String, Object>> getBoomarkDataByType(Activity ctx, String type) {
        List<Map<String, Object>> itemsList = new ArrayList<Map<String, Object>>();
        List<String[]> mybookmark = CommonUtility.readFileLst(ctx, R.string.Comm_BOOKMARK_File);

        if (mybookmark.size() != 0) {
            Integer p = mybookmark.size() - 1;
            // p is size - 1 - j, so p >= 0 holds exactly when j < size and every row is visited
            // from first to last, with no limit of twelve.
            for (Integer j = 0; j < mybookmark.size() && p >= 0; j++, p--) {
                Map<String, Object> temp = new HashMap<String, Object>();
                String[] strings = mybookmark.get(j);
                // type is matched against the decoded field, so the caller passes text with real
                // newlines rather than "%0a".
                if (mybookmark.get(j).length == 5 && strings[2].replaceAll("%0a", "\n").equals(type)) {
                    temp.put("title", strings[0].replaceAll("%0a", "\n"));
                    temp.put("brief", strings[1].replaceAll("%0a", "\n"));
                    temp.put("type", strings[2].replaceAll("%0a", "\n"));
                    temp.put("info", strings[3].replaceAll("%0a", "\n"));
                    temp.put("date", strings[4].replaceAll("%0a", "\n"));
                    itemsList.add(temp);
                }
            }
        }
        // Rows were collected first to last, so reversing puts the last file rows first, as in the
        // other two methods.
        Collections.reverse(itemsList);
        return itemsList;
    }


}
