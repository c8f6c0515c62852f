/*
 * Lays out one month per list item as a seven-column grid of date cells below a weekday header.
 * Each position takes Year and Month strings from calendars, plus same-position lists of selected,
 * changed and holiday dates as unpadded "y/m/d" strings. getView builds a fresh grid of 42 cells
 * and moves the start back to the first day of the week on or before the 1st. It then walks one
 * day per cell, setting selection, changed state, holiday flag and date. days and searchday hold
 * the most recently built month and are read by clearChoices and getItem.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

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

/*
 * DT00604カレンダー画面用のアダプタクラス
 */
public class DT00604CalendarAdapter extends BaseAdapter {
	TextView top_Date;
	Button btn_nextMonth;
	Button btn_preMonth;
	/**
	 * Last cell whose date appeared in the selected list during the latest updateCalendar; getItem
	 * returns it whatever position is asked for.
	 */
	private DateWidgetDayCell searchday;
	private ViewGroup mparent;
	private List<Map<String, String>> calendars;
	/**
	 * Indexed by the same position as calendars, so each needs at least getCount entries.
	 */
	private List<List<String>> calSelectedLists, calChangedLists, calHolidayList;
	/** 日付セルのリスト */
	private ArrayList<DateWidgetDayCell> days;
	/**
	 * Integer division: a width of 720 gives 102 per cell, and the remainder is dropped.
	 */
	private int Cell_Width = 0;
	/** 最初の曜日 */
	private int iFirstDayOfWeek = Calendar.SUNDAY;

	/** context */
	private Context mContext;
	private int w;

	/**
	 * Attached to every cell when it is created; cells for changed dates have it cleared again in
	 * updateCalendar.
	 */
	public DateWidgetDayCell.OnItemClick mOnItemClick;
	public DT00604CalendarAdapter(Context mContext,
			List<Map<String, String>> calendars,
			List<List<String>> calSelectedLists,
			List<List<String>> calChangedLists,
			List<List<String>> calHolidayList, int Width,
			DateWidgetDayCell.OnItemClick onItemClick) {
		this.mContext = mContext;
		this.calendars = calendars;
		this.calSelectedLists=calSelectedLists;
		this.calChangedLists=calChangedLists;
		this.calHolidayList = calHolidayList;
		this.mOnItemClick= onItemClick;
		this.w = Width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A month is built on every call. A recycled convertView has its previous month removed
		// and is rebuilt for the given position.
		if(convertView == null){
			// A recycled view's tag holds the month layout added last time, which is removed
			// before the new one is added.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dt00604_calendar_item, parent, false);
		}else{
			((LinearLayout) convertView).removeView((View) convertView.getTag());
		}
		mparent = parent;
		days = new ArrayList<DateWidgetDayCell>();
		Cell_Width = w / 7;
		// The Month value is 1-based; Integer.parseInt throws if either value is missing or not
		// numeric.
		int clyear = Integer.parseInt(calendars.get(position).get("Year"));
		int clmonth = Integer.parseInt(calendars.get(position).get("Month"));
		Calendar calStartDate = getCalendarStartDate(clyear, clmonth, Calendar.getInstance());
		LinearLayout mainLayout = generateCalendarMain(clyear, clmonth, days);
		((LinearLayout) convertView).addView(mainLayout);
		convertView.setTag(mainLayout);
		// clmonth-1 is passed because Calendar months are 0-based, matching curMonth in
		// updateCalendar.
		updateCalendar(calStartDate, mainLayout, days, calSelectedLists.get(position), calChangedLists.get(position),  calHolidayList.get(position), clmonth-1);
		convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}

	@Override
	public int getCount() {
		return calendars.size();
	}

	@Override
	public Object getItem(int arg0) {
		return searchday;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}


	//Select canceled [All Days Selected]
	public void clearChoices(){
		// Affects only the cells of the most recently built month.
		for(DateWidgetDayCell day:days){
			day.setSelected(false);
		}
	}

	private LinearLayout createLayout(int iOrientation){
		LinearLayout subLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subLayout.setLayoutParams(layoutPara);
		subLayout.setOrientation(iOrientation);
		return subLayout;
	}

	private View generateCalendarHeader() {
		LinearLayout layoutWeekBar = createLayout(LinearLayout.HORIZONTAL);
		for (int iCount = 0; iCount < 7; iCount++) {
			// Each header cell is one column wide and 96 high.
			DateWidgetDayHeader day=new DateWidgetDayHeader(mContext, Cell_Width, 96);
			day.setData(DayStyle.getWeekDay(iCount, iFirstDayOfWeek));
			layoutWeekBar.addView(day);
		}
		return layoutWeekBar;
	}

	private LinearLayout generateCalendarMain(int iYear, int iMonth, ArrayList<DateWidgetDayCell> liDays) {
		LinearLayout layoutMain = createLayout(LinearLayout.VERTICAL);
		layoutMain.setBackgroundColor(Color.WHITE);
		layoutMain.addView(generateCalendarHeader());
		liDays.clear();
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.set(Calendar.YEAR, iYear);
		calCalendar.set(Calendar.MONTH, iMonth - 1);
		calCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// Six rows of seven give 42 cells, enough for any month: a 31-day month whose 1st falls in
		// the last column spans 37 cells.
		for (int iCount = 0; iCount < 6; iCount++) {
			View row = generateCalendarRow(liDays);
			layoutMain.addView(row);
		}
		return layoutMain;
	}

