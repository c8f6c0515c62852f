/*
 * Renders each entry of a list of year/month maps as a month page, with a header row of seven
 * weekday labels over a six-week grid of 42 day cells. getView computes a cell width from the
 * supplied width and builds the grid. It then finds the first date shown, which is the week-start
 * day on or before the 1st. updateCalendar then walks the cells one day at a time, matching each
 * date as a "year/month/day" string against that position's lists to set the selected, changed and
 * holiday states. days always holds the cells of the most recently built month, while searchday
 * keeps the last matching selected cell from any build.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayHeader;
import jp.co.zallador.digitaljrtimetablesp.ui.DayStyle;

public class DT00700CalendarAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * One entry per page; each map must hold "Year" and a 1-based "Month" as integer strings,
     * which getView parses.
     */
    private List<Map<String, String>> calendars;
    /**
     * Indexed in step with calendars; each inner list holds unpadded "yyyy/M/d" strings, e.g.
     * "2024/3/5", whose cells are shown selected.
     */
    private List<List<String>> calSelectedLists;
    /**
     * Same index and string form; matching cells are marked changed and lose their click handler.
     */
    private List<List<String>> calChangedLists;
    /**
     * Same index and string form; a match is passed to the cell as its holiday flag.
     */
    private List<List<String>> calHolidayList;
    /**
     * Cells of the grid built by the latest getView, in display order, 42 entries.
     */
    private ArrayList<DateWidgetDayCell> days;
    private ViewGroup mparent;
    /**
     * Side of a day cell in pixels; recomputed in each getView before the header and rows are
     * created, because both read it.
     */
    private int Cell_Width = 0;
    /**
     * Week start used for both the header labels and the grid's first cell;
     * UpdateStartDateForMonth handles SUNDAY and MONDAY.
     */
    private int iFirstDayOfWeek = Calendar.SUNDAY;

    Button btn_preMonth;
    Button btn_nextMonth;
    TextView top_Date;

    public DateWidgetDayCell.OnItemClick mOnItemClick;
    /**
     * Last cell whose date was found in a selection list; getItem returns it for every position.
     */
    private DateWidgetDayCell searchday;
    /**
     * Total width shared by the seven columns, as passed to the constructor.
     */
    private int w;

    public DT00700CalendarAdapter(Context context, List<Map<String, String>> calendars, List<List<String>> calSelectedLists,
         List<List<String>> calChangedLists, List<List<String>> calHolidayList, int w, DateWidgetDayCell.OnItemClick mOnItemClick) {

        this.mContext = context;
        this.calendars = calendars;
        this.calSelectedLists = calSelectedLists;
        this.calChangedLists = calChangedLists;
        this.calHolidayList = calHolidayList;
        this.mOnItemClick = mOnItemClick;
        this.w = w;
    }
    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public Object getItem(int position) {
        return searchday;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A month is built on every call; a view passed in has its previous month grid removed before
     * the rebuild. Each build replaces days, so clearChoices reaches only the cells of the most
     * recently built month.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout lyts;
        View view = convertView;

        if (view == null) {

            view = LayoutInflater.from(mContext).inflate(R.layout.dt00700_calendar_item, parent, false);
        } else if (view.getTag() instanceof View) {
            ((LinearLayout) view).removeView((View) view.getTag());
        }
        mparent = parent;

        //width SPEC
        days = new ArrayList<>();
        // Three spacings are subtracted before dividing by seven; e.g. w = 1080 and a spacing of
        // 12 px give (1080 - 36) / 7 = 149 after truncation to int.
        Cell_Width = (int) ((w - mContext.getResources().getDimension(R.dimen.dt00700_spacing) * 3) / 7);
        int year = Integer.parseInt(calendars.get(position).get("Year"));
        int month = Integer.parseInt(calendars.get(position).get("Month"));
        Calendar mStartDate = Calendar.getInstance();
        // Moves mStartDate back to the week-start day on or before the 1st of the month.
        mStartDate = getCalendarStartDate(year, month, mStartDate);
        lyts = generateCalendarMain(year, month, days);
        ((LinearLayout) view).addView(lyts);
        // Storing the grid as the tag lets a later reuse of this view remove it before adding a
        // new one, so grids do not stack.
        view.setTag(lyts);
        // The lists for this position share the map's index; the month is passed 0-based to match
        // the values Calendar.MONTH gives the cells.
        updateCalendar(mStartDate, lyts, days, calSelectedLists.get(position), calChangedLists.get(position),calHolidayList.get(position), (month - 1));

        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @SuppressLint("WrongConstant")
    public void clearChoices() {
        // Only cells of the last built month are reached; pages built earlier keep their
        // selection.
        for (DateWidgetDayCell day : days) {
                day.setSelected(false);
        }
    }

    private LinearLayout createLayout(int orientation) {
        LinearLayout lyt = new LinearLayout(mContext);
        lyt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lyt.setOrientation(orientation);
        return lyt;
    }

    private View generateCalendarHeader() {
        LinearLayout lytTitles = createLayout(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            // Header height is fixed at 46 while width follows Cell_Width.
            DateWidgetDayHeader day = new DateWidgetDayHeader(mContext, Cell_Width, 46);
            day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
            lytTitles.addView(day);
        }
        return lytTitles;
    }

    @SuppressLint("WrongConstant")
    private LinearLayout generateCalendarMain(int year, int month, ArrayList<DateWidgetDayCell> days) {
        LinearLayout lyt = createLayout(LinearLayout.VERTICAL);
        lyt.setBackgroundColor(Color.WHITE);
        lyt.addView(generateCalendarHeader());

        days.clear();
        Calendar tmpMonth = Calendar.getInstance();
        tmpMonth.set(Calendar.YEAR, year);
        tmpMonth.set(Calendar.MONTH, month - 1);
        tmpMonth.set(Calendar.DAY_OF_MONTH, 1);

        // Six rows of seven fit any month: at most 6 leading days plus 31 is 37, under 42.
        for (int week = 0; week < 6; week++) {
            View row = generateCalendarRow(days);
            lyt.addView(row);
        }
        return lyt;
    }

    private View generateCalendarRow(ArrayList<DateWidgetDayCell> days) {
        LinearLayout lyt = createLayout(LinearLayout.HORIZONTAL);
        for (int day = 0; day < 7; day++) {
            // Cells are square, Cell_Width on each side; each gets the adapter's click handler,
            // which updateCalendar may clear for changed dates.
            DateWidgetDayCell cell = new DateWidgetDayCell(mContext, Cell_Width, Cell_Width, true);
            cell.setItemClick(mOnItemClick);
            days.add(cell);
            lyt.addView(cell);
        }
        return lyt;
    }

    /**
     * Returns the same Calendar it was given after mutating it in place.
     */
    private Calendar getCalendarStartDate(int year, int month, Calendar newCalendar) {
        newCalendar.set(Calendar.YEAR, year);
        newCalendar.set(Calendar.MONTH, month - 1);
        newCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        UpdateStartDateForMonth(newCalendar);
        Calendar calendar = newCalendar;
        return calendar;
    }

    private void UpdateStartDateForMonth(Calendar mCalendar) {
        int iDay = 0;
        // Resetting to midnight on the 1st keeps the later whole-day steps aligned to calendar
        // dates.
        mCalendar.set(Calendar.DATE, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);

        if (iFirstDayOfWeek == Calendar.MONDAY) {
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); a Sunday 1st gives 1 - 2 = -1,
            // which becomes 6 days back to the previous Monday.
            iDay = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }

        if (iFirstDayOfWeek == Calendar.SUNDAY) {
            // Example: a 1st on a Wednesday (4) gives 4 - 1 = 3, so the grid starts three days
            // earlier, on Sunday.
            iDay = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        mCalendar.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    private void updateCalendar(Calendar mStartDate, View view, List<DateWidgetDayCell> cells, List<String> lists, List<String> changeList, List<String> holidayList, int mon) {
        Calendar tmpCal = Calendar.getInstance();
        // Copying the time lets the 42-day walk leave mStartDate unchanged.
        tmpCal.setTimeInMillis(mStartDate.getTimeInMillis());
        for (int iDay = 0; iDay < cells.size(); iDay++) {
            final int year = tmpCal.get(Calendar.YEAR);
            final int month = tmpCal.get(Calendar.MONTH);
            final int day = tmpCal.get(Calendar.DAY_OF_MONTH);
            final int weekDay = tmpCal.get(Calendar.DAY_OF_WEEK);
            DateWidgetDayCell cell = cells.get(iDay);
            boolean selected = false;
            // Calendar.MONTH is 0-based, hence month + 1; there is no zero padding, so list
            // entries must use the same form, e.g. 2024/3/5 rather than 2024/03/05.
            String target = year + "/" + (month + 1) + "/" + day;
            if (lists.contains(target)) {
                selected = true;
                // When several dates match, the last in grid order wins.
                searchday = cell;
            }
            cell.setSelected(selected);
            if(changeList.contains(target)){
                cell.setChanged(true);
                // Removing the handler makes changed days ignore taps; because cells are new on
                // every build, the removal does not carry over to other months.
                cell.setItemClick(null);
            }else{
                cell.setChanged(false);
            }
            boolean isholiday = holidayList.contains(target);

            cell.setData(year, month, day, weekDay, isholiday,mon);
            // Stepping DATE by one rolls across month and year ends, so the leading and trailing
            // cells get dates from the neighbouring months.
            tmpCal.add(Calendar.DATE, 1);
        }
        view.invalidate();
    }

    /**
     * Builds a title such as 2024年3月 from the 0-based month plus one and writes it to top_Date.
     */
    private void UpdateCurrentMonthDisplay(Calendar tmpCal) {
        int year_cal = tmpCal.get(Calendar.YEAR);
        int month_cal = tmpCal.get(Calendar.MONTH);
        int month_display = month_cal + 1;
        String title = year_cal + "年" + month_display + "月";
        top_Date.setText(title);
    }

}
