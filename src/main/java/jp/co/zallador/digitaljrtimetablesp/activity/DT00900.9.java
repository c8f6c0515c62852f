package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.SimpleArrayAdapter;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * @className DT00900
 * @desc  縦型時刻表画面
 */
public class DT00900 extends BaseActivity
        implements View.OnTouchListener,
        TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {

    public static final String TAG;

    // 列車ID
    private List<String> cusColIds;
    // 駅IDと種別
    private List<String> cusRowIds;
    private boolean upDownFlg;
    private boolean saveFlg;
    private boolean markFlg;
    private String preLang;
    private String preSenkuid;
    private String preDate;
    private String preTrainId;
    private String preTrainMark;
    private ViewOnTouchListener lock;
    private boolean customFlg;
    private CountDownLatch initDateLatch;
    private CountDownLatch latch;

    private String params;
    private boolean lockFlg;
    private AdapterObserver observer;
    private int trainRow;
    private AlertDialog dialog;

    /**
     * 同時に一つのセルだけがタッチを処理するようにするリスナー
     */
    class ViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            tapFlag = true;

            int action = event.getAction();

            // A touch-down on any other cell is swallowed while one cell holds the lock, so its
            // click and long-click never fire. Returning false everywhere else lets the view's own
            // click handling run. Each bound cell gets its own listener instance, so the lock is
            // held by one cell binding at a time.
            if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (lock == null && action == MotionEvent.ACTION_DOWN) {
                lock = this;
            }
            if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
                lock = null;
            }

            return false;
        }
    }

    class TableAdapter2 extends BaseTableAdapter {

        private Context context;
        // 時刻表示行が始める位置
        private int firstBottomIndex = -1;

        private AdapterObserver observer;
        private List<EkiToriJoho> ekiToriJohos;
        private List<String[]> colors;
        private List<String[]> timetableJohos;
        private DT00900ResourceSet resourceSet;

        public float scale = 1;

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getWidth(int index) {
            // Index -1 is the fixed header column, whose width is the sum of the two A01 parts.
            // Every other column uses unitWidth. The scaled value is truncated, so a unitWidth of
            // 45 at scale 1.5 gives 67.
            return (int) ((index == -1 ? (resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) : resourceSet.unitWidth)*scale);
        }

        @Override
        public int getHeight(int index) {
            // The index is ignored. The height is the sum of every row from firstBottomIndex to
            // the end. For example, rows of 20, 30 and 40 at scale 0.5 give 45.
            int px = 0;

            for (int i = 0; i < ekiToriJohos.size() - firstBottomIndex; i++) {
                px += getPixel(firstBottomIndex + i);
            }

            return (int) (px * scale);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Type 0 is the header column (-1) and type 1 is every other cell, matching the count
            // of 2 above.
            return column == -1 ? 0 : 1;
        }

        private int getPixel(int index) {
            // Maps a row's type code to its height. Any type not listed, such as B10 or a null
            // type, gets 0 and takes no height.
            return ("C01".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightC01
                    : ("B19".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB19
                    : ("B18".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB18
                    : ("B17".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB17
                    : ("B16".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB16
                    : ("B15".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB15
                    : ("B14".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB14
                    : ("B13".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB13
                    : ("B12".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB12
                    : ("B11".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB11
                    : ("B09".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB09
                    : ("B08".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB08
                    : ("B07".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB07
                    : ("B06".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB06
                    : ("B05".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB05
                    : ("B04".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB04
                    : ("B03".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB03
                    : ("B02".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB02
                    : ("B01".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB01
                    : ("A01".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightA01
                    : ("A00".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightA00 : 0;
        }

        private int getTextSize(int row, int column) {
            // Row and column are ignored, so every cell gets the same scaled base size. The
            // B13/B14 rows and row 0 override it afterwards.
            return (int) (resourceSet.textSize * scale);
        }

        /**
         * The row picks the station entry and the field inside a column's string array. The column
         * picks that array and its colour pair.
         */
        private void createTimetableView(View parentView, final int row, final int column) {
            final String[] joho = timetableJohos.get(column);
            final EkiToriJoho tori = ekiToriJohos.get(row);
            final String[] colorJohos = colors.get(column);

            // Cell views are reused through the holder tag, so every property set by any branch
            // below is reset first. Otherwise text, image, flag, click state and listeners from
            // the previous binding would stay on the reused view.
            TableItemHolder holder = (TableItemHolder) parentView.getTag();

            TableCellTextView tcTv = holder.textView1;
            tcTv.setText("");
            tcTv.setLang(preLang);
            tcTv.setImagePath("");
            tcTv.setFlag("");
            tcTv.setVisibility(View.VISIBLE);
            tcTv.setClickable(false);
            tcTv.setLongClickable(false);
            tcTv.setOnTouchListener(null);
            tcTv.setScale(scale);

            // Background calls below override one another in order: column striping, then the
            // section colour, then the no-passage grey, then the selected highlight. The selected
            // highlight therefore always wins.
            tcTv.setBackgroundResource((column % 2) == 0 ? R.drawable.table_button_2 : R.drawable.table_button_3);
            tcTv.setTextSize(getTextSize(row, column));
            tcTv.setColor("#000000");

            // Colour fields are hex without the leading "#". A malformed value makes
            // Color.parseColor throw IllegalArgumentException.
            if (colorJohos.length > 0 && CommonUtility.isNotEmpty(colorJohos[0])) {
                tcTv.setColor("#" + colorJohos[0]);
            }

            // 区間背景色
            if (colorJohos.length > 1 && CommonUtility.isNotEmpty(colorJohos[1])) {
                tcTv.setBackgroundColor(Color.parseColor("#" + colorJohos[1]));
            }

            // 通過区間
            if (tori.isNoPassageAreaFlg()) {
                tcTv.setBackgroundColor(column % 2 == 0 ? Color.parseColor("#ABABAB") : Color.parseColor("#A3A3A3"));
            }

            boolean isDark = false;

            // The divider depends on this row and the next one. The last row has no next row and
            // always gets the normal divider, unless the no-passage rule below applies.
            if (row + 1 < ekiToriJohos.size()) {
                EkiToriJoho tori2 = ekiToriJohos.get(row + 1);
                isDark = isBorderDark(tori, tori2);
            }

            if (isDark) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            } else {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider);
            }

            // No-passage rows always use the darker divider, whatever isBorderDark returned.
            if (tori.isNoPassageAreaFlg()) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

            // The cell in row trainRow holds "text|trainId". If that train id is marked in
            // cusColIds, every cell of the column is highlighted. A trainRow of -1 turns this off.
            if (trainRow != -1 && joho != null && joho.length > trainRow) {
                String str = joho[trainRow];

                if (str != null) {
                    String[] array = str.split("\\|");

                    if (array.length > 1) {
                        String trainId = array[1];
                        if (cusColIds.contains(trainId)) {
                            tcTv.setBackgroundResource(R.drawable.table_button_selected);
                        }
                    }
                }
            }

            // Selected rows are keyed as station id, "-", then getDepArv(), matching the entries
            // kept in cusRowIds.
            if (cusRowIds.contains(tori.getId() + "-" + tori.getDepArv())) {
                tcTv.setBackgroundResource(R.drawable.table_button_selected);
            }

            if ("B03".equals(tori.getType())) {
                tcTv.setFlag("1");
                tcTv.setClickable(true);
                tcTv.setLongClickable(true);
                final String[] array = joho[row].split("\\|");
                String text = array[0];
                int textSizeB03DT0900 = resourceSet.textSizeB03DT0900;

                // Text longer than the limit keeps limit-1 characters plus "...". For example, a
                // limit of 6 turns "ABCDEFGH" into "ABCDE...".
                text = text.length() > textSizeB03DT0900 ? text.substring(0, textSizeB03DT0900 - 1) + "..." : text;

                tcTv.setText(text);
                tcTv.setOnTouchListener(new ViewOnTouchListener());
                tcTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first tap opens DT00800. Every later tap returns at once until
                        // lockFlg is cleared, so repeated taps cannot start several screens.
                        if (!lockFlg) {
                            lockFlg = true;
                        } else {
                            return;
                        }

                        String param = joho[row];
                        StringBuilder builder = new StringBuilder();
                        builder.append("gamenid=DT00800");
                        builder.append("&trainid=");
                        // The cell must be "text|trainId". With fewer than two fields, index 1
                        // throws ArrayIndexOutOfBoundsException.
                        builder.append(param.split("\\|")[1]);
                        // The date is passed only when it has exactly 8 characters. Otherwise
                        // DT00800 gets no date parameter.
                        if (CommonUtility.isNotEmpty(preDate) && preDate.length() == 8) {
                            builder.append("&date=");
                            builder.append(preDate);
                        }

                        String requestParams = builder.toString();
                        Log.v(TAG, "[params]" + requestParams);

                        Intent intent = new Intent();
                        intent.setClass(DT00900.this, DT00800.class);
                        intent.putExtra("params", requestParams);
                        startActivityForResult(intent, 1);
                    }
                });
                tcTv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on B03");
                        // Clearing the lock here lets other cells accept a touch-down as soon as
                        // the long press has been handled.
                        lock = null;
                        String trainId = joho[row].split("\\|")[1];

                        if (!cusColIds.contains(trainId)) {
                            // At most 5 trains can be marked. Long-pressing a marked train unmarks
                            // it. A sixth train shows M0027 and changes nothing.
                            if (cusColIds.size() < 5) {
                                cusColIds.add(trainId);
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0027);
                            }
                        } else {
                            cusColIds.remove(trainId);
                            observer.notifyInvalid();

                        }

                        // The marked train ids are kept "|"-joined, in marking order.
                        preTrainMark = CommonUtility.connect("|", cusColIds);

                        return true;
                    }
                });
            } else if ("B08".equals(tori.getType())) {
                // A single field is plain text. "text|message" makes the cell tappable, and "%0a"
                // in the message becomes a line break.
                String[] array = joho[row].split("\\|");
                if (array.length == 1) {
                    tcTv.setText(array[0]);
                } else {
                    tcTv.setClickable(true);
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this, array[1].replace("%0a", "\n"));
                        }
                    });
                }
            } else if ("B11".equals(tori.getType()) || "B12".equals(tori.getType())) {
                String[] array = joho[row].split("\\|");
                // The seven-field form is text, then name, senkuid and train id for the first
                // neighbour (fields 1–3) and for the second (fields 4–6). It opens only when field
                // 5 is not empty. B11 titles the list as the previous section and B12 as the next.
                if (array.length == 7 && CommonUtility.isNotEmpty(array[5])) {
                    tcTv.setClickable(true);
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.nearby_station_popup);
                            dialog.setCancelable(false);
                            View closeView = dialog.findViewById(R.id.tvClose);
                            closeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText("B11".equals(tori.getType()) ? "前の区間" : "次の区間");
                            ListView listView = (ListView) dialog.findViewById(R.id.lvNearBy);
                            listView.setAdapter(new SimpleArrayAdapter(new String[]{array[1], array[4]}, context));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    saveSearchData();
                                    // The current senkuid is captured before preSenkuid is
                                    // overwritten, and saveSearchData() runs before any state
                                    // changes. startGetInitDate therefore still receives the
                                    // section being left.
                                    final String oldSenkuid = preSenkuid;
                                    preTrainId = position == 0 ? array[3] : array[6];
                                    preSenkuid = position == 0 ? array[2] : array[5];
                                    checkValid(true, preSenkuid);

                                    // Marked rows and trains belong to the old section, so both
                                    // lists are emptied before the new section loads.
                                    cusRowIds.clear();
                                    cusColIds.clear();
                                    customFlg = true;
                                    upDownFlg = false;
                                    saveFlg = false;

                                    if (params.contains("trainmark")) {
                                        markFlg = false;
                                    }

                                    // Fresh one-count latches are created before the start calls
                                    // below, so the new load does not use the previous load's
                                    // latches.
                                    initDateLatch = new CountDownLatch(1);
                                    latch = new CountDownLatch(1);

                                    startGetInitDate(oldSenkuid);
                                    startGetDate();
                                    startSearchVerticalTimetable();
                                    getSearchData();

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                } else if (array.length != 7 && array.length >= 2 && CommonUtility.isNotEmpty(array[2])) {
                    tcTv.setClickable(true);
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveSearchData();
                            final String oldSenkuid = preSenkuid;
                            preTrainId = array[3];
                            preSenkuid = array[2];
                            checkValid(true, preSenkuid);
                            cusColIds.clear();
                            cusRowIds.clear();
                            customFlg = true;
                            upDownFlg = false;
                            saveFlg = false;

                            if (params.contains("trainmark")) {
                                markFlg = false;
                            }

                            initDateLatch = new CountDownLatch(1);
                            latch = new CountDownLatch(1);

                            startGetInitDate(oldSenkuid);
                            startGetDate();
                            startSearchVerticalTimetable();
                            getSearchData();
                        }
                    });
                }

            } else if ("B16".equals(tori.getType())) {
                String[] array = joho[row].split("\\|");
                // Only exactly two fields with a non-empty second field get a tap message. Any
                // other shape shows field 0 as plain text.
                if (array.length == 2 && CommonUtility.isNotEmpty(array[1])) {
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this, array[1].replace("%0a", "\n"));
                        }
                    });
                } else {
                    tcTv.setText(array[0]);
                }
            } else if ("B13".equals(tori.getType())
                    || "B14".equals(tori.getType())) {
                tcTv.setTextSize((int) (resourceSet.textSizeB13 * scale));
                // The part before the first "%0a" is the station title. A title of 5 or more
                // characters is cut to 3 plus "…", followed by the part after "%0a". For example,
                // "ABCDEFG%0aXY" shows "ABC…" over "XY". This branch needs a "%0a" in the text, or
                // index 1 throws. The full title appears in the dialog, labelled 始発駅 for B13 and
                // 終着駅 for B14.
                String titleString = joho[row].split("%0a")[0];
                if (titleString.length() >= 5) {
                    tcTv.setClickable(true);
                    tcTv.setText(titleString.substring(0, 3) + "…" + "\n" + joho[row].split("%0a")[1]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog alert = new Dialog(DT00900.this);
                            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            alert.setContentView(R.layout.header_title_dialog);
                            alert.setCancelable(false);
                            String title = "B13".equals(tori.getType()) ? "始発駅" : "終着駅";
                            ((TextView) alert.findViewById(R.id.tvTitle)).setText(titleString);
                            ((TextView) alert.findViewById(R.id.header_title)).setText(title);
                            View btnClose = alert.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        }
                    });
                } else {
                    tcTv.setText(joho[row].replace("%0a", "\n"));
                }
            } else if ("A01".equals(tori.getType())) {
                tori.isSortBaseEkiFlg();

                tcTv.setText(joho[row]);
                // Empty cells and the listed marker strings are not tappable. Every other A01
                // value is a tappable time.
                if (CommonUtility.isNotEmpty(joho[row])
                        && !"レ".equals(joho[row])
                        && !"＝".equals(joho[row])
                        && !"||".equals(joho[row])
                        && !"・".equals(joho[row])
                        && !"┐".equals(joho[row])) {
                    tcTv.setClickable(true);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!lockFlg) {
                                lockFlg = true;
                            } else {
                                return;
                            }

                            // 駅データ
                            EkiToriJoho joho1 = ekiToriJohos.get(row);

                            String tempDate = preDate;

                            // Falls back to today's date when preDate is missing or not 8
                            // characters long.
                            if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                                tempDate = CommonUtility.getCurrentFormatDateYMD2();
                            }

                            if (!CommonUtility.isEmpty(joho[row])) {
                                // A 3-character time gets a leading zero, so "905" is sent as
                                // "0905". Appended to the 8-character date, this gives a
                                // 12-character value.
                                if (joho[row].length() == 3) {
                                    tempDate += "0" + joho[row];
                                } else {
                                    tempDate += joho[row];
                                }
                            }

                            StringBuilder builder = new StringBuilder();
                            builder.append("gamenid=DT00700");
                            builder.append("&ekiid=");
                            builder.append(joho1.getId());
                            builder.append("&time=");
                            builder.append(tempDate);

                            String requestParams = builder.toString();
                            Log.v(TAG, "[params]" + requestParams);

                            Intent intent = new Intent();
                            intent.setClass(DT00900.this, DT00700.class);
                            intent.putExtra("params", requestParams);
                            startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    tcTv.setClickable(false);
                }

            } else if ("C01".equals(tori.getType())) {
                // For C01 the cell text is an image path, with "%0a" turned into line breaks.
                tcTv.setImagePath(joho[row].replace("%0a", "\n"));
                tcTv.setImageScale(scale);
            } else {
                tcTv.setText(joho[row]);
                // Row 0 of any other type uses the B13 text size.
                if (row == 0) {
                    tcTv.setTextSize((int) (resourceSet.textSizeB13 * scale));
                }
            }
        }
    }

    /**
     * Holds the two views found once per inflated cell, so each binding can skip the findViewById
     * lookups.
     */
    static class TableItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;

        public TableItemHolder(View view) {
            parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
            textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_textview1);
        }

    }
}
