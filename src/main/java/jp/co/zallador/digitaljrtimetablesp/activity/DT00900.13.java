package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;
import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.AbstractWheelTextAdapter;

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {

    /**
     * TableAdapter declares its own maxImageCount, so code inside TableAdapter reads that field,
     * not this one.
     */
    private int maxImageCount;

    class TableAdapter extends BaseTableAdapter {

        private List<String[]> timetableJohos; // 時刻表DB情報
        private List<EkiToriJoho> ekiToriJohos; // 駅取り情報格納リスト
        public float scale = 1.0F; // 拡大縮小する時の率
        private int trainIdRow = -1;// 列車番号の行
        private DT00900ResourceSet resourceSet; // 時刻表リソースセット
        private int lastHeaderIndex = -1; // 見出しの一番下の行
        private int c01Row; // C01のある行
        private int maxImageCount;

        /**
         * 表テーブルの1行毎の高さを取得する（※見出しの行はマイナス値とすること）
         */
        @Override
        public int getHeight(int row) {
            if (row == -3) { // B03の行の場合は動的に高さを決める
                int maxLine = getMaxLine();
                // A scaled blank margin is added to the scaled B03 height times the line count.
                // Scale 1.5, height 20, 3 lines and blank 10 give 90 + 15 = 105, and ceil rounds
                // any fraction up.
                double b03Area = (double) (scale * getB03Height() * maxLine) + resourceSet.unitHeightB03Blank * scale;
                return (int) Math.ceil(b03Area);
            } else if (row == -1 && lastHeaderIndex != -1) {
                // 見出しの行：B03の高さと、それ以外の行の高さの合計を足す
                int b0109 = 0;
                int headerSum = 0;
                for (int i = 0; i <= lastHeaderIndex; i++) {
                    if ("B03".equals(ekiToriJohos.get(i).getType())) { // B03の行の場合
                        b0109 = getHeight(-3);
                    } else { // それ以外の行の場合
                        headerSum = headerSum + getPixel(i);
                    }
                }
                // Heights from getHeight(-3) are already scaled, so only headerSum, a sum of raw
                // unit heights, is multiplied by scale here.
                return (int) (headerSum * scale + b0109);

            } else if (c01Row != -1 && c01Row - lastHeaderIndex - 1 == row) {// 座席表の行の場合

                // The seat row is entry c01Row under the same offset. Its height is twice the
                // inner maxImageCount, so scale 2.0 and 30 give 120.
                return (int) (scale * maxImageCount * 2.0F);

            } else {
                // Data rows are counted from the first entry after the header rows. With
                // lastHeaderIndex 4, row 0 reads ekiToriJohos entry 5.
                return (int) (scale * getPixel(row + lastHeaderIndex + 1));

            }

        }


        /**
         * 見出しやデータを挿入すべきセルのViewのTypeを返す
         *
         * @param row 行番号
         * @param column 列番号
         */
        @Override
        public int getItemViewType(int row, int column) {
            // The returned values 0 to 3 must stay below getViewTypeCount(), which returns 4.
            if (row == -1 && column == -1) { // 隅の部分のセルのビュータイプ
                return 0;
            } else if (row == -1) { // 上部見出し部分のセルのビュータイプ
                return 1;
            } else if (column == -1) { // 左部見出し部分のセルのビュータイプ
                return 2;
            } else {
                return 3;
            }
        }

        /** ViewTypeの数を返す：上部見出し・左部見出し・左上の隅・データ */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * 指定された行のフォントサイズを求める
         *
         * @param row 行番号
         * @param column 列番号
         * @return 指定された行のフォントサイズ
         */
        public int getTextSize(int row, int column) {
            // row and column are ignored, so every cell gets the same size, truncated to int after
            // scaling.
            return (int) (resourceSet.textSize * scale);
        }

        /**
         * B03のフォントサイズを求める
         *
         * @param row 行番号
         * @param column 列番号
         * @return B03のフォントサイズ
         */
        public int getTextSizeB03(int row, int column) {
            // The resource string must parse as a float, or NumberFormatException is thrown.
            return (int) (Float.parseFloat(getResources().getString(R.string.textSize_B03)) * scale);
        }

        /**
         * 指定された行の駅取り情報の種類に応じた高さを取得する
         *
         * @param row 行番号
         */
        private int getPixel(int row) {
            // Types not listed below give 0, and so does a null type, because each literal calls
            // equals. row must be a valid ekiToriJohos index.
            if ("C01".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightC01;
            } else if ("B19".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB19;
            } else if ("B18".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB18;
            } else if ("B17".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB17;
            } else if ("B16".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB16;
            } else if ("B15".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB15;
            } else if ("B14".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB14;
            } else if ("B13".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB13;
            } else if ("B12".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB12;
            } else if ("B11".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB11;
            } else if ("B09".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB09;
            } else if ("B08".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB08;
            } else if ("B07".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB07;
            } else if ("B06".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB06;
            } else if ("B05".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB05;
            } else if ("B04".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB04;
            } else if ("B03".equals(ekiToriJohos.get(row).getType())) {
                // This is returned unscaled, like every other unit height; callers apply scale.
                int b03Height = getB03Height();
                Log.d("getB03Height():", String.valueOf(b03Height));
                return b03Height;
            } else if ("B02".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB02;
            } else if ("B01".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB01;
            } else if ("A01".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightA01;
            } else if ("A00".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightA00;
            } else {// その他の場合は0を返す
                return 0;
            }
        }

        /**
         * 列車番号の行の時刻表情報を取得する
         */
        public String[] getTrainJoho() {
            // trainIdRow starts at -1, so this throws IndexOutOfBoundsException until it is set to
            // a valid row.
            return timetableJohos.get(trainIdRow);
        }
    }


    /**
     * 見出しやデータの挿入先となるViewを格納する為のクラス<br>
     * findViewByIdを使わずにビュー要素を参照できるようにホルダとして使用されます。
     */
    static class TableItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;

        /**
         * Views are looked up once per convertView, so reused cells skip findViewById.
         */
        public TableItemHolder(View convertView) {
            parentView = (LinearLayout) convertView.findViewById(R.id.dt00900_item_table_parent);// 横に繋がったレイアウト
            textView1 = (TableCellTextView) convertView.findViewById(R.id.dt00900_item_table_textview1);

        }
    }

    /**
     * 見出しやデータの挿入先となるViewを格納する為のクラス<br>
     * findViewByIdを使わずにビュー要素を参照できるようにホルダとして使用されます。
     */
    static class TableFirstItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;
        TableCellTextView textView2;

        public TableFirstItemHolder(View convertView) {
            parentView = (LinearLayout) convertView.findViewById(R.id.dt00900_item_table_first_parent);// 横に繋がったレイアウト
            textView1 = (TableCellTextView) convertView.findViewById(R.id.dt00900_item_table_first_textview1);
            textView2 = (TableCellTextView) convertView.findViewById(R.id.dt00900_item_table_first_textview2);

        }
    }


    class WheelViewAdpater extends AbstractWheelTextAdapter {
        public Object datas[];
        public List<Integer[]> textColors;
        public boolean isDate;
        public int type;


        protected WheelViewAdpater(Context context, Object datas[], List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
            // Only this constructor marks the list as dates, which widens and left-aligns each
            // item in getItem.
            this.isDate = true;

        }

        protected WheelViewAdpater(Context context, Object datas[]) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = null;
            this.isDate = false;
        }


        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // A null element throws NullPointerException here.
            return datas[index].toString();
        }

        /**
         * 取得Text的颜色
         *
         * @param index
         * @param alpha
         * @return 文字色
         */
        public int getItemColor(int index, int alpha) {
            if (textColors == null) {
                return Color.BLACK;
            }
            // Each entry holds red, green and blue, in that order, from 0 to 255. textColors needs
            // an entry for every index of datas.
            Integer[] item = textColors.get(index);
            return Color.argb(alpha, item[0], item[1], item[2]);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView item = (TextView) view.findViewById(R.id.text1);
            // The size is in scaled pixels, the default unit of TextView.setTextSize.
            item.setTextSize(12);
            if (isDate) {
                // 170 dp is converted to pixels so the width stays the same physical size across
                // screen densities.
                item.getLayoutParams().width = CommonUtility.dip2px(DT00900.this.getApplicationContext(), 170);
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            item.setTextColor(this.getItemColor(index, 0xff));

            item.setText(getItemText(index));
            return view;
        }

    }


    class MenuAdapter extends ArrayAdapter<String> {
        public String datas[];

        public MenuAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            datas = objects;
        }

        @Override
        public int getCount() {
            // Count and items come from datas, not from the list given to ArrayAdapter, so what is
            // shown changes only through setData.
            return datas.length;
        }

        public void setData(String[] datas) {
            this.datas = datas;
            // The list view re-reads datas only after this notification.
            this.notifyDataSetChanged();
        }

        @Override
        public String getItem(int index) {
            return datas[index];
        }

    }

}
