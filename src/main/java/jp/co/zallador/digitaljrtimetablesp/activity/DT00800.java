/*
 * Shows one train's stop-by-stop timetable for a chosen date, together with a month calendar of
 * its running days, and lets the user switch dates or open a station's timetable. onCreate reads
 * the "params" extra (trainid, ekiid, dest_ekiid, date) and requestTrainJoho sends a JSE00800
 * query through CommonUtility.loadCsv. The callback turns the line-based CSV reply into a
 * JSE00800DTO with analyzeJSE00800Csv, fills the header views, builds the stop rows in
 * displayTimetable and rebuilds the calendar pager in calendarEvent, whose day cells call
 * requestTrainJoho again. The jse00800dto field holds the last successful reply and is what
 * onClickBookmark and onPause read; disDate holds the date of the last request. Tracked bitmaps
 * are released in onStop.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.CalendarViewPagerAdapter;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00800DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.BussinessInfo;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HenseiHyoDetailJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HenseiHyoJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RunningDayCalendar;
import jp.co.zallador.digitaljrtimetablesp.entity.TrainJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TrainTimetable;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;
import jp.co.zallador.digitaljrtimetablesp.utils.DialogUtils;

/**
 * 車両別時刻表
 * 
 */
public class DT00800 extends BaseActivity {

    /**
     * Log tag used by most of the log calls here; a few calls use their own literal tags.
     */
    public static final String TAG = DT00800.class.getName();

    private TextView tvTrainNo;// 列車番号
    private TextView tvTrainType;// 列車種類
    private TextView tvTrainName;// 列車名
    private TextView tvEquip;// 主要装備
    private TextView tvKiji;// 記事
    private TextView tvDispDate;// 表示日付
    private TableLayout timetables;// 列車時刻表
    private JSE00800DTO jse00800dto;
    private RelativeLayout calendarContainer;
    private ViewPager viewpager;
    private ImageView imvNavLef, imvNavRight;
    private CalendarViewPagerAdapter viewpagerAdapter;
    private Map<String, String> preParamsMap;
    /**
     * preTrainId keeps only the first '|' segment of the trainid parameter, or "" when it is
     * absent. preEkiId and preDestEkiId keep the raw '|'-joined text. disDate is the yyyyMMdd date
     * of the latest request, or "" when none was given.
     */
    private String preTrainId, preEkiId, preDestEkiId, disDate, preDate;
    /**
     * Both arrays stay null when their parameter is empty, and displayTimetable then applies no
     * section highlight.
     */
    private String[] ekiIdArr;
    private String[] destEkiIdArr;
    /**
     * Stays false until the first calendar build. After that, later rebuilds restore
     * saveCurrentPage instead of jumping to the month of the date parameter.
     */
    private boolean initFlg;
    /**
     * Index of the calendar page last selected by the user, written by the pager's onPageSelected.
     */
    private int saveCurrentPage;
    /**
     * Bound to the main looper so that the delayed dialog dismissal in the load callback runs on
     * the UI thread.
     */
    Handler handler;
    /**
     * Every bitmap decoded by loadBitmap is added here so that onStop can recycle it.
     */
    private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();            // 保留使用中的Bitmap
    /**
     * Views that show a tracked bitmap, detached from their bitmap in onStop before the lists are
     * cleared.
     */
    private final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();   // Bitmap避免死亡画面
    private Dialog loadingDialog;
    /**
     * Set when a station tap starts DT00700 and reset in onResume, so repeated taps before the
     * screen changes start only one activity.
     */
    private boolean lockFlg;

