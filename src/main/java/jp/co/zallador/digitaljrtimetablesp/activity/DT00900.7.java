package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RouteAreaJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TimetableDisplayPos;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;

/**
 * Timetable screen built from JSE00900 and JSEC0001 responses and shown in fixed-header tables.
 * Bookmark and history entries are rebuilt from the pre* fields.
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {
    public static final String TAG = DT00900.class.getSimpleName();

    private TableFixHeaders fixedTable;
    private TableFixHeaders fixedTable2;
    private TableAdapter tableAdapter1;
    private TableAdapter2 tableAdapter2;

    private DT00900ResourceSet mResourceSet;
    private JSE00900DTO jse00900dto;
    private JSEC0001DTO jse0001dto;
    private String preSenkuid;
    private String preDate;
    private String preView;
    private String preEkiId;
    private String preDestEkiId;
    private String preTime;
    private String preTrainId;
    private String preTrainMark;
    private String preEkiMark;
    private String preLang;//语言
    private AdapterObserver observer;
    private String params;

    private boolean customFlg;
    private boolean upDownFlg;
    private List<String> cusColIds;
    private List<String> cusRowIds;
    private CountDownLatch latch;
    private boolean saveFlg;
    private boolean undoFlg;
    private boolean aResultFlg;
    private ImageView btnCustmize;
    private CountDownLatch initDateLatch;
    private boolean markFlg;

    private boolean inboundFlg;
    private int initOffset;
    private Map<String, String> cache;

    private String commentText;
    private String commentAndlink;

    /**
     * 滚动表格，使指定列和行居中.
     */
    private void scrollTo(int x, int wayY, int trainLCountFromDetail) {
        Log.v(TAG, "centerXY:" + x + "-" + wayY);
        int offsetX = 0;
        int offsetY = 0;

        // Widths of the columns before x give the left edge of column x.
        for (int i = 0; i < x; i++) {
            offsetX += tableAdapter1.getWidth(i);
        }

        int thisWayY = wayY - trainLCountFromDetail - 1;
        for (int i = 0; i < thisWayY; i++) {
            offsetY += tableAdapter1.getHeight(i);
        }

        // 部分的居中定位
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int[] tableLocation = new int[2];
        fixedTable.getLocationOnScreen(tableLocation);

        // Subtract half of the visible width beyond column -1, then add half of column x, so
        // column x's centre lands mid-view. Example: rect.right 1080, width(-1) 200, x = 10 with
        // all columns 100 wide: 1000 - 440 + 50 = 610.
        offsetX += -(rect.right - tableAdapter1.getWidth(-1)) / 2 + tableAdapter1.getWidth(x) / 2;

        int statusBarLayout = 0;

        int btnUnkojohoHeight=0;
        if (tableAdapter2 == null) {
            btnUnkojohoHeight = mResourceSet.dt00900BtnUnkojohoHeight;
        } else {
            int[] tableFixLoct = new int[2];
            fixedTable2.getLocationOnScreen(tableFixLoct);
            // Height kept clear at the bottom is the button area, plus row -1 of the second table
            // when that table exists.
            btnUnkojohoHeight = tableAdapter2.getHeight(-1) + mResourceSet.dt00900BtnUnkojohoHeight;
        }

        // Visible height runs from the table's top on screen to the frame bottom, minus row -1 and
        // the bottom area. statusBarLayout stays 0 here.
        offsetY+=-(rect.bottom - tableLocation[1] - tableAdapter1.getHeight(-1)- statusBarLayout - btnUnkojohoHeight)/2 + tableAdapter1.getHeight(thisWayY) / 2;

        Log.v(TAG, "offset:" + offsetX + "-" + offsetY);
        // The horizontal offset is kept for later use within the class.
        initOffset = offsetX;

        observer.scrollTo(null, offsetX, offsetY);
    }

    /**
     * JSE00900电文解析.
     * @param csv 供解析用文本内容
     * @return 值对象
     */
    private JSE00900DTO analyzeJSE00900Csv(String csv) {

        String[] lines = csv.split("\n");
        int linesLength = lines.length;
        String line;
        int unkoCount = -1;
        int lCount = 0;
        int s = 0;
        int e = 0;
        int tCount = 0;
        int colors = 0;
        JSE00900DTO jse00900dto = new JSE00900DTO();

        for (int i = 0; i < linesLength; i++) {
            line = lines[i];

            if (i == 1) {
                // 错误情报
                ErrorJoho errorJoho = new ErrorJoho(line);
                jse00900dto.errorJoho = errorJoho;
                // On error nothing else is parsed. Every line from index 2 is joined onto the
                // message with newlines, and the DTO carries only errorJoho.
                if (errorJoho.isError()) {
                    String errmsg = errorJoho.getErrMsg();
                    for (int j = 2; j < linesLength; j++) {
                        errmsg += "\n" + lines[j];
                    }
                    errorJoho.setErrMsg(errmsg);
                    return jse00900dto;
                }
            } else if (i == 2) {
                // 路线区域情报
                RouteAreaJoho routeAreaJoho = new RouteAreaJoho(line);
                jse00900dto.routeAreaJoho = routeAreaJoho;
            } else if (i == 3) {
                // 车站列车numbers
                lCount = Integer.parseInt(line);
                e = i + lCount;
                s = i;
            } else if (lCount > 0 && i > s && i <= e) {
                // 车站_列车情报
                EkiToriJoho eki = new EkiToriJoho(line);
                jse00900dto.ekiToriJohos.add(eki);
            } else if (lCount > 0 && i == e + 1) {
                // 列车停车时刻信息Numbers
                tCount = Integer.parseInt(line);
                e = i + tCount;
                // Resetting lCount stops the station branch from matching again, now that s and e
                // describe the stop block.
                lCount = 0;
                s = i;
            } else if (tCount > 0 && i > s && i <= e) {
                // 停车时刻情報
                if(line.endsWith(","))line = line+" ";
                String[] stops = line.split(",",-1);
                jse00900dto.timetableJohos.add(stops);
            } else if (tCount > 0 && i == e + 1) {
                jse00900dto.timetableDisplayPos = new TimetableDisplayPos(line);
            }

            else if (tCount >=0 && i == e+2) {
                // UNKOINFONumbers
                unkoCount = Integer.parseInt(line);
                e = i + unkoCount;
                tCount = 0;
                s = i;
            } else if (unkoCount > 0 && i > s && i <= e) {
                // UNKOINFO信息
                jse00900dto.unkoJohos.add(line);
            } else if (unkoCount != -1 && i == e + 1) {
                // 颜色Numbers
                colors = Integer.parseInt(line);
                e = i + colors;
                // -1 marks the operation-info block as finished, so this count branch cannot match
                // again.
                unkoCount = -1;
                s = i;
            } else if (colors > 0 && i > s && i <= e) {
                // 颜色情報
                String[] locs = line.split(",",-1);
                jse00900dto.colors.add(locs);
            }
        }
        return jse00900dto;
    }

    /**
     * JSEC0001电文解析.
     * @param csv 供解析用文本内容
     * @return 值对象
     */
    private JSEC0001DTO analyzeJSEC0001Csv(String csv) {
        String[] lines = csv.split("\n");
        int linesLength = lines.length;
        String line;
        int tCount = 0;
        int s = 0;
        int e = 0;
        int lCount = 0;
        JSEC0001DTO jsec0001dto = new JSEC0001DTO();

        for (int i = 0; i < linesLength; i++) {
            line = lines[i];
            if (i == 1) {
                // 错误情报
                ErrorJoho errorJoho = new ErrorJoho(line);
                // Unlike the JSE00900 parser, an error does not stop parsing here.
                jsec0001dto.errorJoho = errorJoho;
            } else if (i == 2) {
                tCount = Integer.parseInt(line);
                e = tCount + 2;
                s = 2;
            } else if (tCount > 0 && i > s && i <= e) {
                // 旅费种别情报
                RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(line);
                jsec0001dto.riyohiTypeJohos.add(riyohiTypeJoho);
            } else if (tCount > 0 && i == e + 1) {
                lCount = Integer.parseInt(line);
                e = i + lCount;
                tCount = 0;
                s = i;
            } else if (lCount > 0) {
                // 旅费信息
                RiyohiJoho riyohi = new RiyohiJoho(line);
                jsec0001dto.riyohiJohos.add(riyohi);
            }
        }
        return jsec0001dto;
    }

    @Override
    protected void onClickBack() {
        DT00900.this.finish();
    }

    @Override
    protected void onClickBookmark() {
        //保存书签.
        Log.v(TAG, "invoke onClick() on btnBookMark");

        // Nothing is saved until route area info has been parsed.
        if (jse00900dto == null
                || jse00900dto.routeAreaJoho == null) {
            return;
        }

        String routeAreaName = this.jse00900dto.routeAreaJoho.getRouteAreaName();
        // Customised column and row ids are stored joined by "|".
        preTrainMark = CommonUtility.connect("|", cusColIds);
        preEkiMark = CommonUtility.connect("|", cusRowIds);
        StringBuilder bookmarkParams = new StringBuilder();
        // Unlike the history entry, the bookmark adds date only when preDate is not 8 characters,
        // and never adds trainid or time.
        bookmarkParams.append("gamenid").append("=").append("DT00900")
                    .append("&").append("senkuid").append("=").append(preSenkuid);
        // preDate不是8位时才附加运转日
        if (preDate.length() != 8) {
            bookmarkParams.append("&").append("date").append("=").append(preDate);
        }
        bookmarkParams.append("&").append("view").append("=").append(preView);

        // 出发站初期值
        if (CommonUtility.isNotEmpty(preEkiId)) {
            bookmarkParams.append("&").append("ekiid").append("=").append(preEkiId);
        } else {
            String orginEkiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
                    "kiJyonEkiId");
            if (CommonUtility.isNotEmpty(orginEkiId)) {
                bookmarkParams.append("&").append("ekiid").append("=").append(orginEkiId);
            }
        }
        bookmarkParams.append("&").append("dest_ekiid").append("=").append(preDestEkiId)
                .append("&").append("trainmark").append("=").append(preTrainMark)
                .append("&").append("ekimark").append("=").append(preEkiMark)
                .append("&").append("lang").append("=").append(preLang);
        Log.v(TAG, "[params] " + bookmarkParams.toString());
        String name = "";
        if (jse0001dto != null) {
            // preDate不是8位时，取运转日名称作为书签的副标题
            if (preDate.length() != 8) {
                List<RiyohiTypeJoho> riyohiTypeJohos = jse0001dto.riyohiTypeJohos;
                if (riyohiTypeJohos != null) {
                    for (int i =0; i<riyohiTypeJohos.size(); i++) {
                        // A preDate that is not 8 characters is matched as text against fare-type
                        // ids. No match leaves name empty.
                        if (preDate.equals(String.valueOf(riyohiTypeJohos.get(i).getId()))) {
                            name = riyohiTypeJohos.get(i).getName();
                            break;
                        }
                    }
                }
            }
        }
        Bookmark bookmark = new Bookmark("DT00900");
        String bookmarkName = getString(R.string.dt00900_bookmarkHint) + routeAreaName;
        if (name != null && !name.equals("")) {
            bookmarkName += "＞" + name;
        }
        bookmark.setBrief(bookmarkName);
        bookmark.setInfo(bookmarkParams.toString());
        String regname = getString(R.string.dt00900_bookmarkHint) + routeAreaName;
        if (preDate.length() != 8) {//preDate不是8位时，附加运转日名称
            regname += "＞" + name;
        }
        // The language name is appended only for inbound use with a language other than empty or
        // "0".
        if (inboundFlg && !TextUtils.isEmpty(preLang) && !"0".equals(preLang)) {
            regname += "＞" + getLangNameBookMarkHistory(preLang);
        }

        // The registered name is regname; the bookmark's brief omits the language suffix.
        CommonUtility.saveBookmark(this, regname, bookmark);
    }

    @Override
    protected void onClickSetting() {
        // 打开设定画面
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 保存/更新历史.
     */
    @Override
    protected void onPause() {
        // The scale is saved even when no timetable has been loaded.
        super.onPause();
        saveTableScaleRate();// 缩放比例

        if (jse00900dto == null
                || jse00900dto.routeAreaJoho == null) {
            return;
        }
        String routeAreaName = this.jse00900dto.routeAreaJoho.getRouteAreaName();
        preTrainMark = CommonUtility.connect("|", cusColIds);
        preEkiMark = CommonUtility.connect("|", cusRowIds);
        StringBuilder histories = new StringBuilder();
        histories.append("gamenid").append("=").append("DT00900")
                    .append("&").append("senkuid").append("=").append(preSenkuid)
                    .append("&").append("date").append("=").append(preDate)
                    .append("&").append("view").append("=").append(preView)
                    .append("&").append("trainid").append("=").append(preTrainId);
        // 出发站初期值
        if (CommonUtility.isNotEmpty(preEkiId)) {
            histories.append("&").append("ekiid").append("=").append(preEkiId);
        } else {
            String orginEkiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
                    "kiJyonEkiId");
            if (CommonUtility.isNotEmpty(orginEkiId)) {
                histories.append("&").append("ekiid").append("=").append(orginEkiId);
            }
        }
        histories.append("&").append("dest_ekiid").append("=").append(preDestEkiId)
                .append("&").append("time").append("=").append(preTime)
                .append("&").append("trainmark").append("=").append(preTrainMark)
                .append("&").append("ekimark").append("=").append(preEkiMark)
                .append("&").append("lang").append("=").append(preLang);
        String name = "";
        // With no fare-type data or an 8-character preDate, the date itself becomes the subtitle.
        if (this.jse0001dto != null && preDate.length() != 8) {
            // preDate不是8位时，取运转日名称作为历史的副标题
            List<RiyohiTypeJoho> riyohiTypeJohos = jse0001dto.riyohiTypeJohos;
            if (riyohiTypeJohos != null) {
                for (int i = 0; i < riyohiTypeJohos.size(); i++) {
                    if (preDate.equals(String.valueOf(riyohiTypeJohos.get(i).getId()))) {
                        name = riyohiTypeJohos.get(i).getName();
                        break;
                    }
                }
            }
        } else {
            name = preDate;
        }
        name = getString(R.string.dt00900_bookmarkHint) + routeAreaName + "＞" + name;
        String[] strs = {name, "DT00900", histories.toString(), CommonUtility.getCurrentFormatDate()};
        // Each entry is appended as name, screen id, parameters and the current date.
        CommonUtility.writeFile(this, R.string.Comm_DT00900_History_File, strs, Context.MODE_APPEND, 15);

        // 关闭日期选择对话框
        forceDismissDatePickerDialog();
    }

    /**
     * The first table's scale takes precedence. -1 marks that there is no table, and only a
     * positive scale is stored.
     */
    public void saveTableScaleRate() {
        float scale;
        if (tableAdapter1 != null) {
            scale = tableAdapter1.scale;
        } else if (tableAdapter2 != null) {
            scale = tableAdapter2.scale;
        } else {
            scale = -1;
        }

        if (scale > 0) {
            CommonUtility.setFloatProperty(this, R.string.Comm_DT00900_Setting_File,
                    getString(R.string.dt00900_zoomScale), scale);
        }
    }

    /**
     * 设定画面返回后重新检索.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        aResultFlg = true;
        undoFlg = false;
        // Only result code 1 starts a new search. The request code is not checked, and the flags
        // above change on every return.
        if (resultCode == 1) {
            if (data == null) {
                return;
            }
            String paramStr = data.getStringExtra("params");
            Map<String, String> paramMap = CommonUtility.getParamtersMap(paramStr);

            if (CommonUtility.isNotEmpty(paramMap.get("view"))) {
                preView = paramMap.get("view");
            }

            String option = CommonUtility.isNotEmpty(paramMap.get("option")) ? paramMap.get("option") : "";
            // Option "1" switches the customise button to its open image.
            if ("1".equals(option)) {
                btnCustmize.setImageResource(R.drawable.dt00900_setting_open);
            }
            startSearchVerticalTimetable();
            deleteCustmizeData();
            getSearchData();
        }
    }

    /**
     * 判断边界线是否为深色.
     */
    private boolean isBorderDark(EkiToriJoho eki1, EkiToriJoho eki2) {
        // Two A01 rows give a dark line only when they share a name. Otherwise a B13, B14, B15 or
        // B17 on either side makes it dark.
        if ("A01".equals(eki1.getType()) && "A01".equals(eki2.getType())) {
            return eki1.getName().equals(eki2.getName());
        }
        return "B17".equals(eki1.getType()) || "B17".equals(eki2.getType())
                || "B13".equals(eki1.getType()) || "B13".equals(eki2.getType())
                || "B14".equals(eki1.getType()) || "B14".equals(eki2.getType())
                || "B15".equals(eki1.getType()) || "B15".equals(eki2.getType());
    }

    /**
     * Sums the heights of image files listed one per line in parks, read from the app's files
     * directory. Returns 0 for empty input.
     */
    private int getImagesH(String parks, Context context) {
        int imgH = 0;

        if (CommonUtility.isNotEmpty(parks)) {

            String[] parkImgs = parks.split("\n");
            int parksH = parkImgs.length;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            for (int i = 0; i < parksH; i++) {

                // Heights are cached per file name as strings, so each file is decoded at most
                // once while cache lives.
                if (cache.containsKey(parkImgs[i])) {
                    imgH += Integer.parseInt(cache.get(parkImgs[i]));
                } else {
                    BitmapFactory.decodeFile(context.getFilesDir() + "/" + parkImgs[i], options);
                    imgH += options.outHeight;
                    cache.put(parkImgs[i], "" + options.outHeight);
                }

            }
        }

        return imgH;
    }

    /**
     * 列车公告.
     */
    @Override
    protected void onInfoClick() {
        // commentText must not be null; an empty comment shows no dialog.
        if (commentText.equals("")) {
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dt00900_notice_dialog);
        // The dialog is not cancelable: only btnClose or a line-switch link closes it, while URL
        // links leave it open.
        dialog.setCancelable(false);
        final TextView noticeText = (TextView) dialog.findViewById(R.id.tvComment);

        TextView urlTextView = (TextView) dialog.findViewById(R.id.dt00900_tvUrl);
        TextView ekiDirTextView = (TextView) dialog.findViewById(R.id.dt00900_tvEkidori);
        // Segments are split on "|". Link segments take the form {url=target}label or
        // {ekidori=id}label; a link segment without "}" throws ArrayIndexOutOfBoundsException at
        // aaa[1].
        String[] co = commentAndlink.split("\\|");
        LinearLayout linearlayout = (LinearLayout) dialog.findViewById(R.id.linearComment);
        for (int i = 0; i < co.length; i++) {
            if (co[i].indexOf("url=") != -1) {//链接
                String[] aaa = co[i].split("\\}");
                final String urlStr = aaa[0].replace("{url=", "");
                TextView urlTxt = new TextView(this);
                urlTxt.setText(aaa[1]);
                urlTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(urlStr);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
                // Each link view copies gravity, padding, colour and width from the layout's
                // template view and adds an underline.
                urlTxt.setGravity(urlTextView.getGravity());
                urlTxt.setLayoutParams(noticeText.getLayoutParams());
                urlTxt.setPadding(urlTextView.getPaddingLeft(), 0, 0, 0);
                urlTxt.setTextColor(urlTextView.getTextColors());
                urlTxt.setWidth(urlTextView.getWidth());
                urlTxt.setPaintFlags(urlTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                linearlayout.addView(urlTxt);

            } else if (co[i].indexOf("ekidori=") != -1) {//切换线区
                String[] aaa = co[i].split("\\}");
                final String dirIdStr = aaa[0].replace("{ekidori=", "");
                TextView ekiDirTxt = new TextView(this);
                ekiDirTxt.setText(aaa[1]);
                ekiDirTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Current data is saved before preSenkuid changes. preSenku keeps the old
                        // id for startGetInitDate.
                        saveSearchData();
                        String preSenku=preSenkuid;
                        preTrainId = "";
                        preSenkuid = dirIdStr;
                        cusColIds.clear();
                        cusRowIds.clear();
                        customFlg = true;
                        upDownFlg = false;
                        saveFlg = false;
                        // markFlg is cleared only when the launch params carried trainmark.
                        if (params.contains("trainmark")) {
                            markFlg = false;
                        }
                        // Fresh latches, each counting 1, are set before the tasks below start.
                        initDateLatch = new CountDownLatch(1);
                        latch = new CountDownLatch(1);

                        startGetInitDate(preSenku);
                        startGetDate();
                        startSearchVerticalTimetable();
                        getSearchData();
                        dialog.dismiss();
                    }
                });
                ekiDirTxt.setGravity(ekiDirTextView.getGravity());
                ekiDirTxt.setLayoutParams(noticeText.getLayoutParams());
                ekiDirTxt.setWidth(ekiDirTextView.getWidth());
                ekiDirTxt.setPadding(ekiDirTextView.getPaddingLeft(), 0, 0, 0);
                ekiDirTxt.setTextColor(ekiDirTextView.getTextColors());
                ekiDirTxt.setPaintFlags(ekiDirTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                linearlayout.addView(ekiDirTxt);

            } else {
                // "%0a" in a plain text segment becomes a line break.
                String text = co[i].replace("%0a", "\n");
                TextView tt = new TextView(this);
                tt.setGravity(noticeText.getGravity());
                tt.setText(text);
                tt.setLayoutParams(noticeText.getLayoutParams());
                tt.setWidth(noticeText.getWidth());
                tt.setGravity(noticeText.getGravity());
                tt.setTextColor(noticeText.getTextColors());
                tt.setPadding(noticeText.getPaddingLeft(), 0, 0, 0);
                linearlayout.addView(tt);
            }

        }
        noticeText.setText(commentText);
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               dialog.dismiss();
            }
        });
        dialog.show();
    }

}
