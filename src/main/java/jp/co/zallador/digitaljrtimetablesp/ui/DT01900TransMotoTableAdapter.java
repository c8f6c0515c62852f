/*
 * Feeds a fixed-header timetable grid. The constructor splits the rows into header rows (typed B05
 * or B03) and body rows. The table widget asks getItemViewType to classify each cell, with -1
 * marking the header row or the left column, and getView passes the cell to one of four builders.
 * getWidth and getHeight size the cells, so setW and setH must be called before layout. Long train
 * names in the header are shortened, and tapping one opens a dialog with the full text; the latest
 * dialog is kept in a shared field so its button can close it.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.JikokuTable;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;

public class DT01900TransMotoTableAdapter extends BaseTableAdapter {
	/**
	 * インフレーター
	 */
	private LayoutInflater mInflater;
	/**
	 * コンテキスト
	 */
	private Context context;
	/**
	 * セル幅
	 */
	private int cellWidth;
    /**
	 * セル高さ
	 */
	private int cellHeight;
	/**
	 * 時刻表情報
	 */
	private List<JikokuTable> jikokuTableHeader = new ArrayList<JikokuTable>();
	/**
	 * Rows not typed B05 or B03; their count is the row count, and the row index passed to the
	 * builders indexes this list.
	 */
	private List<JikokuTable> jikokuTableBody = new ArrayList<JikokuTable>();
	/**
	 * Every row as passed in, headers included; getColumnCount takes the longest getJyoho array
	 * across all of them.
	 */
	private List<JikokuTable> jikokuTable = new ArrayList<JikokuTable>();

	/**
	 * Parsed once from a string resource, so a non-numeric resource makes the constructor throw
	 * NumberFormatException.
	 */
	private int textSize;
	/**
	 * パラメータ
	 */
	private Map<String,String> paramsAll;
	/**
	 * b03ダイヤログ変数
	 */
	private MyDialogB03 windowB03;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param jikokuTable 時刻表情報
	 * @param params パラメータ
	 */
	public DT01900TransMotoTableAdapter(Context context, List<JikokuTable> jikokuTable,Map<String,String> params) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.jikokuTable = jikokuTable;
		this.paramsAll = params;
		//セルフォント取得
		textSize = Integer.valueOf(context.getString(R.string.cell_text_size));
		//時刻表情報とフォームデータに前処理を行う
		for (int i = 0; i < jikokuTable.size(); i++) {
			// Order inside each list follows the input, and several methods read index 0 of the
			// header list, so at least one B05 or B03 row must be present.
			if (jikokuTable.get(i).getJikokuTableJyoho().getType().equals("B05") || jikokuTable.get(i).getJikokuTableJyoho().getType().equals("B03")) {
				jikokuTableHeader.add(jikokuTable.get(i));
			} else {
				jikokuTableBody.add(jikokuTable.get(i));
			}
		}
	}

	@Override
	public int getRowCount() {
		return jikokuTableBody.size();
	}

	@Override
	public int getColumnCount() {
		int count = 0;
		for (int i = 0; i < jikokuTable.size(); i++) {
			// The widest row sets the column count: for row lengths 3, 5 and 4 the result is 5.
			if(count<jikokuTable.get(i).jikokuTableJyoho.getJyoho().length) count = jikokuTable.get(i).jikokuTableJyoho.getJyoho().length;
		}
		return count;
	}

	public int getW() {
		return cellWidth;
	}

	/**
	 * Stays 0 until set, and getWidth returns it for every column except the left one.
	 */
	public void setW(int widthCell) {
		this.cellWidth = widthCell;
	}

	public int getH() {
		return cellHeight;
	}

	/**
	 * Sets the height of body rows and of the number line in the header; getHeight(-1) also adds
	 * it to the header height.
	 */
	public void setH(int heightCell) {
		this.cellHeight = heightCell;
	}

	@Override
	public View getView(final int row, final int column, View convertView, ViewGroup parent) {
		View view = null;
		switch (getItemViewType(row, column)) {
		//左上の空セル
		case 0:
			//列名,主,従属駅
			view = getFirstHeader(row, column, convertView, parent);
			break;
		//列名
		case 1:
			view = getHeader(row, column, convertView, parent);
			break;
		//行名
		case 2:
			view = getFirstBody(row, column, convertView, parent);
			break;
		//スケジュールコンテント
		case 3:
			view = getBody(row, column, convertView, parent);
			break;
		default:
			throw new RuntimeException("wtf?");
		}
		return view;
	}

	/**
	 * 左上の空セル
	 * @param row 行数番号
	 * @param column 列数番号
	 * @param convertView Viewの再利用・初期化
	 * @param parent 親ビュー
	 * @return ビュー
	 */
	private View getFirstHeader(int row, int column, View convertView,
			ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_cell_a01, parent, false);
		} else {
			view = convertView;
		}
		view.setBackgroundColor(Color.parseColor("#F7F7F7"));
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.dt01900_table_body_layout);

        TableCellTextView tvTitle = (TableCellTextView)layout.findViewById(R.id.dt01900_a01_header);
        tvTitle.setTextSize(textSize);
        tvTitle.setText(jikokuTableHeader.get(0).getEkiToriJyoho().getEkiName());
		return view;
	}

	/**
	 * 列名
	 * @param row 行数番号
	 * @param column 列数番号
	 * @param convertView Viewの再利用・初期化
	 * @param parent 親ビュー
	 * @return ビュー
	 */
	private View getHeader(final int row, final int column, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_header, parent, false);
		} else {
			view = convertView;
		}

		//列背景色の交替 
		view.setBackgroundColor(Color.parseColor((column % 2 == 0) ? "#ffffff" : "#F7F7F7"));

		LinearLayout layout = (LinearLayout)view.findViewById(R.id.dt01900_table_header_layout);
		// Each header row fills one of two views in the same cell: rows whose station type is B03
		// fill the train-name view and all others fill the number view, so a later row of the same
		// kind overwrites an earlier one.
		for (int i = 0; i < jikokuTableHeader.size(); i++) {
            if(jikokuTableHeader.get(i).ekiToriJyoho.getEkiType().equals("B03")){
                TableCellTextView tvId=(TableCellTextView)layout.findViewById(R.id.dt01900_b03_name);
                tvId.setTextSize(textSize);
                //列車名を設定
                String trainName = jikokuTableHeader.get(i).jikokuTableJyoho.getTrainName()[column];
                // Names longer than the resource limit are cut to limit-1 characters plus "...",
                // and only these open the dialog: with a limit of 5, a 7-character name shows 4
                // characters and "...". Shorter names get an empty listener, so a recycled view
                // does not keep the listener of an earlier long name.
                int sizeB03 = Integer.valueOf(context.getString(R.string.text_Size_B03_DT01900));
                if(trainName.length()>sizeB03){
                    tvId.setOnClickListener(new b03OnClickListener(trainName));
                    trainName=trainName.subSequence(0, sizeB03-1)+"...";
                }else{
                    tvId.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            //なし
                        }
                    });
                }
                tvId.setFlag("1");
                // Every column gets the same name-line height, taken from the longest name, so all
                // header cells line up.
                tvId.getLayoutParams().height = this.getB03Height();
                tvId.setText(trainName);
            }else{
                TableCellTextView tvId=(TableCellTextView)layout.findViewById(R.id.dt01900_b03_id);
                tvId.setTextSize(textSize);
                //統合番号を設定
                tvId.getLayoutParams().height = cellHeight;
                tvId.setItalic("1");
                tvId.setText(jikokuTableHeader.get(i).jikokuTableJyoho.getJyoho()[column]);
            }
		}

		return view;
	}

	/**
	 * 行名
	 * @param row 行数番号
	 * @param column 列数番号
	 * @param convertView Viewの再利用・初期化
	 * @param parent 親ビュー
	 * @return ビュー
	 */
	private View getFirstBody(int row, int column, View convertView,
			ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_cell_a01, parent, false);
		} else {
			view = convertView;
		}
		view.setBackgroundColor(Color.parseColor("#F7F7F7"));
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.dt01900_table_body_layout);

		//駅名
		TableCellTextView tvEkiName = (TableCellTextView)layout.findViewById(R.id.dt01900_a01_header);
        tvEkiName.setTextSize(textSize);
        //主従属フラグ
		TableCellTextView tvFuzokuFlag = (TableCellTextView)layout.findViewById(R.id.dt01900_a01_type);

		String spaceStr = "　";
		// Rows typed B05 or B04 put a full-width space in both views, which keeps the row's layout
		// without showing text.
		if (jikokuTableBody.get(row).getJikokuTableJyoho().getType().equals("B05") || jikokuTableBody.get(row).getJikokuTableJyoho().getType().equals("B04")) {
			tvEkiName.setText(spaceStr);
			tvFuzokuFlag.setText(spaceStr);
		} else {
			String ekiName = jikokuTableBody.get(row).ekiToriJyoho.getEkiName();
			String ekiFuzokuFlag = jikokuTableBody.get(row).ekiToriJyoho.getStartEndType();
			if (CommonUtility.isEmpty(ekiFuzokuFlag)) {
				ekiFuzokuFlag = spaceStr;
			}
            boolean languageLocal = getLang();
            // Without a lang setting, names longer than 7 characters are cut to 6 plus an
            // ellipsis, so a 9-character name shows as 7 characters; with lang set the full name
            // is kept.
            if(!languageLocal){
                tvEkiName.setLang("0");
                if(ekiName.length()>7){
                        ekiName = ekiName.subSequence(0, 6)+"…";
                      }
            }else{
                tvEkiName.setLang("1");
            }
			tvEkiName.setText(ekiName);
			
			tvFuzokuFlag.setTextSize(textSize);
			tvFuzokuFlag.setText(ekiFuzokuFlag);
		}
		return view;
	}

	/**
	 * スケジュールコンテント
	 * @param row 行数番号
	 * @param column 列数番号
	 * @param convertView Viewの再利用・初期化
	 * @param parent 親ビュー
	 * @return ビュー
	 */
	private View getBody(int row, int column, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_cell, parent, false);
		} else {
			view = convertView;
		}
		//列背景色の交替 
		view.setBackgroundColor(Color.parseColor((column % 2 == 0) ? "#ffffff" : "#F7F7F7"));

		LinearLayout layout = (LinearLayout)view.findViewById(R.id.dt01900_table_body_layout);
		TableCellTextView tcTextView = (TableCellTextView)layout.findViewById(R.id.dt01900_text);
		tcTextView.setTextSize(textSize);
		if (jikokuTableBody.get(row).jikokuTableJyoho.getJyoho().length == 0) {
		    view =null;
		}else{
	            tcTextView.setText(jikokuTableBody.get(row).jikokuTableJyoho.getJyoho()[column]);
    		}
		return view;
	}

	@Override
	public int getWidth(int leftColumn) {
	  // Column -1 is the station column, whose width is the sum of the name and flag widths from
	  // resources.
	  if (leftColumn == -1) {
			Resources res = context.getResources();
			return res.getDimensionPixelSize(R.dimen.dt1900_A01_tv1_width)+res.getDimensionPixelSize(R.dimen.dt1900_A01_tv2_width);
		}
		return cellWidth;
	}

	@Override
	public int getHeight(int leftColumn) {
		// The header height is the name block from getB03Height, plus one body row for the number
		// line, plus 1px. For example, a longest name of 3 characters, a limit of 5, 20px lines, a
		// 10px blank and cellHeight 40 give 60+10+40+1 = 111.
		if (leftColumn == -1){
			int height=0;
			for (int i = 0; i < jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName().length; i++) {
                int lenStrTrainName = jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName()[i].length();
                if(height<lenStrTrainName){
                    height=lenStrTrainName;
                }
            }
    		Resources res = context.getResources();
            int sizeB03 = Integer.valueOf(context.getString(R.string.text_Size_B03_DT01900));
            int result;
            if(height<sizeB03){
                if(height==0){
                    height=1;
                }
               result=(int)((float)res.getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height)*height);
            }else{
               result=(int)((float)res.getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height)*sizeB03);
            }
			return result+res.getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height_blank)+cellHeight+1;
		}
		return cellHeight;
	}


    /**
     * 言語の取得方法
     * @return
     */
    private boolean getLang() {
        String lang = (String) paramsAll.get("lang");
        if (lang != null && !lang.equals("") && !lang.equals("0")) {
            return true;
        } else {
            return false;
        }
    }

	   /**
	    * The longest train name of the first header row, kept between 1 and the B03 limit, is
	    * multiplied by the per-line height, and the blank margin is added.
	    */
	   private int getB03Height() {
	       int height=0;
	       for (int i = 0; i < jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName().length; i++) {
	            int lenStrTrainName = jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName()[i].length();
	            if(height<lenStrTrainName){
	                height=lenStrTrainName;
	            }
	        }
	        Resources res = context.getResources();
	        int sizeB03 = Integer.valueOf(context.getString(R.string.text_Size_B03_DT01900));
	        int result;
	        if(height<sizeB03){
	            if(height==0){
	                height=1;
	            }
	           result=(int)((float)res.getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height)*height);
	        }else{
	           result=(int)((float)res.getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height)*sizeB03);
	        }
	        return result+res.getDimensionPixelSize(R.dimen.dt1900_train_name_cell_height_blank);
	    }
	
	
	@Override
	public int getItemViewType(int row, int column) {
		int item = 3;
		// The widget passes -1 for the header row and for the left column; both at -1 is the
		// corner.
		if (row == -1 && column == -1) {
			item = 0;
		} else if (row == -1) {
			item = 1;
		} else if (column == -1) {
			item = 2;
		}
		return item;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType returns (0 to 3), so recycled views are
		// only reused for the same kind of cell.
		return 4;
	}
	/**
     * b03のイベント
     */
    public class b03OnClickListener implements View.OnClickListener {

        private String name ="";

        public b03OnClickListener(String name) {
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            // The dialog constructor ends with show, so creating it displays it; the new dialog
            // then replaces the one held in windowB03.
            windowB03 = new MyDialogB03(context, R.style.dialog,this.name);
            windowB03.setCanceledOnTouchOutside(false);
            windowB03.setCancelable(false);
        }
    }
    /**
     * b03ダイヤログ
     */
    public class MyDialogB03 extends Dialog {
        DialogInterface.OnCancelListener onCancelListener;
        private Context context;
        /**
         * The context must be an Activity, because the screen width is read through its window
         * manager.
         */
        public MyDialogB03(Context context, int theme,String content) {
            super(context, theme);
            onCancelListener=new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                  dialog.dismiss();
                }
            };
            this.context=context;
            setOnCancelListener(onCancelListener);
            setCancelable(false);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dt01900_popupwindow_b03, null);
            this.setContentView(view);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dt01900_layout);
            //自在应屏幕大小
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            int width = dm.widthPixels;
            // For example, a 1080px-wide screen gives a popup 810px wide.
            linearLayout.getLayoutParams().width = width * 3 / 4;
            
            TextView textView =(TextView)this.findViewById(R.id.dt01900_popupContext);
            textView.setText(content);
            
            Button button = (Button) view.findViewById(R.id.dt01900_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog held in the adapter's windowB03 field, which is the one
                    // most recently opened through b03OnClickListener.
                    windowB03.dismiss();
                    
                }
            });
            this.show();
        }

        public void colseDialog() {
            this.dismiss();
        }
        
        @Override
        public boolean isShowing() {
            if (super.isShowing()) {
                return true;
            }
            return false;
        }
    }
}