    // 編成情報
    private List<HenseiHyoJoho> henseiHyoJohos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the layout to the base activity's two-argument onCreate before any findViewById
        // call in init.
        super.onCreate(savedInstanceState, R.layout.dt00800);
        init();
    }

    private void init() {
        // 车站时刻表を表示 と 指定列車のアイコンをを表示
        setActiveHeaderMenu(true, false, true, false, true);
        // Created before the first request because the load callback posts to it.
        handler = new Handler(Looper.getMainLooper());
        super.checkValid();

        // The "params" extra is a query string, in the same form that the bookmark, history and
        // DT00700 code here build with '&' and '='.
        preParamsMap = CommonUtility.getParamtersMap(this.getIntent().getStringExtra("params"));
        String strTrainId = preParamsMap.get("trainid");
        if (!CommonUtility.isEmpty(strTrainId)) {
            // For example, "trainid=A|B" keeps "A" as the train id used for every request,
            // bookmark and history record.
            preTrainId = strTrainId.split("\\|")[0];
        } else {
            preTrainId = "";
        }
        preEkiId = preParamsMap.get("ekiid");
        preDestEkiId = preParamsMap.get("dest_ekiid");

        if (!CommonUtility.isEmpty(preEkiId)) {
            // For example, "ekiid=X|Y" gives two departure ids; a timetable row matching either
            // one starts the highlighted section.
            ekiIdArr = preEkiId.split("\\|");
        }
        if (!CommonUtility.isEmpty(preDestEkiId)) {
            destEkiIdArr = preDestEkiId.split("\\|");
        }

        // May be null, in which case the first request omits the date and the date label falls
        // back to today.
        preDate = preParamsMap.get("date");

        // Reset here so that the first calendar build selects the month of the date parameter, or
        // the current month.
        initFlg = false;
        saveCurrentPage = 0;

        // 画面コンポーネントを初期化する
        initComponents();
        // 画面の初期データを設置
        bindInitEvents();
    }

    /**
     * Appends one usage record, made of the query with gamenid, trainid, disDate and os_type=4
     * plus a timestamp, to the usage history file. requestTrainJoho calls it right after starting
     * the load, so it records the requested date whether or not the load succeeds.
     */
    private void saveRiyoHistory() {
        // 履歴ファイル
        StringBuilder paramSB = new StringBuilder();
        paramSB.append("gamenid");
        paramSB.append("=");
        paramSB.append("DT00800");
        paramSB.append("&");
        paramSB.append("trainid");
        paramSB.append("=");
        paramSB.append(preTrainId);
        paramSB.append("&");
        paramSB.append("date");
        paramSB.append("=");
        paramSB.append(disDate);
        paramSB.append("&");
        paramSB.append("os_type");
        paramSB.append("=");
        paramSB.append("4");

        Log.v("DT00800RIYO", paramSB.toString());
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                new String[] {
                        paramSB.toString(), CommonUtility.getCurrentFormatDate2()
                }, Context.MODE_APPEND);
    }

    private void initComponents() {
        // ヘッターのタイトル
        setHeaderTitle(R.string.dt00800_title);

        calendarContainer = (RelativeLayout) findViewById(R.id.calendar_container);
        // 左ボタン
        imvNavLef = (ImageView) findViewById(R.id.imv_nav_lef);
        // Steps the calendar back one month page and never goes below page 0.
        imvNavLef.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = viewpager.getCurrentItem();
                if (currentItem > 0) {
                    viewpager.setCurrentItem(currentItem - 1);
                }
            }
        });

        // 左ボタンを制御する
        if (preTrainId == null || preTrainId.equals("")) {
            // Without a train id both arrows are disabled and drawn at half opacity; the right
            // arrow gets the same treatment below.
            imvNavLef.setEnabled(false);
            imvNavLef.setAlpha(0.5F);
        }

        // 右ボタン
        imvNavRight = (ImageView) findViewById(R.id.imv_nav_right);
        // Steps forward one page and stops at the adapter's last page.
        imvNavRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentItem = viewpager.getCurrentItem();
                int count = viewpagerAdapter.getCount();
                if (currentItem < count - 1) {
                    viewpager.setCurrentItem(currentItem + 1);
                }
            }
        });

        // 右ボタンを制御する
        if (preTrainId == null || preTrainId.equals("")) {
            imvNavRight.setEnabled(false);
            imvNavRight.setAlpha(0.5F);
        }

        // 列車番号
        tvTrainNo = (TextView) this.findViewById(R.id.dt00800_tvTrainNo);
        // 列車種類
        tvTrainType = (TextView) this.findViewById(R.id.dt00800_tvTrainType);
        // 列車名
        tvTrainName = (TextView) this.findViewById(R.id.dt00800_tvTrainName);
        // 運転日
        String strRunningDay = getString(R.string.dt00800_runningDay);
        // The red span starts one character after the text before the first "／", so it covers what
        // follows the slash. For "A／B", str0 is "A", and the span runs from index 2 to the end.
        String str0 = strRunningDay.split("／")[0];
        final SpannableString ss = new SpannableString(getString(R.string.dt00800_runningDay));
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
        ss.setSpan(fcsRed, str0.length() + 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 主要装備
        tvEquip = (TextView) this.findViewById(R.id.dt00800_tvEquip);
        // 記事
        tvKiji = (TextView) this.findViewById(R.id.dt00800_tvKiji);
        // 表示日付
        tvDispDate = (TextView) this.findViewById(R.id.dt00800_tvDispDate);

        // 列車時刻表
        timetables = (TableLayout) this.findViewById(R.id.dt00800_timetables);

    }

    /**
     * The first load uses the date parameter; later loads come from calendar taps.
     */
    private void bindInitEvents() {
        // データ通信
        requestTrainJoho(preTrainId, preDate);
    }

    // 机能カレンダーメニュー
    private void setNavigationCalendarPager(int currentpage) {
        // Hides the left arrow on page 0 and the right arrow on the last page, and shows either
        // arrow only when there is more than one page. With a single page, page 0 is also the last
        // page, so both arrows stay hidden.
        if (currentpage == 0) {
            imvNavLef.setVisibility(View.INVISIBLE);
        } else {
            if (viewpagerAdapter.getCount() > 1) {
                imvNavLef.setVisibility(View.VISIBLE);
            }
        }

        if (currentpage == viewpagerAdapter.getCount() - 1) {
            imvNavRight.setVisibility(View.INVISIBLE);
        } else {
            if (viewpagerAdapter.getCount() > 1) {
                imvNavRight.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Rebuilds the whole month pager from the reply each time it is called: after every successful
     * load and when the empty-timetable row is tapped.
     */
    private void calendarEvent(JSE00800DTO jse00800dto) {
        List<RunningDayCalendar> runningDayCalendars = jse00800dto.runningDayCalendars;
        int listCalendars = runningDayCalendars.size();

        // 日付
        List<Map<String, String>> days = new ArrayList<Map<String, String>>();
        List<List<String>> runningDaies = new ArrayList<List<String>>();
        List<List<String>> resetDaies = new ArrayList<List<String>>();
        List<List<String>> bits = new ArrayList<List<String>>();

        // Each RunningDayCalendar is one month. Its bit string has one character per day, and
        // index 0 is day 1.
        for (int i = 0; i < listCalendars; i++) {
            Map<String, String> m = new HashMap<String, String>();
            RunningDayCalendar runningDayCalendar = runningDayCalendars.get(i);
            String year = runningDayCalendar.getYear();
            m.put("Year", year); //YYYY
            String month = runningDayCalendar.getMonth();
            m.put("Month", month); //MM
            days.add(m);

            String strBit = runningDayCalendar.getBit();
            List<String> listRD = new ArrayList<String>();
            List<String> listSR = new ArrayList<String>();
            List<String> listBit = new ArrayList<String>();
            for (int index = 0; index < strBit.length(); index++) {
                char iChar = strBit.charAt(index);
                String ichar = String.valueOf(iChar);
                listBit.add(ichar);
                // '1' and '5' mark running days, '2' and '6' go to the second list, and any other
                // character is kept only in bits. For month M of year Y, bits "0120" give running
                // day "Y/M/2" and second-list day "Y/M/3". Year and month are copied as received,
                // so a month of "05" stays "05".
                if ("1".equals(ichar) || "5".equals(ichar)) {
                    listRD.add(year + "/" + month + "/" + String.valueOf((index + 1)));
                } else if ("2".equals(ichar) || "6".equals(ichar)) {
                    listSR.add(year + "/" + month + "/" + String.valueOf((index + 1)));
                }

            }
            bits.add(listBit);
            runningDaies.add(listRD);
            resetDaies.add(listSR);
        }

        List<String> stringDays = new ArrayList<String>();
        stringDays.add("2014/3/3");

        // The pager and its page listener are set up again on every rebuild; the listener keeps
        // saveCurrentPage current so that a later rebuild can return to it.
        viewpager = (ViewPager) findViewById(R.id.calendar_pager);
        viewpager.setPageMargin(CommonUtility.getPixelsFromDP(25, this));
        viewpager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                setNavigationCalendarPager(index);
                saveCurrentPage = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The width of the window's visible frame is passed to the adapter, together with the
        // per-month lists built above.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        viewpagerAdapter = new CalendarViewPagerAdapter(this, bits, days, runningDaies, resetDaies,
                stringDays, rectangle.width(), new DateWidgetDayCell.OnItemClick() {
                    public void OnClick(DateWidgetDayCell daycell) {
                        // Only cells that are selected or changed trigger a reload. The reload
                        // asks for the same train on that cell's date in yyyyMMdd form, and the
                        // resulting rebuild keeps the current page because initFlg is then true.
                        if (daycell.isbSelected() || daycell.isbChanged()) {
                            Calendar calendar = daycell.getDate();
                            Log.v(TAG, "invoke onClick() on Calendar");
                            Date date = calendar.getTime();
                            String strDate = CommonUtility.getFormatString(date, "yyyyMMdd");
                            Log.v(TAG, "[Date]" + strDate);
                            requestTrainJoho(preTrainId, strDate);
                        }
                    }

                });

        viewpager.setAdapter(viewpagerAdapter);

        // The first build opens at the month of the date parameter, or the current month; later
        // builds reopen the page the user last selected.
        if (initFlg == false) {
            initFlg = true;
            int currentDatePosition = getpositionCurentDate(days);
            viewpager.setCurrentItem(currentDatePosition);
            setNavigationCalendarPager(currentDatePosition);
        } else {
            viewpager.setCurrentItem(saveCurrentPage);
            setNavigationCalendarPager(saveCurrentPage);
        }

        // Set View Size
        calendarContainer.getLayoutParams().height = viewpagerAdapter.getContainerHeight();
    }

    /**
     * 获取ViewPager的CurrentItem
     */
    private int getpositionCurentDate(List<Map<String, String>> days) {
        // Starts from today's year and month; Calendar.MONTH counts from 0, hence the +1.
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);//運転日カレンダー.年
        int currentMonth = (cal.get(Calendar.MONTH) + 1);//運転日カレンダー.月

        // This reads the original date parameter, not disDate, so the initial page always follows
        // the parameter. When parsing fails, the ParseException is printed and today's values
        // stay.
        String paramDate = preParamsMap.get("date");
        if (paramDate != null) {
            // Locale.ROOT keeps the digit parsing independent of the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            Date date;
            try {
                date = formatter.parse(paramDate);
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(date);
                currentMonth = (tempCal.get(Calendar.MONTH) + 1);//運転日カレンダー.月
                currentYear = tempCal.get(Calendar.YEAR);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Returns the index of the first month entry with the same year and month, or 0 when none
        // matches. Integer.parseInt makes "03" equal 3.
        int position = 0;
        for (Map<String, String> m : days) {
            int year = Integer.parseInt(m.get("Year"));
            int month = Integer.parseInt(m.get("Month"));
            if (currentYear == year && currentMonth == month) {
                return position;
            }
            position++;
        }
        return 0;
    }

    // その他のイベントを設定する
    private void bindOtherEvents(final JSE00800DTO jse00800dto) {
        // カレンダー
        calendarEvent(jse00800dto);
    }

    // 画面の情報は、JSE00800から取得する
    private void requestTrainJoho(String trainId, String strDate) {
        // Builds "target=JSE00800&trainid=<id>" and adds "&date=<strDate>" only when a date is
        // given. An empty id still sends "trainid=".
        Log.v(TAG, "invoke requestTrainJoho() for JSE00800");
        StringBuilder paramSB = new StringBuilder();
        // 対象
        paramSB.append("target");
        paramSB.append("=");
        paramSB.append("JSE00800");
        paramSB.append("&");
        // 列車ID
        paramSB.append("trainid");
        paramSB.append("=");
        paramSB.append(trainId);
        // 日付
        if (CommonUtility.isNotEmpty(strDate)) {
            paramSB.append("&");
            paramSB.append("date");
            paramSB.append("=");
            paramSB.append(strDate);
            // disDate is updated before the reply arrives, so both the error display and later
            // station taps use the requested date.
            disDate = strDate;
        } else {
            disDate = "";
        }

        // Kept in a field so that the callback can close it.
        loadingDialog = DialogUtils.showProgressDialogWithoutText(this, false);
        // JSE00800の情報を取得する
        CommonUtility.Callback callback = new CommonUtility.Callback() {
            public void invoke(String result) {
                // The dialog is closed 2000 ms after the result arrives, and only if it is still
                // showing.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 2000);
                // The field is cleared first, and the parsed reply goes into a local variable of
                // the same name. The field is set again only on success, so after an error
                // onClickBookmark and onPause return early.
                jse00800dto = null;
                JSE00800DTO jse00800dto = analyzeJSE00800Csv(result);
                ErrorJoho errorJoho = jse00800dto.errorJoho;
                // On error the previous train fields and calendar stay. The message is shown, the
                // date label turns gray, and every row after the first table child is removed.
                if (errorJoho.isError()) {
                    CommonUtility.showErrorMessage(DT00800.this, errorJoho.getErrMsg());

                    String disDateStr = getString(R.string.dt00800_dispDate);
                    String month = "";
                    String day = "";
                    if (CommonUtility.isNotEmpty(disDate)) {
                        // disDate is yyyyMMdd, so characters 4–5 are the month and characters 6
                        // onward are the day. A leading zero is dropped for values under 10:
                        // "…0307" gives month "3" and day "7", while "10" stays "10".
                        month = disDate.substring(4, 6);
                        if (month.length() == 2 && Integer.parseInt(month, 10) < 10) {
                            month = month.substring(1, 2);
                        }

                        day = disDate.substring(6);
                        if (day.length() == 2 && Integer.parseInt(day, 10) < 10) {
                            day = day.substring(1, 2);
                        }
                    } else {
                        // Without a requested date the label shows today; the month gets +1
                        // because Calendar.MONTH counts from 0.
                        Calendar cal = Calendar.getInstance();
                        month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                        day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    }
                    // The date label resource uses {0} for the month and {1} for the day.
                    disDateStr = disDateStr.replace("{0}", month);
                    disDateStr = disDateStr.replace("{1}", day);

                    tvDispDate.setText(disDateStr);
                    tvDispDate.setTextColor(Color.GRAY);
                    if (timetables.getChildCount() > 1) {
                        timetables.removeViews(1, timetables.getChildCount() - 1);
                    }
                    return;
                } else {
                    // Only a reply without an error becomes the activity's current data.
                    DT00800.this.jse00800dto = jse00800dto;
                }

                // 画面の初期データを設置
                TrainJoho trainJoho = jse00800dto.trainJoho;
                tvTrainNo.setText(CommonUtility.connect("\n", trainJoho.getTrainNo(),
                        trainJoho.getTrainNoKiji()));
                tvTrainType.setText(CommonUtility.connect("\n", trainJoho.getTrainType(),
                        trainJoho.getTrainTypeKiji()));
                tvTrainName.setText(CommonUtility.connect("\n", trainJoho.getTrainName(),
                        trainJoho.getTrainNameKiji()));

                String str1 = "";
                String str2 = "";
                String str3 = "";
                // 运转日
                if (CommonUtility.isNotEmpty(trainJoho.getRunningDay())
                        && CommonUtility.isNotEmpty(trainJoho.getRunningDayKiji())) {
                    // When both the running-day text and its note are present they are joined with
                    // a newline; otherwise whichever one is non-empty is used, with the note as
                    // the final fallback.
                    str1 = CommonUtility.connect("\n", trainJoho.getRunningDay(), trainJoho.getRunningDayKiji());
                } else if (CommonUtility.isNotEmpty(trainJoho.getRunningDay())) {
                    str1 = trainJoho.getRunningDay();
                } else {
                    str1 = trainJoho.getRunningDayKiji();
                }

                // 休業日
                if (CommonUtility.isNotEmpty(trainJoho.getRestDay())
                        && CommonUtility.isNotEmpty(trainJoho.getRestDayKiji())) {
                    // The rest-day part gets a leading newline so it starts on its own line after
                    // the running-day text, and it stays "" when both rest-day values are empty.
                    str2 = CommonUtility.connect("\n", trainJoho.getRestDay(), trainJoho.getRestDayKiji());
                    str2 = "\n" + str2;
                } else if (CommonUtility.isNotEmpty(trainJoho.getRestDay())) {
                    str2 = "\n" + trainJoho.getRestDay();
                } else if (CommonUtility.isNotEmpty(trainJoho.getRestDayKiji())) {
                    str2 = "\n" + trainJoho.getRestDayKiji();
                }

                str3 = str1 + str2;
                final SpannableString ss = new SpannableString(str3);
                ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
                // The red span begins at the end of str1, so only the rest-day part is colored.
                ss.setSpan(fcsRed, str1.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                tvEquip.setText(CommonUtility.connect("\n", trainJoho.getEquip(),
                        trainJoho.getEquipKiji()));
                tvKiji.setText(trainJoho.getKiji());

                // The date label is formatted the same way as in the error path.
                String disDateStr = getString(R.string.dt00800_dispDate);
                String month = "";
                String day = "";
                if (CommonUtility.isNotEmpty(disDate)) {
                    month = disDate.substring(4, 6);
                    if (month.length() == 2 && Integer.parseInt(month, 10) < 10) {
                        month = month.substring(1, 2);
                    }

                    day = disDate.substring(6);
                    if (day.length() == 2 && Integer.parseInt(day, 10) < 10) {
                        day = day.substring(1, 2);
                    }
                } else {
                    Calendar cal = Calendar.getInstance();
                    month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                }
                disDateStr = disDateStr.replace("{0}", month);
                disDateStr = disDateStr.replace("{1}", day);
                tvDispDate.setText(disDateStr);

                // Gray means the train has no stops for the shown date, and black means rows
                // follow.
                if (jse00800dto.trainTimetables.isEmpty()) {
                    tvDispDate.setTextColor(Color.GRAY);
                } else {
                    tvDispDate.setTextColor(Color.BLACK);
                }

                // 停車駅表を表示する
                displayTimetable(jse00800dto.trainTimetables, month, day, jse00800dto.bussinessInfo, jse00800dto);

                // カレンダー情報等を表示する
                bindOtherEvents(jse00800dto);

                if (jse00800dto.bussinessInfo != null) {
                    CommonUtility.isEmpty(jse00800dto.bussinessInfo.getExpenseURL());
                }
                if (jse00800dto.bussinessInfo != null) {
                    CommonUtility.isEmpty(jse00800dto.bussinessInfo.getTermURL());
                }

                // 格式编成表信息
                henseiHyoJohos = jse00800dto.henseiHyoJohos;
                // The formation tables are stored on every success. With none, the callback ends
                // here; otherwise each table's classification becomes one entry of a string array
                // for a spinner-style ArrayAdapter.
                int size = henseiHyoJohos.size();
                if (size == 0) {
                    return;
                }
                String[] arry = new String[size];
                for (int index = 0; index < size; index++) {
                    HenseiHyoJoho henseiHyoJoho = henseiHyoJohos.get(index);
                    arry[index] = henseiHyoJoho.getClassification();
                }

                ArrayAdapter<String> spiAdapter = new ArrayAdapter<String>(DT00800.this,
                        android.R.layout.simple_spinner_item, arry);
                spiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
        };
        // JSE00800の情報を取得する
        CommonUtility.loadCsv(paramSB.toString(), callback);

        // 履歴ファイル
        saveRiyoHistory();
    }

    // 列車時刻表を表示する
    private void displayTimetable(List<TrainTimetable> trainTimetables, final String month,
            final String day, BussinessInfo bussinessInfo, final JSE00800DTO jse00800dto) {
        // Keeps the first table child and removes every row after it before rows are added again.
        if (timetables.getChildCount() > 1) {
            timetables.removeViews(1, timetables.getChildCount() - 1);
        }

        int RGB_247 = Color.rgb(247, 247, 247);

        // With no stops, a single row shows the template filled with month and day, followed by
        // the two calendar hints. Tapping that row rebuilds the calendar from the same reply.
        if (trainTimetables.isEmpty()) {
            String emptyTip_template = getString(R.string.dt00800_empty_timetable_tip);
            String emptyTip_cal1 = getString(R.string.dt00800_empty_cal1_timetable_tip);
            String emptyTip_cal2 = getString(R.string.dt00800_empty_cal2_timetable_tip);
            LinearLayout container_empty_item = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.timetable_item2, null);

            // 日期
            TextView tvDate = (TextView) container_empty_item.findViewById(R.id.dt00800_tvDate);
            emptyTip_template = emptyTip_template.replace("{0}", month);
            emptyTip_template = emptyTip_template.replace("{1}", day);
            tvDate.setText(emptyTip_template + emptyTip_cal1 + emptyTip_cal2);
            container_empty_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarEvent(jse00800dto);
                }
            });
            timetables.addView(container_empty_item);
            int color = getResources().getColor(R.color.dt00800_white);
            container_empty_item.setBackgroundColor(color);
        } else {
            int size = trainTimetables.size();
            // This first pass leaves temp_flg at 1 when the last station matching either list is a
            // departure station. That happens when a departure appears with no later destination,
            // as when the destination comes earlier in the stop order. In that case the second
            // pass highlights rows from the top until a destination row.
            int temp_flg = 0;
            for (int index = 0; index < size; index++) {
                // 出発駅と赤色の線が有れば、車番一覧表色を表示する
                TrainTimetable trainTimetable = trainTimetables.get(index);
                if (ekiIdArr != null && ekiIdArr.length > 0) {
                    for (int en = 0; en < ekiIdArr.length; en++) {
                        if (trainTimetable.getEkiId().equals(ekiIdArr[en])) {
                            temp_flg = 1;
                        }
                    }
                }
                if (destEkiIdArr != null && destEkiIdArr.length > 0) {
                    for (int en = 0; en < destEkiIdArr.length; en++) {
                        if (trainTimetable.getEkiId().equals(destEkiIdArr[en])) {
                            temp_flg = 0;
                        }
                    }
                }
            }

            // Starts at 0, which is not white, so the first unhighlighted row becomes white.
            int arv_bgcolor = 0;
            // 出発駅から到着駅までの区間内であるか
            int dep_flg = 0;
            // Highlighted rows alternate between two shades, one for even indexes and one for odd
            // indexes. Other rows alternate white and light gray, toggled from the previous row's
            // color, so after a highlighted block the next plain row is white.
            for (int index = 0; index < size; index++) {
                boolean isOdd = ((index + 1) % 2 == 0) ? true : false;
                if (temp_flg != 0) {
                    if (isOdd) {
                        arv_bgcolor = Color.parseColor("#FFE09C");
                    } else {
                        arv_bgcolor = Color.parseColor("#FFF1CF");
                    }
                } else if (arv_bgcolor == Color.WHITE) {
                    arv_bgcolor = RGB_247;
                } else {
                    arv_bgcolor = Color.WHITE;
                }

                // 時刻表データを取得する
                TrainTimetable trainTimetable = trainTimetables.get(index);
                // 出発駅と赤色の線が有れば、車番一覧表色を表示する
                if (ekiIdArr != null && ekiIdArr.length > 0) {
                    // A departure match turns highlighting on from that row onward.
                    for (int en = 0; en < ekiIdArr.length; en++) {
                        if (trainTimetable.getEkiId().equals(ekiIdArr[en])) {
                            dep_flg = 1;
                        }
                    }
                }
                // The row's color is fixed before the destination check below, so the destination
                // row itself is still highlighted. With stops A,B,C,D, ekiid B and dest_ekiid C,
                // rows B and C are highlighted.
                if (dep_flg != 0) {
                    if (isOdd) {
                        arv_bgcolor = Color.parseColor("#FFE09C");
                    } else {
                        arv_bgcolor = Color.parseColor("#FFF1CF");
                    }
                }

                // A destination match ends both the wrap-around and the normal section after this
                // row.
                if (destEkiIdArr != null && destEkiIdArr.length > 0) {
                    for (int en = 0; en < destEkiIdArr.length; en++) {
                        if (trainTimetable.getEkiId().equals(destEkiIdArr[en])) {
                            if (temp_flg != 0) {
                                temp_flg = 0;
                            }
                            dep_flg = 0;
                        }
                    }
                }

                TableRow container_item = (TableRow) LayoutInflater.from(this).inflate(
                        R.layout.timetable_item, null);

                // 停車駅
                TextView tvEki = (TextView) container_item.findViewById(R.id.dt00800_tvEki);
                // 着
                TextView tvArv = (TextView) container_item.findViewById(R.id.dt00800_tvArv);
                // 発
                TextView tvDep = (TextView) container_item.findViewById(R.id.dt00800_tvDep);
                // 線
                TextView tvLine = (TextView) container_item.findViewById(R.id.dt00800_tvLine);

                tvEki.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                // DataBind
                tvEki.setText(trainTimetable.getEkiName());
                tvArv.setText(trainTimetable.getArvTime());
                tvDep.setText(trainTimetable.getDepTime());
                tvLine.setText(trainTimetable.getLine());
                // Changed stops show all four cells in red; otherwise only the station name is
                // colored, in blue.
                if (trainTimetable.isChanged()) {
                    tvEki.setTextColor(Color.RED);
                    tvArv.setTextColor(Color.RED);
                    tvDep.setTextColor(Color.RED);
                    tvLine.setTextColor(Color.RED);
                } else {
                    tvEki.setTextColor(Color.BLUE);
                }

                tvEki.setBackgroundColor(arv_bgcolor);
                tvArv.setBackgroundColor(arv_bgcolor);
                tvDep.setBackgroundColor(arv_bgcolor);
                tvLine.setBackgroundColor(arv_bgcolor);

                // Tapping a station opens DT00700 for that station at this train's time there.
                tvEki.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lock stays set until onResume, so further taps are ignored while
                        // DT00700 opens.
                        if (!lockFlg) {
                            lockFlg = true;

                            String ekiId = trainTimetable.getEkiId();
                            // The arrival time is used when present, and the departure time
                            // otherwise.
                            String time = CommonUtility.isEmpty(trainTimetable.getArvTime()) ?
                                          trainTimetable.getDepTime() : trainTimetable.getArvTime();

                            // For example, "9:05" becomes "905" and then "0905", and with disDate
                            // prepended the value takes the form yyyyMMddHHmm. When disDate is
                            // empty, only HHmm is sent.
                            time = time.replace(":", "");
                            if (time.length() == 3) {
                                time = "0" + time;
                            }
                            Log.v("disDate", disDate);
                            time = disDate + time;

                            // パラメータ
                            StringBuilder paramSB = new StringBuilder();
                            // The extra uses the same "params" query form that DT00800 itself
                            // reads.
                            paramSB.append("gamenid");
                            paramSB.append("=");
                            paramSB.append("DT00700");
                            paramSB.append("&");
                            paramSB.append("ekiid");
                            paramSB.append("=");
                            paramSB.append(ekiId);
                            paramSB.append("&");
                            paramSB.append("time");
                            paramSB.append("=");
                            paramSB.append(time);
                            Log.v(TAG, "[params]" + paramSB.toString());
                            //駅別時刻表へ
                            Intent intent = new Intent();
                            intent.setClass(DT00800.this, DT00700.class);
                            intent.putExtra("params", paramSB.toString());
                            startActivity(intent);

                        }
                    }
                });

                timetables.addView(container_item);
            }
        }
    }

    /**
     * For each of the recordCount detail records, inflates a formation row, binds its texts and
     * loads its image from "img_hensei/" under the app files directory. Each bitmap and image view
     * is added to the tracked lists for onStop.
     */
    private void displayHenseiJoho(HenseiHyoJoho henseiHyoJoho) {
        int recordCount = henseiHyoJoho.getRecordCount();
        for (int index = 0; index < recordCount; index++) {

            HenseiHyoDetailJoho hensei = henseiHyoJoho.getHenseiHyoDetailJohos().get(index);

            LinearLayout container_item = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.hensei_item, null);

            // 車番
            TextView tvVehicle = (TextView) container_item.findViewById(R.id.dt00800_tvVehicle);
            // 左側
            TextView tvLeftSide = (TextView) container_item.findViewById(R.id.dt00800_tvLeftSide);
            //編成
            ImageView ivHensei = (ImageView) container_item.findViewById(R.id.dt00800_ivHensei);

            // 右側
            TextView tvRightSide = (TextView) container_item.findViewById(R.id.dt00800_tvRightSide);
            // 最後尾
            TextView tvComment = (TextView) container_item.findViewById(R.id.dt00800_tvComment);

            // DataBind
            tvVehicle.setText(hensei.getTitle());
            tvLeftSide.setText(hensei.getLeftSide());
            tvRightSide.setText(hensei.getRightSide());
            tvComment.setText(hensei.getComment());

            // ImagePath
            int[] w = new int[2];       // 1枚目のImageのサイズ(w ,h)
            // Passing 1 as the sample size lets loadBitmap write the image's unsampled width and
            // height into w.
            Bitmap bmp = loadBitmap(
                    getFilesDir()+"/img_hensei/"+ hensei.getImagePath(),
                    1,
                    w,
                    0);
            bitmaps.add(bmp);
            // 選択された列車は縦型の編成表があるならば、縦画像サイズを設定する
            if (w[1] > w[0]) {
                // A portrait image gets a height scaled to the screen width. For example, a
                // 400×1000 image on a 1080-pixel-wide screen gets 1000*1080/400 = 2700.
                // Multiplying before dividing keeps integer precision.
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels;
                int height = w[1] * width / w[0];
                ivHensei.getLayoutParams().height = height;
            }
            ivHensei.setImageBitmap(bmp);
            imageViews.add(ivHensei);


            // The last record hides its bottom divider.
            if (index == recordCount - 1) {
                container_item.findViewById(R.id.dt00800_vLine).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds and, when requestWh is 1, records the
     * width and height in imageSize. The second decodes with the final sample size in RGB_565.
     */
    private Bitmap loadBitmap(String imagePath, int requestWh, int[] imageSize, int count) {
        // 圧縮
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;

            options.inSampleSize = requestWh;
            BitmapFactory.decodeFile(imagePath, options);

            // size
            int imagesize = (int) Math.max(options.outWidth, options.outHeight);

            // 画像の元のサイズを取得する
            if (requestWh == 1) {
                imageSize[0] = options.outWidth;// width
                imageSize[1] = options.outHeight;// height
            }

            // Raises the sample size until the divided size is below 4096, dividing the running
            // value at each step. For 10000 px, the value becomes 5000 at size 2 and then 1666 at
            // size 3, so the sample size is 3.
            while (imagesize >= 4096) {
                requestWh = requestWh + 1;
                imagesize = imagesize / requestWh;
            }

            options.inSampleSize = requestWh;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // 3回目の失敗で縮小率を上げて再試行する
            System.gc();
            // Each OutOfMemoryError triggers a gc and another attempt. Every third failure in a
            // row increases the sample size by 1 and resets the counter. imageSize is rewritten
            // only while the sample size is still 1.
            count = count + 1;
            if (count > 2) {
                requestWh = requestWh + 1;
                count = 0;
            }
            return loadBitmap(imagePath, requestWh, imageSize, count);
        }
    }

    private JSE00800DTO analyzeJSE00800Csv(String strCsv) {
        String[] arry = strCsv.split("\n");
        int size = arry.length;

        JSE00800DTO jse00800dto = new JSE00800DTO();
        int lineNum = 0;
        String strRecord = null;
        int runnDayRecord = 0;
        // 直前の件数行
        int recordLine = 0;
        // 現在のブロックの最終行
        int retableNum = 0;
        int timetablesRecord = 0;
        int henseiLine = 0;
        TrainTimetable trainTimetable = null;
        HenseiHyoJoho henseiHyoJoho = null;
        int runntableNum = 0;

        for (int index = 0; index < size; index++) {
            strRecord = arry[index];
            lineNum = index;
            if (lineNum == 1) { // エラー情報
                jse00800dto.errorJoho = new ErrorJoho(strRecord);
            } else if (lineNum == 2) { // 列車情報

                jse00800dto.trainJoho = new TrainJoho(strRecord);
            } else if (lineNum == 3) {// 運転日カレンダー
                // retableNum marks the last line of the block just announced, and recordLine marks
                // the count line itself.
                runnDayRecord = Integer.parseInt(strRecord);
                recordLine = lineNum;
                retableNum = lineNum + runnDayRecord;
            } else if (runnDayRecord > 0 && lineNum > recordLine && lineNum <= retableNum) {// 運転日カレンダー.情報を設定する
                RunningDayCalendar calendar = new RunningDayCalendar(strRecord);
                jse00800dto.runningDayCalendars.add(calendar);
            } else if (recordLine == 3 && lineNum == retableNum + 1) { // 時刻表長さ
                timetablesRecord = Integer.parseInt(strRecord);
                recordLine = lineNum;
                retableNum = lineNum + timetablesRecord;
                runnDayRecord = 0;// 運転日カレンダーで、設定初期化
            } else if (timetablesRecord > 0 && lineNum > recordLine
                    && lineNum <= retableNum) {// 時刻表を設定する
                trainTimetable = new TrainTimetable(strRecord);
                jse00800dto.trainTimetables.add(trainTimetable);

            } else if (timetablesRecord >= 0 && lineNum == retableNum + 1) { // 事業者情報
                jse00800dto.bussinessInfo = new BussinessInfo(strRecord);
            } else if (timetablesRecord >= 0 && lineNum == retableNum + 2) { // 編成表長さ
                // recordLine moves to this count line so that only later lines are read as
                // formation data.
                runntableNum = Integer.parseInt(strRecord);
                recordLine = lineNum;
                timetablesRecord = 0;// 時刻表で、設定初期化

            } else if (runntableNum > 0 && lineNum > recordLine && henseiLine == 0) { // 編成表情報
                henseiHyoJoho = new HenseiHyoJoho(strRecord);
                jse00800dto.henseiHyoJohos.add(henseiHyoJoho);
                henseiLine = henseiHyoJoho.getRecordCount();
            } else if (henseiLine > 0 && lineNum > recordLine) {
                henseiHyoJoho.addDetailJoho(strRecord);
                henseiLine--;
            }
        }

        return jse00800dto;

    }

    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * Does nothing until a reply has succeeded. The label drops "●" from the train name and
     * encodes newlines as "%0a". The saved query reopens this screen with the first train-id
     * segment and the raw station parameters but no date, so a reopened bookmark shows the default
     * date.
     */
    @Override
    protected void onClickBookmark() {
        Log.v(TAG, "invoke onClick() on btnBookMark");
        if (jse00800dto == null) {
            return;
        }
        TrainJoho trainJoho = jse00800dto.trainJoho;
        String trainName = trainJoho.getTrainName().replaceAll("●", "");


        String trainId = preTrainId;
        String ekiId = preEkiId;
        String destEkiId = preDestEkiId;
        Bookmark bm = new Bookmark("DT00800");
        bm.setBrief(getString(R.string.dt00800_bookmarkHint) + trainName.replaceAll("\n", "%0a"));
        bm.setInfo("gamenid=DT00800&trainid=" + trainId + "&ekiid=" + ekiId + "&dest_ekiid=" + destEkiId);
        CommonUtility.saveBookmark(this, getString(R.string.dt00800_bookmarkHint) + trainName, bm);
    }

    /**
     * Opens the DT00300 settings screen.
     */
    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlocks station taps after returning from DT00700.
        lockFlg = false;

        LinearLayout day_erea = (LinearLayout) findViewById(R.id.day_erea);
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) day_erea.getLayoutParams();
        View running_day_normal_mark = day_erea.findViewById(R.id.running_day_normal_mark);
        TextView running_day_normal = (TextView) day_erea.findViewById(R.id.running_day_normal);
        LinearLayout running_day_large = (LinearLayout) findViewById(R.id.running_day_large);

        String strSize = CommonUtility.getStrProperty(this,
                R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));
        // The "large" size setting shifts the day area right by 30dp with 5dp padding and shows
        // the large running-day view. Any other value sets the left margin to 0 with 15dp left
        // padding and shows the normal mark and text instead.
        if (strSize.contains(getString(R.string.title_dt00300_large))) {
            mp.setMargins(CommonUtility.dip2px(this, 30), mp.topMargin, mp.rightMargin,
                    mp.bottomMargin);
            day_erea.setLayoutParams(mp);
            day_erea.setPadding(CommonUtility.dip2px(this, 5), CommonUtility.dip2px(this, 5),
                    CommonUtility.dip2px(this, 5), CommonUtility.dip2px(this, 5));

            running_day_normal_mark.setVisibility(View.GONE);
            running_day_normal.setVisibility(View.GONE);
            running_day_large.setVisibility(View.VISIBLE);

        } else { //小、中
            mp.setMargins(0, mp.topMargin, mp.rightMargin,
                    mp.bottomMargin);
            day_erea.setLayoutParams(mp);
            day_erea.setPadding(CommonUtility.dip2px(this, 15), CommonUtility.dip2px(this, 5),
                    CommonUtility.dip2px(this, 5), CommonUtility.dip2px(this, 5));

            running_day_normal_mark.setVisibility(View.VISIBLE);
            running_day_normal.setVisibility(View.VISIBLE);
            running_day_large.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes a history record only when a reply has succeeded. The record holds the label, the
        // screen id, the reopening query and the current timestamp, written in append mode with a
        // limit argument of 15.
        if (jse00800dto == null) {
            return;
        }

        TrainJoho trainJoho = jse00800dto.trainJoho;
        String trainName = trainJoho.getTrainName().replaceAll("●", "");

        String trainId = preTrainId;
        String ekiId = preEkiId;
        String destEkiId = preDestEkiId;

        CommonUtility
                .writeFile(
                        this,
                        R.string.Comm_DT00800_History_File,
                        new String[] {
                                getString(R.string.dt00800_bookmarkHint) + trainName.replaceAll("\n", "%0a"),
                                "DT00800",
                                "gamenid=DT00800&trainid=" + trainId + "&ekiid=" + ekiId + "&dest_ekiid=" + destEkiId,
                                CommonUtility.getCurrentFormatDate()
                        },
                        Context.MODE_APPEND, 15);
    }

    @Override
    protected void onStop() {
        // Recycles each tracked bitmap that is not yet recycled, then removes the bitmaps from
        // their views and empties both lists so that nothing recycled stays referenced.
        for (int index = 0; index < bitmaps.size(); index++) {
            Bitmap bmp = bitmaps.get(index);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        for (int i = 0; i < imageViews.size(); i++) {
            ImageView iv = imageViews.get(i);
            if (iv != null) {
                iv.setImageBitmap(null);
            }
        }
        imageViews.clear();
        bitmaps.clear();

        System.gc();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