	private View generateCalendarRow(ArrayList<DateWidgetDayCell> liDays) {
		LinearLayout layoutRow = createLayout(LinearLayout.HORIZONTAL);
		for (int iCount = 0; iCount < 7; iCount++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(
					mContext, Cell_Width, Cell_Width,true);
			dayCell.setItemClick(mOnItemClick);
			liDays.add(dayCell);
			layoutRow.addView(dayCell);
		}
		return layoutRow;
	}

	/**
	 * Mutates and returns the Calendar passed in rather than a copy.
	 */
	private Calendar getCalendarStartDate(int clyear, int clmonth, Calendar calToday) {
		calToday.set(Calendar.YEAR,  clyear);
		calToday.set(Calendar.MONTH, clmonth - 1);
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		UpdateStartDateForMonth(calToday);
		return calToday;
	}

	/**
	 * カレンダーの開始曜日更新
	 * @param 　calSelected　表示の月カレンダー
	 */
	private void UpdateStartDateForMonth( Calendar calSelected) {
		//セットの月は1日から取得
		calSelected.set(Calendar.DATE, 1);
		// Clearing the time fields makes the later day-by-day stepping start from midnight.
		calSelected.set(Calendar.HOUR_OF_DAY, 0);
		calSelected.set(Calendar.MINUTE, 0);
		calSelected.set(Calendar.SECOND, 0);
		// Example, Sunday start with the 1st on a Wednesday: 4 - 1 = 3, so the start moves back
		// three days to the Sunday. With a Monday start and the 1st on a Sunday, 1 - 2 = -1
		// becomes 6, giving the previous Monday.
		int iColumn = 0;
		//週の最初の日を計算
		//月曜日開始の時
		if(iFirstDayOfWeek == Calendar.MONDAY){
			//その月曜日から
			iColumn = calSelected.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			//Sundayは-1、他の曜日は2を引いた数
			if(iColumn < 0){
				//マイナスの時、6をセット　iColumn = 6; sunday
				iColumn = 6;
			}
		}
		//日曜日開始の時
		if(iFirstDayOfWeek == Calendar.SUNDAY){
			//その日曜日から
			iColumn = calSelected.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if(iColumn < 0){
				iColumn = 6;
			}
		}
		//Calendar変数調整
		//1日から週の最初の曜日まで戻す
		calSelected.add(Calendar.DATE, - iColumn);
	}

	/**
	 * カレンダーの表示更新
	 * @param 　calStartDate　表示の月カレンダー
	 * @param 　layoutMain　月カレンダーのレイアウト
	 * @param 　dayCells　月カレンダーのデータリスト
	 * @param 　lstSelDate　表示の月カレンダーの選択を継続したデータリスト
	 * @param 　lstFixDate　表示の月カレンダーの変更を継続したデータリス
	 * @param 　lstHoliDay　表示の月カレンダーの休日のデータリス
	 * @param 　iCurrentMonth　表示の月カレンダーの月
	 */
	private void updateCalendar(Calendar calStartDate, LinearLayout layoutMain,
			List<DateWidgetDayCell> dayCells, List<String> lstSelDate,
			List<String> lstFixDate, List<String> lstHoliDay, int iCurrentMonth) {
		Calendar cal = Calendar.getInstance();
		// Works on a copy, so calStartDate is not advanced.
		cal.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int iCount = 0; iCount < dayCells.size(); iCount++){
			//年取得
			int curYear = cal.get(Calendar.YEAR);
			//月取得
			int curMonth = cal.get(Calendar.MONTH);
			//日取得
			int curDay = cal.get(Calendar.DATE);
			//曜日取得
			int iDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = dayCells.get(iCount);
			//選択をマッチに設定
			String strDate = curYear + "/" + (curMonth + 1) + "/" + curDay ;
			boolean isSel = false;
			//選択の日付リストから意味をかける
			if(lstSelDate.contains(strDate)){
				isSel = true;
				// If several selected dates are in the grid, the last one walked wins.
				searchday = dayCell;
			}
			dayCell.setSelected(isSel);
			//変更を継続した日付リストから意味をかける
			if(lstFixDate.contains(strDate)){
				dayCell.setChanged(true);
				// Changed dates lose their click handler.
				dayCell.setItemClick(null);
			}else{
				dayCell.setChanged(false);
			}
			//当月設定
			//土日、祝日を設定
			dayCell.setData(curYear, curMonth, curDay, iDayOfWeek,
					lstHoliDay.contains(strDate),iCurrentMonth);
			// 次の曜日に設定
			cal.add(Calendar.DATE, 1);
		}
		//レイアウトのUIスレード更新
		layoutMain.invalidate();
	}

	//Update month title display
	private void UpdateCurrentMonthDisplay(Calendar calSelected) {
		// Builds a title such as year + "年" + month + "月" with a 1-based month; top_Date must be
		// assigned before this is called.
		String title = calSelected.get(Calendar.YEAR) + "年"
				+ (calSelected.get(Calendar.MONTH) + 1) + "月";
		top_Date.setText(title);
	}
}
