package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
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

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {

    public static final String TAG;
    /**
     * Train ids of marked columns, at most 5.
     */
    private List<String> cusColIds;
    /**
     * Marked rows as "stationId-depArv" keys.
     */
    private List<String> cusRowIds;
    private boolean customFlg;
    private TableFixHeaders fixedTable;
    private boolean lockFlg;
    private boolean markFlg;
    private AdapterObserver observer;
    private String params;
    private String preDate;
    private String preLang;
    private String preSenkuid;
    private String preTrainId;
    private String preTrainMark;
    private boolean saveFlg;
    private boolean upDownFlg;
    private CountDownLatch initDateLatch;
    private CountDownLatch latch;
    // Listener currently holding the touch sequence
    private ViewOnTouchListener lock;
    /**
     * -1 until set. Otherwise it is the row whose cells carry train ids.
     */
    private int trainRow;
    private int maxB03Count;
    private AlertDialog dialog;

    class ViewOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            tapFlag = true;

            int action = event.getAction();

            // Only one cell owns a touch sequence at a time. A DOWN on any other cell while the
            // owner is still pressed is consumed here, so that cell gets no click or long click.
            if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
                return true;
            }

            if (lock == null && action == MotionEvent.ACTION_DOWN) {
                lock = this;
            }

            if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
                lock = null;
            }
            // Returning false leaves the view's own click and long-click handling in place. This
            // listener only tracks which cell owns the sequence.
            return false;
        }
    }

    static class TableItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;

        public TableItemHolder(View view) {
            // View
            this.parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
            this.textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_textview1);
        }
    }

    class TableAdapter extends BaseTableAdapter {

        private List<EkiToriJoho> ekiToriJohos;
        private List<String[]> timetableJohos;
        private List<String[]> colors;

        private int maxB03Count;
        private DT00900ResourceSet resourceSet;

        private Context context;
        private AdapterObserver observer;

        /**
         * Set to the row index each time a B03 cell is drawn.
         */
        private int trainIdRow = -1;

        /**
         * Multiplies widths and text and image sizes.
         */
        public float scale = 1.0f;

        @Override
        public int getWidth(int column) {
            // Column -1 is as wide as the two A01 text areas together. Every other column is one
            // unit width. Both are multiplied by scale.
            if (column == -1) {
                return ((int) ((resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) * scale));
            }
            return (int) (resourceSet.unitWidth * scale);
        }

        /**
         * Height by maximum B03 count: under 5 → B0302, 5–6 → B0301, 7–8 → B0303, 9 or more → B03.
         */
        private int getB03Height() {
            if (this.maxB03Count < 5)
                return resourceSet.unitHeightB0302;
            else if (this.maxB03Count < 7)
                return resourceSet.unitHeightB0301;
            else if (this.maxB03Count < 9)
                return resourceSet.unitHeightB0303;
            else
                return resourceSet.unitHeightB03;
        }

        /**
         * Line budget: under 5 adds 2, 5–8 adds 3, 9 or more adds 4. For example, 4 → 6, 6 → 9, 10
         * → 14.
         */
        private int getMaxLine() {
            if (this.maxB03Count < 5)
                return this.maxB03Count + 2;
            else if (this.maxB03Count < 9)
                return this.maxB03Count + 3;
            else
                return this.maxB03Count + 4;
        }

        /**
         * The view is recycled through its TableItemHolder tag, so every property any branch below
         * sets must first be reset here. Otherwise a reused cell keeps the text, listeners or
         * flags of its previous row. joho is the column's cell array, indexed by row.
         */
        private void createTimetableView(View convertView, final int row, final int col) {
            final String[] joho = timetableJohos.get(col);
            final EkiToriJoho tori = ekiToriJohos.get(row);
            final String[] colorJoh = colors.get(col);
            TableItemHolder holder = (TableItemHolder) convertView.getTag();

            final TableCellTextView textView1 = holder.textView1;

            // Resetting VIEW
            textView1.setText("");
            textView1.setImagePath("");
            textView1.setFlag("");
            textView1.setLang(preLang);
            textView1.setVisibility(View.VISIBLE);
            textView1.setClickable(false);
            textView1.setLongClickable(false);
            textView1.setOnTouchListener(null);
            textView1.setScale(scale);
            // Background layers are applied in order and later calls win: stripe, custom colour,
            // no-passage grey, then the selection drawable.
            textView1.setBackgroundResource(col % 2 == 0 ? R.drawable.table_button_2 : R.drawable.table_button_3);

            // text size
            if ("B03".equals(tori.getType()) || "B05".equals(tori.getType())) {
                // B03 and B05 rows size their text by the B03 rule. All other rows use
                // getTextSize.
                textView1.setTextSize(getTextSizeB03(row, col));
            } else {
                textView1.setTextSize(getTextSize(row, col));
            }
            textView1.setColor("#000000");
            // colorJoh[0] is the text colour and [1] the background, as hex without "#".
            // Color.parseColor throws on a malformed value.
            if (colorJoh.length > 0 && CommonUtility.isNotEmpty(colorJoh[0])) {
                textView1.setColor("#" + colorJoh[0]);
            }
            if (colorJoh.length > 1 && CommonUtility.isNotEmpty(colorJoh[1])) {
                textView1.setBackgroundColor(Color.parseColor("#" + colorJoh[1]));
            }

            // No-passage area
            if (tori.isNoPassageAreaFlg()) {
                if (col % 2 == 0) {
                    textView1.setBackgroundColor(Color.parseColor("#ABABAB"));
                } else {
                    textView1.setBackgroundColor(Color.parseColor("#A3A3A3"));
                }
            }

            // Change border
            boolean isDarkBg = false;
            // The last row has no row below, so it always uses the normal divider.
            if ((row + 1) < ekiToriJohos.size()) {
                EkiToriJoho nor = ekiToriJohos.get(row + 1);
                isDarkBg = isBorderDark(tori, nor);
            }
            if (isDarkBg) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            } else {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider);
            }

            // A no-passage row always gets the dark divider, whatever the next row is.
            if (tori.isNoPassageAreaFlg()) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

            // trainRow is the row whose cell holds "title|trainId". A column whose train id is in
            // cusColIds is drawn as selected.
            if (trainRow != -1) {
                if (joho != null && joho.length > trainRow) {
                    String trainIds = joho[trainRow];
                    if (trainIds != null) {
                        String[] trainId = trainIds.split("\\|");
                        if (trainId.length > 1) {
                            if (cusColIds.contains(trainId[1])) {
                                textView1.setBackgroundResource(R.drawable.table_button_selected);
                            }
                        }
                    }
                }
            }

            // Row marks are keyed by station id and dep/arr flag, e.g. "123-1".
            if (cusRowIds.contains(tori.getId() + "-" + tori.getDepArv())) {
                textView1.setBackgroundResource(R.drawable.table_button_selected);
            }

            // Cell content by row type
            if ("B03".equals(tori.getType())) {
                trainIdRow = row;
                textView1.setFlag("1");
                textView1.setClickable(true);
                textView1.setLongClickable(true);
                // B03 cells hold "title|trainId". The train id in part 1 is what is opened and
                // marked.
                String[] split = joho[row].split("\\|");
                String title = split[0];

                // Shorten long title
                int maxLength = resourceSet.textSizeB03DT0900;
                // Titles over maxLength keep maxLength - 1 characters plus "...". For example,
                // with 6, "ABCDEFGH" becomes "ABCDE...".
                if (title.length() > maxLength) {
                    title = title.substring(0, maxLength - 1) + "...";
                }

                textView1.setText(title);

                // Add touch & click event
                textView1.setOnTouchListener(new ViewOnTouchListener());
                textView1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // lockFlg is set before starting DT00800, so further taps start nothing
                        // while it stays set.
                        if (lockFlg) {
                            return;
                        }

                        String j = joho[row];
                        if (j == null || j.trim().length() < 1) {
                            return;
                        }

                        lockFlg = true;

                        StringBuilder params = new StringBuilder();
                        params.append("gamenid").append("=DT00800").append("&");
                        params.append("trainid").append("=").append(j.split("\\|")[1]);
                        // The date is passed on only when it has exactly 8 characters. Otherwise
                        // the parameter is left out.
                        if (CommonUtility.isNotEmpty(preDate) && preDate
                                .length() == 8) {
                            params.append("&").
                                    append("date")
                                    .append("=")
                                    .append(preDate);
                        }
                        Log.v(TAG, "[params]" + params.toString());
                        Intent intent = new Intent();
                        intent.setClass(DT00900.this, DT00800.class);
                        intent.putExtra("params", params.toString());

                        DT00900.this.startActivityForResult(intent, 1);
                    }
                });

                // Long click toggles the train's column mark
                textView1.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on B03");

                        fixedTable.removeShowkBarHandler();

                        // Clear the touch lock so the next touch on any cell is accepted after a
                        // long press.
                        lock = null;

                        String[] split = joho[row].split("\\|");
                        String trainid = split[1];
                        if (cusColIds.contains(trainid) == false) {
                            // At most 5 columns can be marked. A sixth long press shows M0027 and
                            // changes nothing.
                            int maxColumn = 5;

                            if (cusColIds.size() < maxColumn) {
                                cusColIds.add(trainid);

                                observer.notifyInvalid();
                            } else {
                                // Show Message
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0027);
                            }
                        } else {
                            cusColIds.remove(trainid);
                            observer.notifyInvalid();
                        }
                        // The marked train ids are kept as one "|"-joined string, e.g. "T1|T2".
                        preTrainMark = CommonUtility.connect("|", cusColIds);

                        return true;
                    }
                });

                // Change color for cell
                int color = Color.parseColor((col % 2) == 0 ? "#FFFFFF" : "#F7F7F7");
                holder.parentView.setBackgroundColor(color);

            } else if ("B05".equals(tori.getType())) {

                textView1.setItalic("1");
                textView1.setText(joho[row]);

            } else if ("B08".equals(tori.getType())) {

                // "text" alone is plain. "text|note" makes the cell open the note, with %0a shown
                // as line breaks.
                String[] arr = joho[row].split("\\|");
                if (arr.length == 1) {
                    textView1.setText(arr[0]);
                } else {
                    textView1.setClickable(true);
                    String title = arr[0];
                    textView1.setText(title);

                    // Add touch event
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(DT00900.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.header_title_dialog);
                            dialog.setCancelable(false);
                            TextView tvHeader = (TextView) dialog.findViewById(R.id.header_title);
                            tvHeader.setText("運転日注記");
                            String title = arr[1].replace("%0a", "\n");
                            TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
                            textView.setText(title);

                            // Close button
                            dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                }

            } else if ("B11".equals(tori.getType()) || "B12".equals(tori.getType())) {

                String[] arr = joho[row].split("\\|");
                // The list popup needs the seven-part form with a second section id. Other forms
                // with a section id in part 2 jump straight to it.
                if (arr.length == 7 && CommonUtility.isNotEmpty(arr[5])) {
                    textView1.setClickable(true);
                    String title = arr[0];
                    textView1.setText(title);

                    // Add touch event for button
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    // Set Click event for button
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String[] contents = new String[2];
                            contents[0] = arr[1];
                            contents[1] = arr[4];
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.nearby_station_popup);
                            dialog.setCancelable(false);

                            // Button close
                            dialog.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // Set Title
                            String title = "前の区間";
                            if ("B12".equals(tori.getType())) {
                                title = "次の区間";
                            }
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);

                            // Set list
                            ListView listView = (ListView) dialog.findViewById(R.id.lvNearBy);

                            // Create adapter
                            SimpleArrayAdapter adapter = new SimpleArrayAdapter(contents, context);

                            // Set adapter
                            listView.setAdapter(adapter);

                            // Set item click
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    saveSearchData();
                                    // Keep the current section id before it is overwritten two
                                    // lines below. startGetInitDate must receive the old id, not
                                    // the one just chosen.
                                    String preSenkuid = DT00900.this.preSenkuid;
                                    // Seven-part value: [0] cell text, [1]/[4] list labels,
                                    // [2]/[3] section and train id for the first item, [5]/[6] for
                                    // the second.
                                    preTrainId = position == 0 ? arr[3] : arr[6];
                                    DT00900.this.preSenkuid = position == 0 ? arr[2] : arr[5];

                                    checkValid(true, DT00900.this.preSenkuid);

                                    // Marked rows and columns refer to the section being left, so
                                    // they are dropped before the new search.
                                    cusRowIds.clear();
                                    cusColIds.clear();

                                    customFlg = true;
                                    upDownFlg = false;
                                    saveFlg = false;
                                    if (params.contains("trainmark")) {
                                        markFlg = false;
                                    }
                                    // A CountDownLatch cannot be reset, so new ones are created
                                    // before the three start calls that follow.
                                    initDateLatch = new CountDownLatch(1);
                                    latch = new CountDownLatch(1);

                                    startGetInitDate(preSenkuid);

                                    startGetDate();

                                    startSearchVerticalTimetable();

                                    getSearchData();

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                } else if (arr.length != 7 && arr.length >= 2 && CommonUtility.isNotEmpty(arr[2])) {
                    textView1.setClickable(true);
                    String title = arr[0];
                    textView1.setText(title);

                    // Add touch event for button
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    // Set Click event for button
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            saveSearchData();
                            // Keep the current section id before it is overwritten below.
                            // startGetInitDate must receive the old id, not the new one.
                            String preSenkuid = DT00900.this.preSenkuid;
                            preTrainId = arr[3];
                            DT00900.this.preSenkuid = arr[2];

                            checkValid(true, DT00900.this.preSenkuid);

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

                            startGetInitDate(preSenkuid);

                            startGetDate();

                            startSearchVerticalTimetable();

                            getSearchData();
                        }
                    });
                }
            } else if ("B16".equals(tori.getType())) {
                String[] split = joho[row].split("\\|");
                // Only "title|message" with a non-empty message is tappable. Anything else shows
                // part 0 as plain text.
                if (split.length == 2 && CommonUtility.isNotEmpty(split[1])) {
                    String title = split[0];
                    textView1.setText(title);
                    final String message = split[1];
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    textView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Report dialog
                            CommonUtility.showErrorMessage(DT00900.this, message.replace("%0a", "\n"));
                        }
                    });
                } else {
                    String title = split[0];
                    textView1.setText(title);
                }
            } else if ("B13".equals(tori.getType()) || "B14".equals(tori.getType())) {

                textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));

                // Long names show their first 3 characters, "…", and the part after %0a on a
                // second line. For example, "ABCDEF%0aXY" becomes "ABC…\nXY". A tap shows the full
                // first part.
                String[] split = joho[row].split("%0a");
                String str = split[0];
                if (str.length() >= 5) {
                    textView1.setClickable(true);
                    String title = str.substring(0, 3) + "…\n" + joho[row].split("%0a")[1];
                    textView1.setText(title);
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    // Set Click event for button
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(DT00900.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.header_title_dialog);
                            dialog.setCancelable(false);

                            // Dialog header
                            String title = "始発駅";
                            if ("B14".equals(tori.getType())) {
                                title = "終着駅";
                            }

                            // Full station name
                            TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
                            textView.setText(joho[row].split("%0a")[0]);

                            // Header title
                            TextView tvHeader = (TextView) dialog.findViewById(R.id.header_title);
                            tvHeader.setText(title);

                            // Close button
                            dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                } else {
                    // Short names show the whole value with %0a turned into line breaks.
                    String title = joho[row].replace("%0a", "\n");
                    textView1.setText(title);
                }
            } else if ("A01".equals(tori.getType())) {

                textView1.setText(joho[row]);
                // Empty cells and these mark values stay plain text with no tap handler.
                if (CommonUtility.isNotEmpty(joho[row]) && !"レ".equals(joho[row]) && !"＝".equals(joho[row]) && !"||".equals(joho[row]) && !"・".equals(joho[row]) && !"┐".equals(joho[row])) {
                    textView1.setClickable(true);

                    // Create Gesture
                    final GestureDetector gestureDetector = new GestureDetector(DT00900.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {

                            // Ignore while another screen is being opened
                            if (!lockFlg) {
                                lockFlg = true;

                                EkiToriJoho ekiTori = ekiToriJohos.get(row);
                                String val = preDate;
                                // Fall back to the current date when no 8-character date is held.
                                if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                                    val = CommonUtility.getCurrentFormatDateYMD2();
                                }

                                if (!CommonUtility.isEmpty(joho[row])) {
                                    // A three-character time gets a leading zero. For example,
                                    // "930" becomes "0930", appended to the 8-character date to
                                    // give 12 characters.
                                    if (joho[row].length() == 3) {
                                        val = val + "0" + joho[row];
                                    } else {
                                        val = val + joho[row];
                                    }
                                }

                                StringBuilder params = new StringBuilder();
                                params.append("gamenid").append("=DT00700").append("&");
                                params.append("ekiid").append("=").append(ekiTori.getId()).append("&");
                                params.append("time").append("=").append(val);

                                Log.v(TAG, "[params]" + params.toString());
                                Intent intent = new Intent();
                                intent.setClass(DT00900.this, DT00700.class);
                                intent.putExtra("params", params.toString());

                                DT00900.this.startActivityForResult(intent, 1);
                            }

                            Log.d("SINGLE TAP", " SINGLE TAP" + event.getAction());
                            return super.onSingleTapConfirmed(event);
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            toggleScreen();
                            return super.onDoubleTap(event);
                        }
                    });

                    // Add gesture method
                    textView1.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                } else {
                    textView1.setClickable(false);
                }

            } else if ("C01".equals(tori.getType())) {

                textView1.setImagePath(joho[row].replace("%0a", "\n"));
                textView1.setImageScale(scale);

            } else {

                textView1.setText(joho[row]);
                // Row 0 of other types uses the B13 text size.
                if (row == 0) {
                    textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
                }
            }
        }

    }
}
