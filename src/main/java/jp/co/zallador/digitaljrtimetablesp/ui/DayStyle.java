package jp.co.zallador.digitaljrtimetablesp.ui;

/**
 * 曜日スタイルクラス<br>
 * <br>
 */
public class DayStyle {
    /**
     * 曜日の配列
     */
    private final static String[] vecStrWeekDayNames = getWeekDayNames();

    /**
     * Index 1..7 hold Sunday..Saturday; 0, 8 and 9 stay null, so getWeekDayName returns null for
     * those.
     */
    private static String[] getWeekDayNames() {
        String[] weekDays = new String[10];

        weekDays[1] = "日";
        weekDays[2] = "月";
        weekDays[3] = "火";
        weekDays[4] = "水";
        weekDays[5] = "木";
        weekDays[6] = "金";
        weekDays[7] = "土";

        return weekDays;
    }

    /**
     * 指定された0-9の数字から曜日名を取得の処理<br>
     * <br>
     *
     * 【詳細説明】<br>
     * 指定された数字から曜日名を取得します。<br>
     * <br>
     * @param nDay 曜日数字(0-9)<br>
     * @return 曜日名(日、月、火、水、木、金、土)<br>
     */
    public static String getWeekDayName(int nDay) {
        // Values below 0 or above 9 throw ArrayIndexOutOfBoundsException.
        return vecStrWeekDayNames[nDay];
    }

    /**
     * 指定された0～2の曜日数字と0-9の数字から1-9の数字を取得の処理<br>
     * <br>
     *
     * 【詳細説明】<br>
     * 指定された0～2の曜日数字の条件と0-9数字の条件から1-9の数字を取得します。<br>
     * 条件に該当しない場合は-1を返します。<br>
     * <br>
     * @param nDay 曜日数字(0-9)<br>
     * @param nDayOfWeek 曜日数字(0-2)<br>
     * @return 1-9の数字、または-1<br>
     */
    public static int getWeekDay(int nDay, int nDayOfWeek) {
        int nWeekDay = -1;

        // With nDayOfWeek 2, nDay 5 gives 7 and nDay 6 wraps to 1; nDayOfWeek 1 gives nDay+1; any
        // other value returns -1.
        if (nDayOfWeek == 2) {
            nWeekDay = nDay + 2;
            if (nWeekDay > 7) {
                nWeekDay = 1;
            }
        }

        if (nDayOfWeek == 1) {
            nWeekDay = nDay + 1;
        }

        return nWeekDay;
    }
}
