/*
 * Builds one month-grid page per entry of calendars, which holds "Year" and "Month", and inflates
 * a fresh view in every instantiateItem call. A page is one row of seven weekday headers and six
 * rows of seven DateWidgetDayCell, 42 cells in all. updateCalendar walks a Calendar from the first
 * day of the week that holds the 1st. It marks each cell as before the start date, selected or
 * changed, and gives in-month days a bit from bitsLists. bitsLists, calSelectedLists and
 * calChangedLists are indexed by page position in parallel with calendars, and startDate is static
 * and shared by every instance.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayHeader;
import jp.co.zallador.digitaljrtimetablesp.ui.DayStyle;

/**
 * Class Name : CalendarViewPagerAdapter
 * Description: ViewPagerの場合に、それぞれのページに応じて
 * ViewをInflate して　ページ間で使い回しない。
 *
 **/
public class CalendarViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Points at the title of the page being built: instantiateItem sets it before
     * getCalendarStartDate writes the month title into it.
     */
    TextView top_Date;
    private List<Map<String, String>> calendars;
    private List<List<String>> calChangedLists;
    public List<List<String>> calSelectedLists;
    private List<List<String>> bitsLists;
    /**
     * Static, so a new adapter replaces it only when some selected list is non-empty; otherwise
     * the previous value remains.
     */
    public static String startDate;
    public DateWidgetDayCell.OnItemClick mOnItemClick;
    private LayoutInflater inflater;
    private int w;
    private int Cell_Width = 0;
    /**
     * Computed on first call of getContainerHeight and cached.
     */
    private int containerHeight = 0;
    /** calendar の最初の曜日　 */
    private int iFirstDayOfWeek = Calendar.SUNDAY;

    public CalendarViewPagerAdapter(Context c,List<List<String>> bitsLists,List<Map<String, String>> calendars,List<List<String>> SelCal,
                                    List<List<String>> ChgCal,List<String> bits,int w,
                                    DateWidgetDayCell.OnItemClick onItemClick) {
        this.mContext = c;
        this.calendars = calendars;
        this.calSelectedLists=SelCal;
        this.calChangedLists = ChgCal;
        // startDate becomes the first date of the first non-empty selected list.
        for(int i=0;i<calSelectedLists.size();i++){
            if(calSelectedLists.get(i).size()>0){
                startDate=calSelectedLists.get(i).get(0)  ;
                break;
            }
        }
        this.bitsLists =bitsLists;
        this.mOnItemClick = onItemClick;
        this.w=w;
        // The cell width is a ninth of w after three spacings. For example, w = 1080 with 12px
        // spacing gives (1080 - 36) / 9 = 116.
        this.Cell_Width=(int) ((w - this.mContext.getResources().getDimension(R.dimen.spacing) * 3) / 9);
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, since instantiateItem returns the same view it adds.
        return view == (LinearLayout) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    /**
     * Description:使われているカレンダのスタートデータを取得
     *
     * @param year
     * @param month
     * @param c
     * @return Calendar
     **/
    private Calendar getCalendarStartDate(int year, int month,Calendar c) {

        c.set(Calendar.YEAR, year);
        // Month is 1-based here, so 10 becomes Calendar's 9, October.
        c.set(Calendar.MONTH, month - 1);
        c.setFirstDayOfWeek(iFirstDayOfWeek);
        return UpdateStartDateForMonth(c);
    }

    /**
     * Description: カレンダの見だしを作る
     *
     * @return View
     **/
    private View generateCalendarHeader() {
        LinearLayout layoutRow = createLayout(LinearLayout.HORIZONTAL);
        DateWidgetDayHeader day;
        for (int iDay = 0; iDay < 7; iDay++) {
            day = new DateWidgetDayHeader(mContext, Cell_Width,
                    (int) (Cell_Width / 1.5F));
            // Header cells are Cell_Width / 1.5 tall; labels start from iFirstDayOfWeek.
            day.setData(DayStyle.getWeekDay(iDay, iFirstDayOfWeek));
            layoutRow.addView(day);
        }
        return layoutRow;
    }

    /**
     * Description:各日のデータの追加
     *
     * @param year
     * @param index
     * @param cells
     * @return LinearLayout
     **/
    private LinearLayout generateCalendarMain(int year, int index,ArrayList<DateWidgetDayCell> cells) {
        LinearLayout layout = createLayout(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.addView(generateCalendarHeader(), params);
        // Cells are refilled row by row, 42 in order, matching the day-by-day walk in
        // updateCalendar.
        cells.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, index -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //6週を表するように　Calenderを作る
        for (int iRow = 0; iRow < 6; iRow++) {
            layout.addView(generateCalendarRow(cells), params);
        }
        return layout;
    }

    /**
     * Description:カレンダのElementを作るタイトルを変更する
     *
     * @param c
     **/
    private void UpdateCurrentMonthDisplay(Calendar c) {
        // For example, "2015年10月 運転日".
        String mMonthText = c.get(Calendar.YEAR) + "年"
                + (c.get(Calendar.MONTH) + 1) + "月"+" 運転日";
        top_Date.setText(mMonthText);
    }

    /**
     * Description: 月の1日を含む週の最初の日に移動する
     *
     * @param c
     * @return Calendar
     **/
    private Calendar UpdateStartDateForMonth(Calendar c) {
        c.set(Calendar.DATE, 1);
        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Written while c is on the 1st, so the title shows the page's month and not the earlier
        // start of the grid.
        UpdateCurrentMonthDisplay(c);
        // ただしfirstDayがMONDAYの場合。
        if (iStartDay == Calendar.MONDAY) {
            // Calendar.SUNDAY is 1 and MONDAY is 2. For a Monday start, a 1st on Sunday gives -1,
            // which becomes 6, moving back to the previous Monday.
            iDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            iDay = iDay < 0 ? 6 : iDay;
        }
        // ただしfirstDayがSUNDAYの場合。
        if (iStartDay == Calendar.SUNDAY) {
            // For a Sunday start, a 1st on Thursday (5) gives 4, moving back four days to Sunday;
            // this value is never negative.
            iDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            iDay = iDay < 0 ? 6 : iDay;
        }
        // Adding negative days rolls into the previous month when needed.
        c.add(Calendar.DAY_OF_WEEK, -iDay);
        return c;
    }

    /**
     * Description: "年/月/日" 形式の日付を数値として比較する
     *
     * @param date
     * @param other
     * @return int
     **/
    private static int compareDate(String date, String other) {
        String[] d1 = date.split("/");
        String[] d2 = other.split("/");
        if (d1.length == 3 && d2.length == 3) {
            try {
                for (int k = 0; k < 3; k++) {
                    // Numeric comparison orders "2015/10/9" before "2015/10/29", where a plain
                    // string comparison would put "9" after "2".
                    int diff = Integer.compare(Integer.parseInt(d1[k].trim()), Integer.parseInt(d2[k].trim()));
                    if (diff != 0) {
                        return diff;
                    }
                }
                return 0;
            } catch (NumberFormatException e) {
                // 数値でない場合は文字列として比較する
            }
        }
        // Used when either string lacks three parts or holds a non-number.
        return date.compareTo(other);
    }

    /**
     * Description:カレンダデータ修正する。
     *
     * @param bits
     * @param c
     * @param layout
     * @param cells
     * @param cal_SelectedList
     * @param cal_CheangedList
     * @param index
     **/
    private void updateCalendar(List<String> bits, Calendar c,LinearLayout layout,List<DateWidgetDayCell> cells,List<String> cal_SelectedList,List<String> cal_CheangedList,int index) {
        int day = 0;
        int m,y;
        m=c.get(Calendar.MONTH);
        y=c.get(Calendar.YEAR);
        // When the grid starts in the previous month, the month shown is the next one, and
        // December wraps to January of the next year. For example, October 2015 starts on Sep 27,
        // so m becomes 9. When the 1st is the first weekday, m is kept.
        if (c.get(Calendar.DAY_OF_MONTH)!=1){
            m=m+1;
            if (m>11)
            {
                m=0;
                y=y+1;
            }
        }
        DateWidgetDayCell dayCell;
        // Counts in-month days: bits holds one numeric string per day from the 1st. Only in-month
        // cells use it, so it needs at least as many entries as the month has days.
        int ii=0;
        for (int iIndex = 0; iIndex < cells.size(); iIndex++) {
            int year = c.get(Calendar.YEAR);
            int iMonth = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            int iDay = c.get(Calendar.DAY_OF_WEEK);
            dayCell = cells.get(iIndex);
            // Unpadded, like "2015/10/9", so contains() matches only list entries written the same
            // way.
            String selectedDateStr= year+"/"+(iMonth+1)+"/"+day;
            //開始日より前の場合
            if (startDate != null && compareDate(selectedDateStr, startDate)<0)
            {
                dayCell.setRange(true);
            }   else  {
                dayCell.setRange(false);
            }
            if (cal_SelectedList.contains(selectedDateStr)) {
                dayCell.setSelected(true);
            } else {
                dayCell.setSelected(false);
            }
            if (year==y&&iMonth==m) {
                dayCell.setBit(Integer.parseInt(bits.get(ii)));
                ii=ii+1;
            }
            //変更された日付
            if (cal_CheangedList.contains(selectedDateStr)) {
                dayCell.setChanged(true);
            } else {
                dayCell.setChanged(false);
            }
            // index is the page's 0-based month, not the page position.
            dayCell.setData(year, iMonth, day, iDay, false,index);
            // Moves c forward one day per cell, leaving it 42 days past the grid start.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        layout.invalidate();
    }

    /**
     * Description:calender の行の作成
     *
     * @param cells
     * @return View
     **/
    private View generateCalendarRow(ArrayList<DateWidgetDayCell> cells) {
        LinearLayout layoutRow = createLayout(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            // Day cells are Cell_Width / 1.6 tall, each wired to the shared click callback.
            DateWidgetDayCell day = new DateWidgetDayCell(mContext, Cell_Width,
                    (int) (Cell_Width / 1.6F));
            day.setItemClick(mOnItemClick);
            cells.add(day);
            layoutRow.addView(day);
        }
        return layoutRow;
    }

    /**
     * Description: LinearLayout の作成
     *
     * @param orientation
     * @return LinearLayout
     */
    private LinearLayout createLayout(int orientation) {
        LinearLayout layout = new LinearLayout(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(orientation);
        return layout;
    }

    public int getContainerHeight() {
        if (containerHeight == 0) {
            // Adds 28dp, the rounded-up header height, six rounded-up row heights and 6dp. With
            // Cell_Width 116, that is 78 + 73 * 6 = 516 px plus the two dp terms.
            containerHeight = CommonUtility.getPixelsFromDP(28, mContext)
                    + (int) Math.ceil(Cell_Width / 1.5F) + (int) Math.ceil(Cell_Width / 1.6F) * 6 + CommonUtility.getPixelsFromDP(1, mContext)*6 ;
        }

        return containerHeight;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.calendar_viewpager_item,
                container, false);
        ArrayList<DateWidgetDayCell> cells = new ArrayList<>();
        top_Date=(TextView) view.findViewById(R.id.Top_Date);
        // A missing or non-numeric value throws NumberFormatException.
        int year = Integer.parseInt(calendars.get(position).get("Year"));
        int month =  Integer.parseInt(calendars.get(position).get("Month"));
        Calendar c = Calendar.getInstance();
        // Moves c to the grid start and writes this page's title into top_Date.
        c = getCalendarStartDate(year,month,c);
        LinearLayout linearLayout = generateCalendarMain(year,
                month,cells);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        ((LinearLayout) view).addView(linearLayout);
        // Every list is read at this page's position, and month - 1 is passed as the cell index.
        updateCalendar(bitsLists.get(position),c,linearLayout, cells,calSelectedLists.get(position),calChangedLists.get(position),month-1);
        // The same view is added and returned, so destroyItem can remove it by identity.
        container.addView(view);
        return view;
    }
}
