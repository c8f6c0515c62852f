/*
 * Shows a date-and-time picker: two cyclic wheels choose the hour and minute, a radio group
 * chooses departure, arrival, first-train or last-train search (hidden when the id argument is
 * "700"), and a one-month calendar grid chooses the day. newInstance packs a parameter string and
 * an id into the arguments, and onCreateView parses them in initPara. init then wires the views
 * and starts MyThread, which fetches the JSEC0001 CSV off the main thread and posts it to
 * handler0001. The handler parses it and calls calendarEvent, which turns the day rows into
 * per-month digit strings and builds the grid. Month paging, cell taps and the Now button rebuild
 * the grid through setCalList from that shared state, and the two text buttons report the result
 * to the registered ClickListener.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.DT00604CalendarAdapter;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;
import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.AbstractWheelTextAdapter;

public class DT00604F extends DialogFragment {
    private final String TGT_JSEC0001 = "JSEC0001";
    /**
     * These four values are the search types read from the search_type parameter, returned by
     * getSearchType and passed to the ClickListener.
     */
    private final String DEPARTURE = "departure";
    private final String ARRIVAL = "arrival";
    private final String FIRSTTRAIN = "firsttrain";
    private final String LASTTRAIN = "lasttrain";

    // 対象画面区分
    private String id;

    // reqest
    private String preSearchType;
    /**
     * The selected date and time. The month is 1-based (1–12), so it is shifted by one whenever it
     * is given to Calendar.set.
     */
    private Integer calYear;
    private Integer calMonth;
    private Integer calDay;
    private Integer calHour;
    private Integer calMinute;
    /**
     * The year and month the grid currently shows. Paging changes only these, so they can move
     * away from calYear/calMonth, which hold the selected day.
     */
    private Integer calMonthtemp;
    private Integer calYeartemp;
    private Calendar calTemp;
    private String calTime;
    /**
     * These are parallel lists handed to DT00604CalendarAdapter, with one entry per displayed
     * month. Each holds "Y/M/D" strings without zero padding: runningLst has the selected date,
     * modifyLst has days whose digit is 2 or 6, and calHolidayList has days whose digit is 4 or
     * more.
     */
    private List<Map<String,String>> calendarLst = new ArrayList<Map<String,String>>();
    private List<List<String>> runningLst = new ArrayList<List<String>>();
    private List<List<String>> modifyLst = new ArrayList<List<String>>();
    private List<List<String>> calHolidayList = new ArrayList<List<String>>();
    /**
     * These are parallel lists built by calendarEvent: editbit[i] holds one digit per API day row
     * of the month whose "Y/M" key is editYearMonth[i], with keys in API order.
     */
    private List<String> editbit = new ArrayList<String>();
    private List<String> editYearMonth = new ArrayList<String>();
    /**
     * Set by the Now button and cleared by a cell tap. While it is true, the confirm buttons send
     * Calendar.getInstance() instead of the selected cell's date, and then reset it.
     */
    private boolean calFlag = false;
    // UI
    private TextView top_Date;
    private Button btn_preMonth;
    private Button btn_nextMonth;

    private TextView tvLeft, tvRight;
    private Button Now;
    private RadioGroup rgSearchType;
    private WheelView wheelView01,wheelView02;
    private GridView calender;
    /**
     * The cell last tapped or auto-selected. The confirm buttons do nothing while it is null,
     * which is the case until calendarEvent has built a grid.
     */
    private DateWidgetDayCell selectcell;

    // 端末の画面幅
    private Rect displayRectangle;

    // Wrbapi Data
    private JSEC0001DTO jsec0001dto;

    // Wrbapi Return
    Handler handler0001 = new Handler() {
        // The Handler is created without a Looper argument, so it binds to the thread that
        // constructs the fragment. handleMessage therefore runs there, not on the MyThread loader
        // thread, which lets it touch views.
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the picker has closed has no screen left to fill.
            if (msg.arg1 == 0 || !isAdded()) {
                return;
            }

            // MyThread stores the raw CSV body from CommonUtility.loadCsv here.
            String result001 = (String)msg.obj;
            jsec0001dto = null;

            JSEC0001DTO jsec0001 = analyzeJSEC0001Csv(result001);

            // if Riyohi = NULL Error
            if (jsec0001.errorJoho.isError()) {
                jsec0001dto = null;
            } else {
                jsec0001dto = jsec0001;
            }
            // This call also runs on a parsing error. With jsec0001dto null, calendarEvent only
            // looks up the views and builds no grid.
            calendarEvent();

        }
    };

    /**
     * This parses a CSV body the same way as handler0001 but only stores the DTO; it does not
     * build the calendar. On an error it leaves jsec0001dto null.
     */
    CommonUtility.Callback callback001 = new CommonUtility.Callback() {
        @Override
        public void invoke(String result) {
            jsec0001dto = null;

            JSEC0001DTO jsec0001 = analyzeJSEC0001Csv(result);

            // if RiyoHi = Null
            if (jsec0001.errorJoho.isError()) {
                return;
            }
            jsec0001dto = jsec0001;
        }
    };

    private View view;
    /**
     * initPara must run first, because the window choice below and everything in init read id and
     * the cal* fields it sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // Any exception from making the activity background transparent is swallowed, so the
            // picker still builds.
            getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){

        }
        initPara();
        Window window;
        // When id is not "604", the dialog's own window is used and its title bar is removed;
        // requestFeature has to happen before the dialog content is set. For "604" the activity
        // window is measured instead.
        if (!TextUtils.equals("604", id)) {
            window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            window = getActivity().getWindow();
        }

        displayRectangle = new Rect();
        // The visible display frame gives the usable screen area. Its width times 2/3 becomes the
        // grid width passed to every calendar adapter, for example 1080 px gives 720.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        view = inflater.inflate(R.layout.popup_setting_time_604, container, false);

        init(view);
        return view;
    }


    /**
     * "params" is a key=value string parsed by CommonUtility.getParamtersMap. Integer.parseInt
     * throws NumberFormatException if year, month, day, hour or minute is missing or not numeric.
     * Without arguments every field stays null.
     */
    private void initPara(){
        if (getArguments() != null) {
            Map<String,String> source = CommonUtility.getParamtersMap(getArguments().getString("params"));
            id = getArguments().getString("id");
            calYear = Integer.parseInt(source.get("year"));
            calMonth = Integer.parseInt(source.get("month"));
            calDay = Integer.parseInt(source.get("day"));
            calHour = Integer.parseInt(source.get("hour"));
            calMinute = Integer.parseInt(source.get("minute"));
            calTime = source.get("hour") + ":" + source.get("minute");
            preSearchType = source.get("search_type");
        }
    }
    /**
     * Order matters here: the radio listener and dealTimeUI need rgSearchType and the wheels found
     * first, and wheelEvent needs calHour/calMinute from initPara. The network request starts
     * before the wheels are set up, but its reply is handled later on the handler's thread.
     */
    private void init(View view) {
        // UI
        rgSearchType = (RadioGroup)view.findViewById(R.id.dt00600_rgSearchType);
        tvLeft = (TextView)view.findViewById(R.id.tv_finish);
        tvRight = (TextView)view.findViewById(R.id.tv_search);
        Now = (Button)view.findViewById(R.id.btn_now);
        wheelView01 = (WheelView)view.findViewById(R.id.wheelView01);
        wheelView02 = (WheelView)view.findViewById(R.id.wheelView02);
        // Any search_type other than departure, arrival or firsttrain, including null, checks the
        // fourth button (last train).
        if (!TextUtils.equals("700",id)) {
            // search type
            if (DEPARTURE.equals(preSearchType)) {
                RadioButton rb = (RadioButton)rgSearchType.getChildAt(0);
                rb.setChecked(true);
            } else if (ARRIVAL.equals(preSearchType)) {
                RadioButton rb = (RadioButton)rgSearchType.getChildAt(1);
                rb.setChecked(true);
            } else if(FIRSTTRAIN.equals(preSearchType)) {
                RadioButton rb = (RadioButton)rgSearchType.getChildAt(2);
                rb.setChecked(true);
            } else {
                RadioButton rb = (RadioButton)rgSearchType.getChildAt(3);
                rb.setChecked(true);
            }
            // A change of search type re-runs dealTimeUI, so the wheels' enabled state follows the
            // checked button.
            rgSearchType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    dealTimeUI(getSearchType());
                }
            });
        } else {
            //Gone searchType if other pages
            rgSearchType.setVisibility(View.GONE);
        }

        // make up date seting
        dealTimeUI(this.preSearchType);

        // JSEC0001(Get riyohi API)
        requestRiyohi();

        // Wheel
        wheelEvent();

        // Event
        clickEvent();
    }
    /**
     * For first-train and last-train searches both wheels are disabled, and for the other types
     * they are enabled. Now stays enabled in every case. With id "700" the method changes nothing.
     */
    private void dealTimeUI(String searchType) {
        if (!TextUtils.equals("700", id)) {
            if (FIRSTTRAIN.equals(searchType) || LASTTRAIN.equals(searchType)) {
                wheelView01.setEnabled(false);
                wheelView02.setEnabled(false);
                Now.setEnabled(true);
                Now.setAlpha(1.0F);
            } else {
                wheelView01.setEnabled(true);
                wheelView02.setEnabled(true);
                Now.setEnabled(true);
                Now.setAlpha(1.0F);
            }
        }
    }
    /**
     * Wires the Now button and the two confirm text buttons. Both confirm buttons need a selected
     * cell, so they only act once a calendar exists.
     */
    private void clickEvent() {
        // 「現在時刻」
        Now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> runningList = new ArrayList();
                List<String> modifyList = new ArrayList();
                List<String> holidayList = new ArrayList();
                calendarLst = new ArrayList<Map<String,String>>();
                // 現在時間(WheelView)
                Calendar curTime = Calendar.getInstance();
                calHour = curTime.get(Calendar.HOUR_OF_DAY);
                calMinute = curTime.get(Calendar.MINUTE);
                // getHours and getMinutes fill index i with the value i, so getIndex returns the
                // wheel position for the current hour and minute.
                String[] arrhour = getHours();
                String[] arrminute = getMinutes();

                int intHour = CommonUtility.getIndex(arrhour, calHour.toString());
                int intMinute = CommonUtility.getIndex(arrminute, String.format("%02d", calMinute));
                // The wheels are moved to the current time only when they are usable: always for
                // id "700", otherwise only when the search type is not first or last train.
                if (TextUtils.equals("700", id)
                        || (!FIRSTTRAIN.equals(getSearchType()) && !LASTTRAIN.equals(getSearchType()))) {
                    wheelView01.setCurrentItem(intHour);
                    wheelView02.setCurrentItem(intMinute);
                }

                // 現在
                calYear = curTime.get(Calendar.YEAR);
                calMonth = curTime.get(Calendar.MONTH)+1;
                calDay = curTime.get(Calendar.DAY_OF_MONTH);
                // Before the data arrives there is no calendar yet; calendarEvent builds it for
                // this date.
                if (calender == null) {
                    return;
                }

                // runningLst is cleared but modifyLst and calHolidayList are appended to. The
                // setCalList call below clears all four lists and refills them for today's month
                // before the adapter here reads them.
                runningLst.clear();
                runningList.add(String.valueOf(calYear) + "/" + String.valueOf(calMonth) + "/" + String.valueOf(calDay));
                runningLst.add(runningList);
                modifyLst.add(modifyList);
                calHolidayList.add(holidayList);

                Map<String,String>calendarDataMap = new HashMap<>();
                Integer intYear = calYear;
                Integer intMonth = calMonth;

                // カレンダー表示対象年月の1日
                curTime.set(calYear, calMonth -1, 1);

                calendarDataMap.put("Year", String.valueOf(intYear));
                calendarDataMap.put("Month", String.valueOf(intMonth));
                calendarLst.add(calendarDataMap);
                // Pointing the displayed month at today's month makes setCalList build today's
                // month. If that month is not in editYearMonth, the lists stay empty.
                calMonthtemp = calMonth;
                calYeartemp = calYear;
                setCalList();
                // This adapter replaces the one setCalList just installed. Its cell handler only
                // updates the selection and does not rebuild the grid, unlike the one in
                // setCalList.
                DT00604CalendarAdapter adapter = new DT00604CalendarAdapter(getActivity(), calendarLst, runningLst, modifyLst, calHolidayList, displayRectangle.width()*2/3,new DateWidgetDayCell.OnItemClick() {
                    @Override
                    public void OnClick(DateWidgetDayCell v) {
                        calFlag = false;
                        Calendar clickDay = v.getDate();
                        // In "yyyyMMdd" the year is characters 0–4, the month 4–6 and the day 6–8.
                        // For a string ending "0305", the month is 3 and the day is 5, because
                        // parseInt drops the leading zero.
                        String month = CommonUtility.getFormatString(clickDay.getTime(), "yyyyMMdd");
                        calYear = Integer.parseInt(month.substring(0, 4));
                        calMonth = Integer.parseInt(month.substring(4, 6));
                        calDay = Integer.parseInt(month.substring(6, 8));

                        if (selectcell == null) {
                            selectcell = v;
                            v.setSelected(false);
                        } else {
                            selectcell.setSelected(false);
                            selectcell.postInvalidate();
                            setCalList();
                            selectcell = v;
                            v.setSelected(true);
                        }

                    }
                });
                // Until a cell is tapped, confirming sends the current moment rather than the grid
                // selection.
                calFlag = true;
                String msg = String.valueOf(calYear) +"."+ String.valueOf(calMonth);
                top_Date.setText(msg);
                calender.setAdapter(adapter);
                calender.deferNotifyDataSetChanged();

            }
        });

        // The left button needs a selected cell. For any id other than "604" it only dismisses the
        // dialog and does not call the listener.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectcell == null) {
                    return;
                }
                if(!TextUtils.equals("604",id)){
                    dismiss();
                    return;
                }

                Calendar calendar;
                if(calFlag){
                    calendar = Calendar.getInstance();
                    calFlag = false;
                }
                else{
                    calendar = selectcell.getDate();
                }
                if (mClickListener != null) {
                    // The wheel positions are passed as hour and minute; this works because each
                    // wheel array's index equals its value.
                    mClickListener.leftClick(calendar,wheelView01.getCurrentItem(),wheelView02.getCurrentItem(),TextUtils.equals("700",id) ? "" : getSearchType());
                }
            }
        });

        // The right button works like the left one but never dismisses, and it calls rightClick
        // for every id.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectcell == null) {
                    return;
                }
                Calendar calendar;
                if(calFlag){
                    calendar = Calendar.getInstance();
                    calFlag = false;
                }
                else{
                    calendar = selectcell.getDate();
                }
                if (mClickListener != null) {
                    mClickListener.rightClick(calendar,wheelView01.getCurrentItem(),wheelView02.getCurrentItem(),TextUtils.equals("700",id) ? "" : getSearchType());
                }
            }
        });
    }

    /**
     * The lookup strings must match the arrays' formats exactly: the hour is unpadded ("9") and
     * the minute is two digits ("05"). A mismatch would give whatever getIndex returns for a
     * missing value.
     */
    private void wheelEvent() {
        String[] arrhour = getHours();
        String[] arrminute = getMinutes();

        int intHour = CommonUtility.getIndex(arrhour, calHour.toString());
        int intMinute = CommonUtility.getIndex(arrminute, String.format("%02d", calMinute));

        // WheelView01(Hours)
        wheelView01.setVisibleItems(3);
        WheelViewAdpater adpater01 = new WheelViewAdpater(getActivity(), arrhour);
        wheelView01.setViewAdapter(adpater01);
        wheelView01.setCurrentItem(intHour);
        // Cyclic wheels wrap around, so scrolling past 23 returns to 0, and past 59 returns to 00.
        wheelView01.setCyclic(true);

        // WheelView02(Minutes)
        wheelView02.setVisibleItems(3);
        WheelViewAdpater adpater02 = new WheelViewAdpater(getActivity(), arrminute);
        wheelView02.setViewAdapter(adpater02);
        wheelView02.setCurrentItem(intMinute);
        wheelView02.setCyclic(true);
    }

    /**
     * Supplies a wheel's item texts from a string array. Optional per-item RGB triples set the
     * text colour; without them every item is black.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter{
        public String[] datas;
        public List<Integer[]> textColors;

        protected WheelViewAdpater(Context context, String[] datas, List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
        }

        protected WheelViewAdpater(Context context, String[] datas) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = null;
        }

        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index];
        }

        /**
         * Each textColors entry is an {r, g, b} triple for the item at the same index, and alpha
         * is applied on top of it.
         */
        public int getItemColor(int index, int alpha) {
            if (textColors == null) {
                return Color.BLACK;
            }
            Integer[] colors = textColors.get(index);
            return Color.argb(alpha, colors[0], colors[1], colors[2]);
        }

        /**
         * The row layout is inflated by the superclass. The text and colour are then set on its
         * text1 view, so that id must exist in dialog_item.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            TextView text = (TextView)view.findViewById(R.id.text1);
            text.setTextColor(getItemColor(index, 255));
            text.setText(getItemText(index));

            return view;
        }
    }

    // JSEC0001 request
    private void requestRiyohi() {
        // Builds the request as key=value pairs joined by '&' in the HashMap's iteration order.
        Map<String,String> params = new HashMap<>();
        params.put("target", TGT_JSEC0001);
        params.put("type", "0");

        StringBuilder builder = new StringBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.append(key).append("=").append(params.get(key)).append("&");
        }
        // The map always has two entries, so the loop leaves exactly one trailing '&' to remove.
        builder.deleteCharAt(builder.length() - 1);

        String paramsStr = builder.toString();
        MyThread loadCsvThread = new MyThread(paramsStr, handler0001);
        // start Thread
        loadCsvThread.start();
    }
    /**
     * Runs the blocking CSV load off the main thread and posts the body to the given Handler.
     */
    public class MyThread extends Thread{
        private String paramsStr;
        private Handler handler;

        public MyThread(String paramsStr, Handler handler) {
            this.paramsStr = paramsStr;
            this.handler = handler;
        }

        @Override
        public void run() {
            Message msg = new Message();
            // arg1 = 1 marks a real reply; handler0001 ignores messages whose arg1 is 0.
            msg.arg1 = 1;
            msg.obj = CommonUtility.loadCsv(paramsStr);
            handler.sendMessage(msg);
        }
    }
    /**
     * Builds the calendar from jsec0001dto. It replaces all shared lists, groups the day rows by
     * month, builds the grid for calYear/calMonth, wires the month paging buttons, sizes the grid
     * to its content and preselects the first cell.
     */
    private void calendarEvent() {

        // The calendar views are looked up here rather than in init, so top_Date and calender stay
        // null until the first reply arrives. The Now button checks for this.
        top_Date = (TextView)view.findViewById(R.id.Top_Date);
        btn_preMonth = (Button)view.findViewById(R.id.btn_preMonth);
        btn_nextMonth = (Button)view.findViewById(R.id.btn_nextMonth);
        calender = (GridView)view.findViewById(R.id.gridView1);

        if (jsec0001dto != null && jsec0001dto.riyohiJohos.size() != 0) {

            int riyohiCount = jsec0001dto.riyohiJohos.size();
            String[] riyohiNamesAll = new String[riyohiCount];

            calendarLst = new ArrayList<Map<String,String>>();
            runningLst = new ArrayList<List<String>>();
            modifyLst = new ArrayList<List<String>>();
            calHolidayList = new ArrayList<List<String>>();
            editbit = new ArrayList<String>();
            editYearMonth = new ArrayList<String>();

            String thsdata = String.valueOf(calYear) +"."+ String.valueOf(calMonth);
            top_Date.setText(thsdata);
            // A group closes each time the month number differs from the previous row's. For
            // example, two plain rows at a month's end followed by three rows of the next month,
            // the middle one "祝", give groups "00" and "050".
            Integer befmonth = jsec0001dto.riyohiJohos.get(0).getMonth();
            String befbit = "";
            String befyearmonth = "";
            for (int i=0; i < riyohiCount; i++) {
                RiyohiJoho riyohi = jsec0001dto.riyohiJohos.get(i);
                riyohiNamesAll[i] = riyohi.toString();
                if (befmonth.equals(riyohi.getMonth())==false) {
                    editbit.add(befbit);
                    editYearMonth.add(befyearmonth);
                    befbit = "";
                }
                // Only "祝" rows give the digit 5. "土" and every other day give 0.
                if ("祝".equals(riyohi.getYohi())) {
                    befbit += "5";
                }else if ("土".equals(riyohi.getYohi())) {
                    befbit += "0";
                }else{
                    befbit += "0";
                }
                befyearmonth = String.valueOf(riyohi.getYear()) + "/" +  String.valueOf(riyohi.getMonth());
                befmonth = riyohi.getMonth();
            }
            // The last group is never closed inside the loop, so it is added here.
            editbit.add(befbit);
            editYearMonth.add(befyearmonth);

            // The bound parses to 1, so the loop runs once and builds a single month.
            for (int j=0; j < Integer.parseInt(String.valueOf("1")); j++){
                Map<String,String>calendarDataMap = new HashMap<>();
                Calendar curTime = Calendar.getInstance();
                Integer intYear = calYear;
                Integer intMonth = calMonth;
                int intDay = calDay;

                // カレンダー表示対象年月の1日
                curTime.set(calYear, calMonth -1, 1);

                calendarDataMap.put("Year", String.valueOf(intYear));
                calendarDataMap.put("Month", String.valueOf(intMonth));
                calendarLst.add(calendarDataMap);

                String bitall = "";
                for (int z=0; z < editYearMonth.size(); z++) {
                    // If a key occurred twice, the later group would win. If the month is absent,
                    // bitall stays "" and the whole month becomes padding.
                    if (editYearMonth.get(z).equals(String.valueOf(intYear)+"/"+String.valueOf(intMonth))){
                        bitall = editbit.get(z);
                    }
                }
                // Missing days are filled with '2' at the front, so the data lines up with the
                // month's last days. For example, 10 rows in a 31-day month get 21 '2's and land
                // on days 22–31.
                if (bitall.length() < curTime.getActualMaximum(curTime.DAY_OF_MONTH)) {
                    int dacnt = curTime.getActualMaximum(curTime.DAY_OF_MONTH) - bitall.length();
                    for (int c=0; c < dacnt; c++) {
                        bitall = "2" + bitall;
                    }
                }
                List<String> runningList = new ArrayList();
                List<String> modifyList = new ArrayList();
                List<String> calHolidayList = new ArrayList();
                // Digit decoding: a digit whose remainder mod 4 is 2 (2 or 6) marks a modify day,
                // and a digit of 4 or more marks a holiday. So padding '2' is modify only, '5' is
                // holiday only, and '0' is neither.
                for(int k = 0; k < bitall.length(); k++) {
                    int sub = Integer.parseInt(String.valueOf(bitall.charAt(k))) ;
                    String strday = String.valueOf(intYear) + "/" + String.valueOf(intMonth) + "/" +String.valueOf((k+1));
                    if (sub % 4 == 2) {
                        modifyList.add(strday);
                    }
                    if ( 4 <= sub) {
                        calHolidayList.add(strday);
                    }
                }
                // The running entry is the selected date, which is what the adapter gets as the
                // highlighted day.
                runningList.add(String.valueOf(calYear) + "/" + String.valueOf(calMonth) + "/" + String.valueOf(calDay));
                runningLst.add(runningList);
                modifyLst.add(modifyList);
                this.calHolidayList.add(calHolidayList);
            }
            // have api data
            DT00604CalendarAdapter adapter = new DT00604CalendarAdapter(getActivity(), calendarLst, runningLst, modifyLst, this.calHolidayList, displayRectangle.width()*2/3,new DateWidgetDayCell.OnItemClick() {
                @Override
                public void OnClick(DateWidgetDayCell v) {
                    Calendar clickDay = v.getDate();
                    String month = CommonUtility.getFormatString(clickDay.getTime(), "yyyyMMdd");
                    calYear = Integer.parseInt(month.substring(0, 4));
                    calMonth = Integer.parseInt(month.substring(4, 6));
                    calDay = Integer.parseInt(month.substring(6, 8));
                    RiyohiJoho riyohi = jsec0001dto.riyohiJohos.get(jsec0001dto.riyohiJohos.size() - 1);

                    if (selectcell == null) {
                        selectcell = v;
                        v.setSelected(false);
                    } else {
                        selectcell.setSelected(false);
                        selectcell.postInvalidate();
                        setCalList();
                        selectcell = v;
                        v.setSelected(true);
                    }

                }
            });
            // The grid starts on the selected month, and paging moves from here.
            calMonthtemp = calMonth;
            calYeartemp = calYear;

            // 前月
            btn_preMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paging back stops at the first month that has API data (editYearMonth[0]).
                    if (editYearMonth.get(0).equals(String.valueOf((calYeartemp))+"/"+String.valueOf(calMonthtemp))) {

                    } else {
                        // The removal is followed by setCalList, which clears calendarLst and
                        // rebuilds it for the new month.
                        calendarLst.remove(0);
                        Map<String,String>calendarDataMap = new HashMap<>();
                        // January wraps to December of the previous year.
                        if (calMonthtemp.equals(1)) {
                            calYeartemp=calYeartemp - 1;
                            calMonthtemp=12;
                        } else {
                            calMonthtemp=calMonthtemp - 1;
                        }

                        String thsdata = calYeartemp.toString() +"."+ calMonthtemp.toString();
                        top_Date.setText(thsdata);
                        setCalList();

                    }
                }
            });

            // 次月
            btn_nextMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paging forward stops at the last month that has API data.
                    if (editYearMonth.get(editYearMonth.size()-1).equals(String.valueOf((calYeartemp))+"/"+String.valueOf(calMonthtemp))) {

                    } else {
                        calendarLst.remove(0);
                        Map<String,String>calendarDataMap = new HashMap<>();
                        // December wraps to January of the next year.
                        if (calMonthtemp.equals(12)) {
                            calYeartemp=calYeartemp + 1;
                            calMonthtemp=1;
                        } else {
                            calMonthtemp=calMonthtemp + 1;
                        }

                        String thsdata = calYeartemp.toString() +"."+ calMonthtemp.toString();
                        top_Date.setText(thsdata);
                        setCalList();

                    }
                }
            });

            calender.setAdapter(adapter);

            // Cell
            calender.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            // ScrollView + GidView ScrollView 全部見せる
            android.view.ViewGroup.LayoutParams params = calender.getLayoutParams();
            // The height is computed as if the items were laid out in two columns, taking the
            // tallest item of each row. calendarLst holds one month here, so this is the single
            // item's height.
            int mRequestedNumColumns = 2;
            int numRows = calendarLst.size();
            int tempHeight[] = new int[numRows];
            int mMaxHeight = 0;
            for(int i = 0; i < calendarLst.size(); i++) {
                // measure(0, 0) measures with UNSPECIFIED specs, which gives each month view its
                // natural height.
                View view = calender.getAdapter().getView(i, null, calender);
                view.measure(0,0);
                int numrow = i/mRequestedNumColumns;
                int height = view.getMeasuredHeight();
                if (tempHeight[numrow] < height)
                    tempHeight[numrow] = height;
            }
            for(int i = 0; i < numRows; i++)
                mMaxHeight += tempHeight[i];
            // The summed row heights plus four spacing dimensions become the fixed grid height, so
            // a ScrollView parent can show the whole grid.
            params.height = mMaxHeight + (int)(4 * getResources().getDimension(R.dimen.spacing));
            calender.setLayoutParams(params);


            // Clicking the first adapter item programmatically makes selectcell non-null, so the
            // confirm buttons have a date to report before the user taps a cell.
            selectcell = (DateWidgetDayCell)adapter.getItem(0);
            selectcell.setSelected(false);
            selectcell.callOnClick();
            selectcell.performClick();
            calender.clearChoices();
            // In single-choice mode this marks grid position 0 as checked after clearing any
            // earlier choice.
            calender.setItemChecked(0, true);
            calender.deferNotifyDataSetChanged();
        }
    }
    /**
     * Rebuilds the grid for calYeartemp/calMonthtemp from editbit, keeping calYear/calMonth/calDay
     * as the selected date. It installs a new adapter whose cell handler calls this method again.
     */
    private void setCalList() {
        Map<String,String>calendarDataMap = new HashMap<>();
        Calendar curTime = Calendar.getInstance();
        Integer intYear = calYeartemp;
        Integer intMonth = calMonthtemp;
        int intDay = calDay;

        // カレンダー表示対象年月の1日
        curTime.set(calYeartemp, calMonthtemp -1, 1);

        // The shared lists are cleared in place, so only the month built below, or nothing,
        // reaches the new adapter.
        runningLst.clear();
        modifyLst.clear();
        calHolidayList.clear();
        calendarLst.clear();
        // A month outside the API range leaves all four lists empty, which gives the adapter an
        // empty grid.
        if (editYearMonth.contains(String.valueOf(calYeartemp)+"/"+String.valueOf(calMonthtemp)) == true) {
            calendarDataMap.put("Year", String.valueOf(intYear));
            calendarDataMap.put("Month", String.valueOf(intMonth));
            calendarLst.add(calendarDataMap);

            String bitall = "";
            boolean isGreater = false;
            for (int z=0; z < editYearMonth.size(); z++) {
                if (editYearMonth.get(z).equals(String.valueOf(intYear)+"/"+String.valueOf(intMonth))){
                    bitall = editbit.get(z);
                    // isGreater is true only when the month is the first API month.
                    isGreater = z == 0;
                }
            }
            // The first month is padded at the front because its data covers the month's end;
            // later months are padded at the back. For example, 12 rows of a 30-day later month
            // fill days 1–12, and days 13–30 become '2'.
            if (bitall.length() < curTime.getActualMaximum(curTime.DAY_OF_MONTH)) {
                int dacnt = curTime.getActualMaximum(curTime.DAY_OF_MONTH) - bitall.length();
                if (isGreater) {
                    for (int c=0; c < dacnt; c++) {
                        bitall = "2" + bitall;
                    }
                } else {
                    for (int c=0; c < dacnt; c++) {
                        bitall = bitall + "2";
                    }
                }
            }
            List<String> runningList = new ArrayList();
            List<String> modifyList = new ArrayList();
            List<String> calHolidayList = new ArrayList();
            for(int k = 0; k < bitall.length(); k++) {
                int sub = Integer.parseInt(String.valueOf(bitall.charAt(k))) ;
                String strday = String.valueOf(intYear) + "/" + String.valueOf(intMonth) + "/" +String.valueOf((k+1));
                if (sub % 4 == 2) {
                    modifyList.add(strday);
                }
                if ( 4 <= sub) {
                    calHolidayList.add(strday);
                }
            }
            // The selected date is recorded even when it lies in another month than the one shown.
            runningList.add(String.valueOf(calYear) + "/" + String.valueOf(calMonth) + "/" + String.valueOf(calDay));
            runningLst.add(runningList);
            modifyLst.add(modifyList);
            this.calHolidayList.add(calHolidayList);
        }
        // Outside the if block this calHolidayList is the field, since the local list of the same
        // name is out of scope.
        DT00604CalendarAdapter adapter = new DT00604CalendarAdapter(getActivity(), calendarLst, runningLst, modifyLst, calHolidayList, displayRectangle.width()*2/3,new DateWidgetDayCell.OnItemClick() {
            @Override
            public void OnClick(DateWidgetDayCell v) {
                calFlag = false;
                if (selectcell == null) {
                    selectcell = v;
                    v.setSelected(true);
                } else {
                    selectcell.setSelected(false);
                    selectcell = v;
                    v.setSelected(true);
                }
                String month = CommonUtility.getFormatString(v.getDate().getTime(), "yyyyMMdd");
                calYear = Integer.parseInt(month.substring(0, 4));
                calMonth = Integer.parseInt(month.substring(4, 6));
                calDay = Integer.parseInt(month.substring(6, 8));
                // Each tap rebuilds the grid with a new adapter. The tapped cell is stored again
                // and selected after the rebuild.
                setCalList();
                calender.deferNotifyDataSetChanged();
                selectcell = v;
                selectcell.setSelected(true);

            }
        });
        calender.setAdapter(adapter);

    }
    /**
     * day takes Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, and the kanji is
     * placed between the two bracket strings. Any other value gives only the brackets.
     */
    private String getDayofWeek(int day){
        String rtnVal = getString(R.string.dt00700_week_left_txt);
        switch (day){
            case 1 : rtnVal += "日"; break;
            case 2 : rtnVal += "月"; break;
            case 3 : rtnVal += "火"; break;
            case 4 : rtnVal += "水"; break;
            case 5 : rtnVal += "木"; break;
            case 6 : rtnVal += "金"; break;
            case 7 : rtnVal += "土"; break;
        }
        rtnVal += getString(R.string.dt00700_week_right_txt);

        return rtnVal;
    }

    /**
     * Entries are unpadded, so index i holds the string of i (0–23), matching the hour lookups.
     */
    private String[] getHours() {
        String[] hours = new String[24];
        for (int i = 0; i <  24; i++) {
            hours[i] = i + "";
        }
        return hours;
    }

    /**
     * Index i holds i padded to two digits by addZero (00–59), matching the "%02d" minute lookups.
     */
    private String[] getMinutes() {
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = CommonUtility.addZero(i, 2);
        }
        return minutes;
    }

    /**
     * Receives the chosen day, the hour and minute wheel positions, and the search type ("" for id
     * "700").
     */
    public interface ClickListener {
        void leftClick(Calendar calendar, int calHour, int calMinute, String search_type);

        void rightClick(Calendar calendar, int calHour, int calMinute, String search_type);
    }

    public ClickListener mClickListener;

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }
    /**
     * The checked button's tag is compared with the label resources. Any tag that matches none of
     * the first three, including last train, returns LASTTRAIN.
     */
    private String getSearchType() {
        int rbId = rgSearchType.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton)view.findViewById(rbId);
        String type = (String)rb.getTag();

        if (getString(R.string.dt00600_rbDeparture_txt).equals(type)) {
            return DEPARTURE;
        } else if (getString(R.string.dt00600_rbArrive_txt).equals(type)) {
            return ARRIVAL;
        } else if (getString(R.string.dt00600_rbBegin_txt).equals(type)) {
            return FIRSTTRAIN;
        } else {
            return LASTTRAIN;
        }
    }

    private JSEC0001DTO analyzeJSEC0001Csv(String body) {
        String[] csv = body.split("\n");
        int lineNum = csv.length;
        JSEC0001DTO jsec0001 = new JSEC0001DTO();

        int typeNum = 0;
        int riyohiTypeEnd = 0;
        int riyohiTypeFrom = 0;
        int riyohiNum = 0;
        for (int i= 0; i < lineNum; i++) {
            String tempLine = csv[i];
            if (i == 1) {
                ErrorJoho err = new ErrorJoho(tempLine);
                jsec0001.errorJoho = err;
            } else if (i == 2) {
                typeNum = Integer.parseInt(tempLine);
                riyohiTypeEnd = typeNum + 2;
                riyohiTypeFrom = 2;
            } else if (typeNum > 0 && i > riyohiTypeFrom && i <= riyohiTypeEnd) {
                RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(tempLine);
                jsec0001.riyohiTypeJohos.add(riyohiTypeJoho);
            } else if (typeNum > 0 && i == (riyohiTypeEnd + 1)) {
                riyohiNum = Integer.parseInt(tempLine);
                riyohiTypeEnd = i + riyohiNum;
                // Setting typeNum to 0 turns off both type-section branches, so every later line
                // falls through to the day-row branch.
                typeNum = 0;
                riyohiTypeFrom = i;
            } else if (riyohiNum > 0){
                RiyohiJoho riyohiJoho = new RiyohiJoho(tempLine);
                jsec0001.riyohiJohos.add(riyohiJoho);
            }
        }
        return jsec0001;
    }

    /**
     * Maps "time" to 0 and "sum" to 1. Any other value, including null, gives 2.
     */
    private int getDisplayOrderPos(String displayOrder) {
        if ("time".equals(displayOrder)) {
            return 0;
        } else if ("sum".equals(displayOrder)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * initPara reads these two argument keys back, so paramsmStr must hold the year, month, day,
     * hour, minute and search_type keys.
     */
    public static DT00604F newInstance(String paramsmStr,String id) {
        DT00604F newFragment =  new DT00604F();
        Bundle args = new Bundle();
        args.putString("params", paramsmStr);
        args.putString("id", id);
        newFragment.setArguments(args);
        return newFragment;
    }
}
