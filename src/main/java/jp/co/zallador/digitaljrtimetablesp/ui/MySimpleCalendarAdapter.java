/*
 * Backs a list of month calendars: each position is one month from calendars, drawn as a weekday
 * header over a 6-row by 7-column grid of DateWidgetDayCell views. getView builds that grid only
 * for a newly inflated view and keeps its 42 cells as the view's tag. On every call it rebinds
 * those cells from the weekday-aligned start date that getCalendarStartDate returns. The shared
 * top_Date field must point at the current item's title before getCalendarStartDate runs, because
 * that path writes the year/month text into it.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class MySimpleCalendarAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Used both to align the grid start and to order the header labels, so the grid and header
     * always agree.
     */
    private int iFirstDayOfWeek = Calendar.SUNDAY;

    /**
     * One map per position, with "Year" and "Month" holding numeric strings; Month is 1-based,
     * since it is converted with month - 1 before it is set on a Calendar.
     */
    private List<Map<String, String>> calendars;

    /**
     * Indexed by the same position as calendars; each inner list holds date strings in the
     * year/month/day form built in updateCalendar.
     */
    private List<List<String>> calSelectedLists;

    private List<List<String>> calChangedLists;

    /**
     * Set only when a view is inflated, and read by the header and day-cell constructors that run
     * afterwards in that same call.
     */
    private int Cell_Width = 0;
    /**
     * Shared across calls and reassigned on each getView, so it always refers to the title of the
     * view being bound.
     */
    TextView top_Date;

    public DateWidgetDayCell.OnItemClick mOnItemClick;

    private int viewWidth;

    public MySimpleCalendarAdapter(Context context, List<Map<String, String>> calendars, List<List<String>> calSelectedLists, List<List<String>> calChangedLists,
                                   List<String> calendarSummaryInfo, int viewWidth, DateWidgetDayCell.OnItemClick onItemClick) {
        mContext = context;
        this.calendars = calendars;
        this.calSelectedLists = calSelectedLists;
        this.calChangedLists = calChangedLists;
        this.mOnItemClick = onItemClick;
        this.viewWidth = viewWidth;
    }

    public int getCount() {
        return calendars.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View calenderPanel;
        // The grid is built only for a newly inflated view. A passed-in convertView has its title
        // and day cells rebound for this position.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.calendar_item, parent, false);

            ArrayList<DateWidgetDayCell> listDay = new ArrayList<>();

            top_Date = (TextView) convertView.findViewById(R.id.Top_Date);
            Resources mResources = mContext.getResources();
            float tableMargin = mResources.getDimension(R.dimen.spacing) * 3;
            // The usable width is the view width minus three spacing units, divided by 14; for
            // example, 1080 px with a spacing of 12 px gives (1080 - 36) / 14 = 74 px per cell.
            Cell_Width = (int)((viewWidth - tableMargin) / 14);

            // parseInt throws NumberFormatException if either key is absent or not numeric.
            int year = Integer.parseInt(calendars.get(position).get("Year"));
            int month = Integer.parseInt(calendars.get(position).get("Month"));

            //开始生成 日期列表点击事件
            Calendar cal = Calendar.getInstance();
            // top_Date is already assigned above, which this call needs because it sets the title
            // text.
            cal = getCalendarStartDate(year, month ,cal);

            calenderPanel = generateCalendarMain(year, month, listDay);
            ((LinearLayout) convertView).addView(calenderPanel);
            // The tag holds the cells in row-major order, so the else branch can rebind them
            // without searching the view tree.
            convertView.setTag(listDay);

            // The final argument is the zero-based displayed month, which is passed straight to
            // each cell's setData.
            updateCalendar(cal, (LinearLayout) calenderPanel, listDay, calSelectedLists.get(position), calChangedLists.get(position), month -1);
            //结束生成 日期列表点击事件

            convertView.setBackgroundColor(Color.WHITE);
        } else {
            ArrayList<DateWidgetDayCell> listDay = (ArrayList<DateWidgetDayCell>) convertView.getTag();
            top_Date = (TextView) convertView.findViewById(R.id.Top_Date);
            int year = Integer.parseInt(calendars.get(position).get("Year"));
            int month = Integer.parseInt(calendars.get(position).get("Month"));
            Calendar cal = getCalendarStartDate(year, month, Calendar.getInstance());
            LinearLayout item = (LinearLayout) convertView;
            // The calendar panel is the last child because it was appended after the inflated
            // layout's own children.
            calenderPanel = item.getChildAt(item.getChildCount() - 1);
            updateCalendar(cal, (LinearLayout) calenderPanel, listDay, calSelectedLists.get(position), calChangedLists.get(position), month -1);
        }

        return convertView;
    }

    private LinearLayout createLayout(int iOrientation) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        layout.setOrientation(iOrientation);
        return layout;
    }

    //绘制星期头
    private View generateCalendarHeader() {
        LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);

        for (int day = 0; day < 7; day++) {
            DateWidgetDayHeader day_header = new DateWidgetDayHeader(
                    mContext, Cell_Width, 46);
            int iDay = day;
            day_header.setData(DayStyle.getWeekDay(iDay, iFirstDayOfWeek));
            layout.addView(day_header);
        }

        return layout;
    }
  
    /*
     * Generate Main Calendar
     */
    private LinearLayout generateCalendarMain(int iYear, int iMonth, ArrayList<DateWidgetDayCell> listDay) {
        LinearLayout layout = createLayout(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(generateCalendarHeader());

        // Clearing the list keeps it at exactly 42 cells, matching the 42 consecutive days that
        // updateCalendar assigns in order.
        listDay.clear();

        Calendar current = Calendar.getInstance();
        current.set(Calendar.YEAR, iYear);
        current.set(Calendar.MONTH, iMonth - 1);
        current.set(Calendar.DAY_OF_MONTH, 1);

        for (int week = 0; week < 6; week++) {
            View view_week_row = generateCalendarRow(listDay);
            layout.addView(view_week_row);
        }

        return layout;
    }

    private View generateCalendarRow(ArrayList<DateWidgetDayCell> listDay) {
        LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);

        for (int day = 0; day < 7; day++) {
            DateWidgetDayCell dayCell = new DateWidgetDayCell(
                    mContext, Cell_Width, Cell_Width);
            dayCell.setItemClick(mOnItemClick);

            listDay.add(dayCell);
            layout.addView(dayCell);
        }

        return layout;
    }

    private Calendar getCalendarStartDate(int iYear, int iMonth, Calendar calStartDate) {
        calStartDate.set(Calendar.YEAR, iYear);
        calStartDate.set(Calendar.MONTH, iMonth - 1);
        calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);

        // The returned calendar now sits on the first grid cell, which may fall in the previous
        // month.
        UpdateStartDateForMonth(calStartDate);

        return calStartDate;
    }

    //镶嵌指定月的第一天
    private void UpdateStartDateForMonth(Calendar calSelected) {
        // The date is moved to the 1st and the time is zeroed, so the day count below starts from
        // midnight on the first of the month.
        calSelected.set(Calendar.DATE, 1);
        calSelected.set(Calendar.HOUR_OF_DAY, 0);
        calSelected.set(Calendar.MINUTE, 0);
        calSelected.set(Calendar.SECOND, 0);

        UpdateCurrentMonthDisplay(calSelected);

        int day_of_week = Calendar.DAY_OF_WEEK;

        int sub_day = 0;

        if (iFirstDayOfWeek == Calendar.MONDAY) {
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. With Monday first, a month
            // starting on Sunday gives 1 - 2 = -1, which becomes 6, so the grid starts on the
            // previous Monday.
            sub_day = calSelected.get(day_of_week) - Calendar.MONDAY;
            if (sub_day < 0)
                sub_day = 6;
        }

        if (iFirstDayOfWeek == Calendar.SUNDAY) {
            // With Sunday first, a month starting on Wednesday (4) gives sub_day = 3, so the grid
            // starts three days earlier, on Sunday.
            sub_day = calSelected.get(day_of_week) - Calendar.SUNDAY;
            if (sub_day < 0)
                sub_day = 6;
        }

        calSelected.add(Calendar.DATE, -sub_day);
    }

    /**
     * 将calendarView和上方标题栏联系起来
     * @param calSelected
     * @param calendarMain
     * @param listDay
     */
    private void updateCalendar(Calendar calSelected, LinearLayout calendarMain, List<DateWidgetDayCell> listDay, List<String> calSelectedList, List<String> calChangedList, int position) {
        Calendar calNow = Calendar.getInstance();
        // The start date is copied, so stepping through the 42 days does not move the caller's
        // calendar.
        calNow.setTimeInMillis(calSelected.getTimeInMillis());

        for (int day = 0; day < listDay.size(); day++) {
            int year = calNow.get(Calendar.YEAR);
            int month = calNow.get(Calendar.MONTH);
            int date = calNow.get(Calendar.DATE);
            int week = calNow.get(Calendar.DAY_OF_WEEK);

            DateWidgetDayCell dayCell = listDay.get(day);
            // Month and day are not zero-padded, so March 5 becomes the form year/3/5, and entries
            // in the lists must use the same form to match.
            String strDateStr = year + "/" + (month + 1) + "/" + date;
            dayCell.setSelected(calSelectedList.contains(strDateStr));
            if(calChangedList.contains(strDateStr)){
                dayCell.setChanged(true);
            } else {
                dayCell.setChanged(false);
            }
            //祝日判断
            boolean holiday = (CommonUtility.getHoliday(year, month + 1, date) == 1);
            dayCell.setData(year, month , date, week, holiday, position);
            calNow.add(Calendar.DATE, 1);
        }
        calendarMain.invalidate();
    }

    // 设置标题栏的内容
    private void UpdateCurrentMonthDisplay(Calendar calSelected) {
        String date = calSelected.get(Calendar.YEAR) + "年" + (calSelected.get(Calendar.MONTH) + 1) + "月";
        top_Date.setText(date);
    }

}
