package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.OnWheelChangedListener;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;

public class DT00900  extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {
    public static final String TAG;

    /* データを保持するフィールド */
    private String preDate;
    private String iniDate;
    private int preRiyohiTypeId;
    private int selectedRiyohiType;
    private int selectedRiyohi;
    private RiyohiJoho selectedRiyohiJoho;
    private static int selectedRiyohiTypeTemp;
    private static int selectedRiyohiTemp;

    private boolean beforeDayMoveFlg;
    private boolean lockFlg;
    private static boolean isShowDatePickerDialog;
    private AlertDialog dialog;

    private ImageView btnDT00901;
    private Button btnRiyohi;

    private TableAdapter2 tableAdapter2;
    private float tempScale;

    private String preSenkuid;
    private String preEkiId;
    private String preModifyDate;

    Handler handlerUnko;

    private void requestUnkoJoho(final JSE00900DTO dto) {
        Log.v(TAG, "invoke requestUnkoJoho()");
        try {
            // The response arrives through handlerUnko. Any exception while building or sending
            // the request is printed and the request is dropped.
            String params = "linename=" + CommonUtility.convertToURLParamWithEncode(dto.unkoJohos);
            CommonUtility.requestCsv(this, "https://sp.app-host.example/sp/digital/unko_umu.php",
                    params, 20000, handlerUnko, false);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * date wheelの日付設定
     */
    private void updateDateWheel(final JSEC0001DTO dto) {

        // On an error the button shows today and only reports the error message. No dialog is
        // offered.
        if (dto.errorJoho.isError()){
            Date date = new Date();
            String dispDate = CommonUtility.getFormatYMDE(date, "yyyy年M月d日");

            preDate = CommonUtility.getFormatString(date, "yyyyMMdd");

            // Spaces are removed so the button text can match the space-free datas2 entries when
            // the dialog looks up the current date.
            dispDate = dispDate.replace(" ", "");
            btnRiyohi.setText(dispDate);
            btnRiyohi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0001);
                }
            });
            return;
        }
        setBtnRiyohi(dto);
        btnRiyohi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops a second dialog from opening on a repeated tap. The flag is cleared only
                // in the dismiss listener.
                if (lockFlg) {
                    return;
                }
                lockFlg = true;

                LayoutInflater inflater = LayoutInflater.from(DT00900.this);
                View view = inflater.inflate(R.layout.riyohi_select_dialog, null);

                int size = dto.riyohiTypeJohos.size();
                String[] riyohiTypeItems = new String[size];
                int dateIndex = -1;
                for (int i = 0; i < size; i++) {
                    riyohiTypeItems[i] = dto.riyohiTypeJohos.get(i).getName();
                    if ("指定日".equals(riyohiTypeItems[i])) {
                        dateIndex = i;
                    }
                }
                final WheelView wheelView01 = (WheelView) view.findViewById(R.id.wheelView01);
                wheelView01.setVisibleItems(3);
                final WheelViewAdpater adapter01 = new WheelViewAdpater(DT00900.this, riyohiTypeItems);
                wheelView01.setViewAdapter(adapter01);
                // -1 means no type chosen yet, so the wheel starts on the 指定日 entry.
                if (selectedRiyohiType == -1) {
                    selectedRiyohiType = dateIndex;
                }
                wheelView01.setCurrentItem(selectedRiyohiType);

                String currentDate = btnRiyohi.getText().toString();

                int dateLength = dto.riyohiJohos.size();
                final String[] datas = new String[dateLength];
                String[] datas2 = new String[dateLength];
                final List<Integer[]> textColors = new ArrayList<Integer[]>();

                dateIndex = -1;
                for (int i = 0; i < dateLength; i++) {
                    RiyohiJoho j = dto.riyohiJohos.get(i);

                    datas[i] = j.toString();
                    datas2[i] = j.toString().replace(" ", "");

                    // The current button text selects the starting row of the date wheel. If
                    // nothing matches, dateIndex stays -1.
                    if (datas2[i].equals(currentDate)) {
                        dateIndex = i;
                    }

                    Integer[] rgb = new Integer[3];
                    // Same rule as the button color: holidays and Sundays red, Saturdays blue,
                    // others black.
                    if ("祝".equals(j.getYohi()) || "日".equals(j.getYohi())) {
                        rgb[0] = 255;
                        rgb[1] = 0;
                        rgb[2] = 0;
                    } else if ("土".equals(j.getYohi())) {
                        rgb[0] = 0;
                        rgb[1] = 0;
                        rgb[2] = 255;
                    } else {
                        rgb[0] = 0;
                        rgb[1] = 0;
                        rgb[2] = 0;
                    }
                    textColors.add(rgb);
                }
                final WheelView wheelView02 = (WheelView) view.findViewById(R.id.wheelView02);
                wheelView02.setVisibleItems(3);

                String[] datas3;
                boolean colorFlg = false;
                if (selectedRiyohi == -1 && "指定日".equals(riyohiTypeItems[selectedRiyohiType])) {
                    selectedRiyohi = dateIndex;
                    datas3 = datas;
                    colorFlg = true;

                } else if (!"指定日".equals(riyohiTypeItems[selectedRiyohiType])) {
                    String[] temp = new String[1];
                    temp[0] = "―";
                    selectedRiyohi = 0;
                    datas3 = temp;

                } else {
                    datas3 = datas;
                    colorFlg = true;
                }

                WheelViewAdpater adapter02;
                if (colorFlg) {
                    adapter02 = new WheelViewAdpater(DT00900.this, datas3, textColors);
                } else {
                    adapter02 = new WheelViewAdpater(DT00900.this, datas3, null);
                }

                // The adapter's data is swapped in place when the type wheel changes, so the
                // listeners need this final reference.
                final WheelViewAdpater temp02 = adapter02;
                wheelView02.setViewAdapter(adapter02);
                wheelView02.setCurrentItem(selectedRiyohi);

                wheelView01.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        selectedRiyohiTypeTemp = newValue;

                        // Switching back to the type that was confirmed restores its date.
                        // Switching from another type starts on today.
                        if ("指定日".equals(adapter01.getItemText(newValue))) {
                            temp02.datas = datas;
                            temp02.textColors = textColors;

                            if (selectedRiyohiType == newValue) {
                                wheelView02.setCurrentItem(selectedRiyohi);

                            } else {
                                Date date = new Date();
                                // Keeps the space before the weekday because datas, unlike datas2,
                                // still contains spaces.
                                String strDate = (new SimpleDateFormat("yyyy年M月d日")).format(date) + " (" + CommonUtility.getDispShortMonthStr(date) + ")";
                                int day = CommonUtility.getIndex(datas, strDate);

                                wheelView02.setCurrentItem(day);
                            }

                            // Redraw the wheel after its data was replaced.
                            wheelView02.invalidateWheel(true);

                        } else {
                            String[] temp = new String[1];
                            temp[0] = "―";
                            temp02.datas = temp;
                            temp02.textColors = null;

                            wheelView02.setCurrentItem(0);
                            wheelView02.invalidateWheel(true);
                        }
                    }
                });
                wheelView02.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        selectedRiyohiTemp = newValue;
                    }
                });

                // The static temp fields outlive this instance, so a dialog that was open earlier
                // reopens on the wheel positions chosen then.
                if (isShowDatePickerDialog) {
                    wheelView01.setCurrentItem(selectedRiyohiTypeTemp);
                    wheelView02.setCurrentItem(selectedRiyohiTemp);
                }

                dialog = new AlertDialog.Builder(DT00900.this)
                        .setCustomTitle(view)
                        .create();
                // Not cancelable, so it closes only through the two buttons, both of which reset
                // the temp positions.
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        lockFlg = false;
                    }
                });
                dialog.show();
                isShowDatePickerDialog = true;

                Button btnSetting = (Button) view.findViewById(R.id.btnSetting);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetSelectedRiyohiTemp();
                    }
                });

                btnSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both wheels are read before saveSearchData runs so that the new choice
                        // is what gets saved.
                        selectedRiyohiType = wheelView01.getCurrentItem();
                        selectedRiyohi = wheelView02.getCurrentItem();

                        saveSearchData();

                        if ("指定日".equals(adapter01.getItemText(selectedRiyohiType))) {
                            if(tableAdapter2 != null) {
                                // Keeps the current table scale before a new search starts.
                                tempScale = tableAdapter2.scale;
                            }
                            selectedRiyohiJoho = dto.riyohiJohos.get(selectedRiyohi);
                            // preDate becomes yyyyMMdd, which sends setBtnRiyohi into the
                            // 8-character branch.
                            preDate = selectedRiyohiJoho.getYear()
                                    + CommonUtility.addZero(selectedRiyohiJoho.getMonth(), 2)
                                    + CommonUtility.addZero(selectedRiyohiJoho.getDay(), 2);

                            startSearchVerticalTimetable();

                        } else {
                            if(tableAdapter2 != null) {
                                tempScale = tableAdapter2.scale;
                            }
                            preRiyohiTypeId = dto.riyohiTypeJohos.get(selectedRiyohiType).getId();
                            // The id is stored as text. As long as it is not 8 characters long, it
                            // is read back as a type and not as a date.
                            preDate = "" + preRiyohiTypeId;

                            // 指定日データをクリア
                            selectedRiyohiJoho = null;

                            startSearchVerticalTimetable();
                        }

                        getSearchData();

                        dialog.dismiss();
                        resetSelectedRiyohiTemp();
                    }
                });
            }
        });

        checkToShowDatePickerDialog();
    }

    private boolean checkHoliday(String currentDate, JSEC0001DTO dto){
        boolean holidayFlg = false;
        for(RiyohiJoho j : dto.riyohiJohos) {
            String strMonth = String.format("%1$02d", j.getMonth());
            String strDay = String.format("%1$02d", j.getDay());
            // Builds yyyyMMdd with zero padding, so month 3 and day 7 become "0307" after the
            // year, in the same form as currentDate.
            String date = String.valueOf(j.getYear()) + strMonth + strDay;
            if(date.equals(currentDate) && j.toString().contains("祝")){
                // 祝日
                holidayFlg = true;

                break;
            }
        }
        return holidayFlg;
    }

    /**
     * btnRiyohi表示
     */
    private void setBtnRiyohi(final JSEC0001DTO dto) {
        btnRiyohi.setBackgroundResource(R.drawable.round_view_white_selector);
        btnRiyohi.setTextColor(Color.BLACK);

        String dispDate = null;

        // preDate has two forms. Eight characters mean a yyyyMMdd date; anything else is a riyohi
        // type id written as text. Empty means no earlier choice.
        if (CommonUtility.isEmpty(preDate)) {
            // 前回の値がない場合

            // 表示する日付を判断
            Calendar cal = Calendar.getInstance();

            Date currentDate = null;

            int hour = cal.get(Calendar.HOUR_OF_DAY);

            if(hour >= 0 && hour <= 3) {
                // 0時～3時台の場合は1日戻す
                cal.add(Calendar.DATE, -1);

                // Records that the shown day was moved back, so between 0:00 and 3:59 the previous
                // day's date is displayed.
                beforeDayMoveFlg = true;

            }
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            StringBuilder currentDateStr = new StringBuilder();
            currentDateStr = currentDateStr.append(year).append(String.format("%1$02d", month)).append(String.format("%1$02d", day));
            // 祝日チェック
            boolean holidayFlg = checkHoliday(currentDateStr.toString(), dto);

            if(holidayFlg){
                dispDate = CommonUtility.getFormatString(cal.getTime(), "yyyy年M月d日(祝)");

            }
            else {
                dispDate = CommonUtility.getFormatYMDE(cal.getTime(), "yyyy年M月d日");
            }
            currentDate = cal.getTime();

            // Only iniDate is set here and preDate stays empty, so this branch runs again on the
            // next call.
            iniDate = CommonUtility.getFormatString(currentDate, "yyyyMMdd");

            dispDate = dispDate.replace(" ", "");
            btnRiyohi.setText(dispDate);

        } else if (preDate.length() == 8) {

            int size = dto.riyohiJohos.size();
            int i = -1;
            for (i = 0; i < size; i++) {
                RiyohiJoho j = dto.riyohiJohos.get(i);
                String date = j.getYear() + CommonUtility.addZero(j.getMonth(), 2) + CommonUtility.addZero(j.getDay(), 2);
                if (date.equals(preDate)) {
                    dispDate = j.toString();
                    dispDate = dispDate.replace(" ", "");
                    btnRiyohi.setText(dispDate);
                    break;
                }
            }

            // 該当する日付がない場合
            if (i == size) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);

                Date currentDate = null;

                if (CommonUtility.getHoliday(year, month, day) == 1){
                    // This branch asks CommonUtility.getHoliday instead of the dto list. The space
                    // before (祝) is removed below.
                    dispDate = CommonUtility.getFormatString(cal.getTime(), "yyyy年M月d日 (祝)");
                } else {
                    dispDate = CommonUtility.getFormatYMDE(cal.getTime(), "yyyy年M月d日");
                }

                currentDate = cal.getTime();
                preDate = CommonUtility.getFormatString(currentDate, "yyyyMMdd");

                dispDate = dispDate.replace(" ", "");
                btnRiyohi.setText(dispDate);
            }

        } else {

            int size = dto.riyohiTypeJohos.size();
            int i = -1;
            for (i = 0; i < size; i++) {
                RiyohiTypeJoho j = dto.riyohiTypeJohos.get(i);
                // Matches either the stored type id or the id kept as text in preDate.
                // selectedRiyohiType is set so the dialog wheel opens on this type.
                if (j.getId() == preRiyohiTypeId || (preDate != null && preDate.equals(String.valueOf(j.getId())))) {
                    dispDate = j.getName().replace(" ", "");
                    btnRiyohi.setText(dispDate);
                    selectedRiyohiType = i;
                    break;
                }

            }

            // 該当する種別がない場合
            if (i == size) {

                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);

                StringBuilder currentDateStr = new StringBuilder();
                currentDateStr = currentDateStr.append(year).append(String.format("%1$02d", month)).append(String.format("%1$02d", day));
                // 祝日チェック
                boolean holidayFlg = checkHoliday(currentDateStr.toString(), dto);

                if(holidayFlg){
                    dispDate = CommonUtility.getFormatString(cal.getTime(), "yyyy年M月d日(祝)");
                }
                else {
                    dispDate = CommonUtility.getFormatYMDE(cal.getTime(), "yyyy年M月d日");
                }
                dispDate = dispDate.replace(" ", "");
                btnRiyohi.setText(dispDate);
            }
        }

        // The color is taken from the displayed text, so the holiday and weekday markers in the
        // label decide it: red for holidays and Sundays, blue for Saturdays.
        String date = btnRiyohi.getText().toString();
        if (date.contains("祝") || date.contains("(日)")) {
            btnRiyohi.setTextColor(Color.RED);
        }
        else if (date.contains("(土)")) {
            btnRiyohi.setTextColor(Color.BLUE);
        }
        else {
            btnRiyohi.setTextColor(Color.BLACK);
        }

            // preDate with a length other than 8 holds a riyohi type id as text, so parseInt reads
            // that id. Ids of 4 and up are highlighted while today is before preModifyDate, ids
            // below 3 once today is past it, and id 3 never is.
            if(preDate != null && preDate.length() != 8) {
                if( Integer.parseInt(preDate) >= 4) {
                    if(CommonUtility.isNotEmpty(preModifyDate)) {
                        Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
                        Date now = new Date();

                        if (now.before(modifyDate)) {
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                }
                else if(Integer.parseInt(preDate) < 3) {
                    if (CommonUtility.isNotEmpty(preModifyDate)) {
                        Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
                        Date now = new Date();

                        if (now.after(modifyDate)) {
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                }

        }
        else if (preDate != null && preDate.length() == 8) {
                // 修正日をまたいで利用日を参照する場合

                Date now = new Date();

                if(CommonUtility.isNotEmpty(preModifyDate) ) {

                    Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
                    Date refDate = CommonUtility.getDateByString(preDate, "yyyyMMdd");
                    boolean currentAfterFlg = now.before(modifyDate);
                    // A reference date on the modify date itself counts as after it. The button
                    // turns red whenever today and the reference date fall on opposite sides of
                    // preModifyDate.
                    boolean refAfterFlg = refDate.after(modifyDate) || refDate.equals(modifyDate);

                    if (currentAfterFlg) {

                        // 現在日が修正日より前の場合
                        // 参照日が修正日以降の場合
                        if(refAfterFlg){
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                    else {
                        // 現在日が修正日以降の場合

                        // 参照日が修正日より前の場合
                        if(!refAfterFlg) {
                            // 表記を変更
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                }
            }
    }

    private void getCustomizeDataState() {

        CommonUtility.Callback callback = new CommonUtility.Callback() {
            @Override
            public void invoke(String response) {
                if(btnDT00901 == null) {
                    btnDT00901 = (ImageView) findViewById(R.id.btnDT00901);
                }

                // カスタマイズ管理データを取得
                String[] res = response.split("\n");
                if(res.length < 2) {
                    // データ取得失敗
                    btnDT00901.setImageResource(R.drawable.dt00900_clock);
                    return;
                }

                String[] results = res[1].split(",");

                if(!"0".equals(results[0])) {
                    btnDT00901.setImageResource(R.drawable.dt00900_clock);
                    return;
                }

                results = res[2].split(",");
                if("1".equals(results[0])) {
                    // カスタマイズしている場合
                    btnDT00901.setImageResource(R.drawable.dt00900_clock_open);

                }
                else {

                    // カスタマイズしていない場合
                    btnDT00901.setImageResource(R.drawable.dt00900_clock);
                }

            }
        };

        CommonUtility.loadCsv("target=JSE00905" + "&senkuid=" + preSenkuid, callback);
    }

    private boolean scrollTo(Date targetDate, JSE00900DTO dto, int scrollOption, final boolean toInitializedPosition) {

        int row = 0;
        // The "Hmm" pattern without padding gives 9:05 as "905", which compares numerically with
        // the timetable cells.
        String targetTime = CommonUtility.getFormatString(targetDate, "Hmm");

        int xIndex = -1;
        int yIndex = -1;
        int eki = 0;

        int size = dto.ekiToriJohos.size();

        int base = Integer.parseInt(targetTime);

        // A station kept from before wins unless the initial position is requested. Otherwise the
        // base station column is used.
        if(CommonUtility.isNotEmpty(preEkiId) && !toInitializedPosition) {
            for (eki = 0; eki < size; eki++) {
                if (preEkiId.equals(dto.ekiToriJohos.get(eki).getId())) {
                    xIndex = eki;
                    break;
                }
            }

        } else if(toInitializedPosition) {
            int a01 = -1;

            for (eki = 0; eki < size; eki++) {
                // Remembers the first A01 column as the fallback when no base station is flagged.
                if(toInitializedPosition && a01 == -1 && "A01".equals(dto.ekiToriJohos.get(eki).getType())) {
                    a01 = eki;
                }

                if (dto.ekiToriJohos.get(eki).isBaseEkiFlg()) {
                    xIndex = eki;
                    break;
                }
            }

            // 基準駅がない場合は最初のA01の列を使う
            if(xIndex == -1) {
                xIndex = a01;
            }

        } else {
            for (eki = 0; eki < size; eki++) {
                if (dto.ekiToriJohos.get(eki).isBaseEkiFlg()) {
                    xIndex = eki;
                    break;
                }
            }
        }


        // Without a column there is nothing to scroll to, and the caller receives false.
        if(xIndex == -1) {
            return false;
        }

        size = dto.timetableJohos.size();


        for (; row < size; row++) {
            int value = 0;
            try {
                // Cells that are not numbers count as 0, so they only match when base is 0.
                value = Integer.parseInt(dto.timetableJohos.get(row)[xIndex]);
            } catch (NumberFormatException e) {}

            // The first row whose time is at or after the target becomes the vertical position. If
            // no row reaches it, yIndex stays -1.
            if (value >= base) {
                yIndex = row;
                break;
            }
        }

        // Scrolls only when some index is past the origin.
        if(yIndex > 0 || xIndex > 0) {
            scrollTo(yIndex, xIndex, scrollOption);
        }

        return true;
    }


}
