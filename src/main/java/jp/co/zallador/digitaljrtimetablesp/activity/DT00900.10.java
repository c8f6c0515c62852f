package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Timetable screen that shows a table with fixed headers, keeps its scroll position in step with
 * sibling tables, and keeps the user's chosen trains and stations across rebuilds.
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
		TableFixHeaders.onPointerSeekBar {
	/** * TAG */
	public static final String TAG = DT00900.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance. The shown code only ever raises it and never
	 * resets it.
	 */
	private static int maxLengthB13B14 = 0;

	private List<String> cusColIds;
	private List<String> cusRowIds;
	private boolean custmizeSetFlg;
	private boolean customFlg;
	private boolean markFlg;
	private AdapterObserver observer;
	private String params;
	private String preDestEkiId;
	private String preEkiId;
	private String preLang;
	private String preTrainId;
	private String preView;
	private boolean saveFlg;
	private boolean undoFlg;
	private boolean upDownFlg;
	private int trainRow;
	private List<EkiToriJoho> ekiToriJohosCustmize;
	private int maxB03Count;
	private int maxImageCount;

	/**
	 * First
	 */
	static class TableFirstItemHolder {
		/** parent view */
		LinearLayout parentView;

		/** textview */
		TableCellTextView textView1;

		TableCellTextView textView2;

		public TableFirstItemHolder(View view) {
			parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_first_parent);
			textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_first_textview1);
			textView2 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_first_textview2);
		}
	}

	/**
	 * Cell 
	 */
	static class TableItemHolder {
		/** parent view */
		LinearLayout parentView;

		/** textview */
		TableCellTextView textView1;

		public TableItemHolder(View view) {
			parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
			textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_textview1);
		}
	}

	/**
	 * Adapter Observer
	 */
	class AdapterObserver{
		/** table adapter */
		private List<BaseTableAdapter> tableAdapters = new ArrayList<BaseTableAdapter>();
		/** table fix heards */
		private List<TableFixHeaders> tableFixHeaders = new ArrayList<TableFixHeaders>();

		/**
		 * add
		 * @param tfixhead TableFixHeaders
		 * @param adapter Adapter
		 */
		public void add(TableFixHeaders tfixhead, BaseTableAdapter adapter) {
			// The two lists are parallel: index n of each comes from the same add call.
			tableFixHeaders.add(tfixhead);
			tableAdapters.add(adapter);
		}

		/**
		 * notify
		 */
		public void notifyInvalid() {
			for (BaseTableAdapter adapter : tableAdapters) {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * scroll tp
		 * @param source TableFixHeaders
		 * @param x X
		 * @param y Y
		 */
		public void scrollTo(TableFixHeaders source, int x, int y) {
			// Response is switched off on every table before any table moves, so that a
			// programmatic scroll is not passed on again as a new scroll event. It is switched
			// back on only after all tables have moved.
			for (TableFixHeaders tableFixHeader : tableFixHeaders){ 
				tableFixHeader.responseScrollChanged = false;
			}
			for (TableFixHeaders tableFixHeader : tableFixHeaders) {
				// The source table has already scrolled, so only the other tables follow it.
				if (source != tableFixHeader) {
					tableFixHeader.scrollTo(x, y);
				}
			}
			for (TableFixHeaders tableFixHeader : tableFixHeaders){ 
				tableFixHeader.responseScrollChanged = true;
			}
		}
	}

	/**
	 * Table Adapter
	 */
	class TableAdapter extends BaseTableAdapter {
		public int selectedRow = -1;
		public int selectedColumn = -1;
		/** observer */
		private AdapterObserver observer;
		/** context */
		private Context context;
		/** ekiToriJohos */
		private List<EkiToriJoho> ekiToriJohos;
		/** timetableJohos */
		private List<String[]> timetableJohos;
		/** colors */
		private List<String[]> colors;
		private int ekiCount;
		/** resourceSet */
		private DT00900ResourceSet resourceSet;
		private int trainIdRow = -1;
		private int lastHeaderIndex = -1;
		private int firstBottomIndex = -1;
		private int c01Row;
		public float scale = 1.0f;
		private int maxImageCount;
		private int maxB03Count;
		/**
		 * @param context
		 * @param observer
		 */
		public TableAdapter(Context context, AdapterObserver observer, JSE00900DTO jSE00900DTO, int lastHeaderIndex, int firstBottomIndex, int c01Row, int maxImageCount, int maxB03Count, DT00900ResourceSet resourceSet) {
			// Reads the DTO lists and rebuilds cusColIds and cusRowIds for the new data. When
			// undoFlg is set, that rebuild is skipped once and the flag is cleared.
			this.context = context;
			this.observer = observer;
			this.ekiToriJohos = jSE00900DTO.ekiToriJohos;
			this.timetableJohos = jSE00900DTO.timetableJohos;
			this.colors = jSE00900DTO.colors;
			this.lastHeaderIndex = lastHeaderIndex;
			this.firstBottomIndex = firstBottomIndex;
			this.c01Row = c01Row;
			this.maxImageCount = maxImageCount;
			this.maxB03Count = maxB03Count;
			Log.v(TAG,"init TableAdapter");
			Log.v(TAG, "[lastHeaderIndex] " + lastHeaderIndex);
			Log.v(TAG, "[firstBottomIndex] " + firstBottomIndex);
			if(!DT00900.this.undoFlg){
				// dynamic calculation length of screen
				for(int i = 0; i < timetableJohos.size(); i ++){
					// With no train row there is nothing to read, so the B13/B14 width scan is
					// skipped too.
					if(trainRow == -1)
						break;
					String[] times = timetableJohos.get(i);
					String b13str = null;
					String b14str = null;
					
					if (times != null){
						if(times.length > 4){
							if(times[4] != null) {
								// Only the text before the first "%0a" counts towards the widest
								// length.
								String[] split = times[4].split("%0a");
								b13str = split[0];
							}
						}
						
						if(times.length > 93){
							if(times[92] != null) {
								String[] split = times[92].split("%0a");
								b14str = split[0];
							}
						}
						if(b13str != null && b13str.length() > maxLengthB13B14){
							maxLengthB13B14 = b13str.length();
						}
						if(b14str != null && b14str.length() > maxLengthB13B14){
							maxLengthB13B14 = b14str.length();
						}
					}
					
					String postName = "";
					String trId = "";
					if (times != null && times.length > trainRow) {
						postName = times[trainRow];
						if (postName != null && postName.length() != 0) {
							// The train cell is expected to look like "name|id", and the id is the
							// second part. For example, "X|123" gives "123". With no "|", trId
							// stays "".
							String[] idAndName = postName.split("\\|");
							if (idAndName.length > 1) {
								trId = idAndName[1];
							}
						}
					}
					// Puts the previously selected train back into the chosen columns when it
					// appears in the new data, unless upDown or mark mode is on.
					if (cusColIds != null && !cusColIds.contains(trId) && !DT00900.this.upDownFlg && !DT00900.this.markFlg) {
						if (preTrainId != null && preTrainId.equals(trId)) {
							cusColIds.add(trId);
						}
					}
				}

				for(int i = 0; i < ekiToriJohos.size(); i ++){
					EkiToriJoho jo = ekiToriJohos.get(i);
					// Row keys have the form "<id>-<depArv>". They are only added when
					// customization is off and the params text has no "ekimark".
					if (cusRowIds != null && (!cusRowIds.contains(jo.getId() + "-" + jo.getDepArv())
							 && !DT00900.this.customFlg  && params.contains("ekimark") == false)) {
						// This is a substring match against the stored id text, not an equality
						// test.
						if (preDestEkiId != null && jo.getId() != null && preDestEkiId.contains(jo.getId())) {
							cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
						}
						if (preEkiId != null && jo.getId() != null && preEkiId.contains(jo.getId())) {
							// One key is added for each marker found in depArv (発, 着, D, A), using
							// the label of that marker's language.
							ekiCount ++;
							if (jo.getDepArv().contains("発")) {
								cusRowIds.add(jo.getId() + "-" + "発");
							}
							if (jo.getDepArv().contains("着")) {
								cusRowIds.add(jo.getId() + "-" + "着");
							}
							if (jo.getDepArv().contains("D")) {
								cusRowIds.add(jo.getId() + "-" + "Dp.");
							}
							if (jo.getDepArv().contains("A")) {
								cusRowIds.add(jo.getId() + "-" + "Ar.");
							}
						}
					}
				}

				//発着、DpAr併存処理
				if (!DT00900.this.upDownFlg && !DT00900.this.markFlg) {
					// If either label of a station is chosen, the key built from the station's
					// current depArv is added as well, so both forms stay selected together.
					for (int i = 0; i < ekiToriJohos.size(); i++) {
						EkiToriJoho jo = ekiToriJohos.get(i);
						if (cusRowIds.contains(jo.getId() + "-" + "発") || cusRowIds.contains(jo.getId() + "-" + "着")) {
							cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
						}
						if (cusRowIds.contains(jo.getId() + "-" + "Dp.") || cusRowIds.contains(jo.getId() + "-" + "Ar.")) {
							cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
						}
					}
				}

				//表示言語切替後、選択営業駅をremove
				for(int i = 0; i < ekiToriJohos.size(); i ++){
					EkiToriJoho jo = ekiToriJohos.get(i);
					String removeFlg = null;
					if ("0".equals(DT00900.this.preLang)){
						if (jo.getDepArv().contains("発")) {
							removeFlg = jo.getId() + "-" + "Dp.";
						}
						if (jo.getDepArv().contains("着")) {
							removeFlg = jo.getId() + "-" + "Ar.";
						}
					}
					if ("1".equals(DT00900.this.preLang)){
						if (jo.getDepArv().contains("D")) {
							removeFlg = jo.getId() + "-" + "発";
						}
						if (jo.getDepArv().contains("A")) {
							removeFlg = jo.getId() + "-" + "着";
						}
					}
					if(removeFlg != null && cusRowIds.contains(removeFlg)){
						cusRowIds.remove(cusRowIds.indexOf(removeFlg));
						cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
					}
				}

				// Stale keys are collected first and removed after the loop. Removing inside the
				// for-each would throw ConcurrentModificationException.
				List<String> cusRowIdsNot = new ArrayList<String>();
				for (String str : cusRowIds) {
					boolean isSave = false;
					for (int i = 0; i < ekiToriJohos.size(); i ++) {
						EkiToriJoho jo = ekiToriJohos.get(i);
						if (str.equals(jo.getId() + "-" + jo.getDepArv())) {
							isSave = true;
						}
					}
					if (!isSave) {
						cusRowIdsNot.add(str);
					}
				}
				for (String strNot : cusRowIdsNot) {
					cusRowIds.remove(strNot);
				}

				if (DT00900.this.custmizeSetFlg) {
					// The customized station list is captured once, each time custmizeSetFlg is
					// set.
					ekiToriJohosCustmize = jSE00900DTO.ekiToriJohos;
					DT00900.this.custmizeSetFlg = false;
				}

				if(DT00900.this.customFlg && DT00900.this.saveFlg) {
					if (CommonUtility.isEmpty(DT00900.this.preView)) {
						//前に選択しない時
						if ("0".equals(jSE00900DTO.routeAreaJoho.getCustomize())) {
							// Keys that match no station are removed. The i-- keeps the next
							// element from being skipped after a removal.
							for (int i = 0; i < cusRowIds.size(); i ++) {
								int isSave = -1;
								for (int j = 0; j < ekiToriJohos.size(); j ++) {
									EkiToriJoho jo = ekiToriJohos.get(j);
									if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
										isSave = i;
									}
								}
								if (isSave == -1) {
									cusRowIds.remove(i);
									i --;
								}
							}
						} else {
							// An empty customized list leaves cusRowIds untouched.
							if (ekiToriJohosCustmize.size() != 0) {
								for (int i = 0; i < cusRowIds.size(); i ++) {
									int isSave = -1;
									for (int j = 0; j < ekiToriJohosCustmize.size(); j ++) {
										EkiToriJoho jo = ekiToriJohosCustmize.get(j);
										if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
											isSave = i;
										}
									}
									if (isSave == -1) {
										cusRowIds.remove(i);
										i --;
									}
								}
							}
						}
					} else if ("1".equals(DT00900.this.preView)) {
						for (int i = 0; i < cusRowIds.size(); i ++) {
							int isSave = -1;
							for (int j = 0; j < ekiToriJohos.size(); j ++) {
								EkiToriJoho jo = ekiToriJohos.get(j);
								if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
									isSave = i;
								}
							}
							if (isSave == -1) {
								cusRowIds.remove(i);
								i --;
							}
						}
					//自カスタマイズ
					} else {
						if (ekiToriJohosCustmize.size() != 0) {
							for (int i = 0; i < cusRowIds.size(); i ++) {
								int isSave = -1;
								for (int j = 0; j < ekiToriJohosCustmize.size(); j ++) {
									EkiToriJoho jo = ekiToriJohosCustmize.get(j);
									if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
										isSave = i;
									}
								}
								if (isSave == -1) {
									cusRowIds.remove(i);
									i --;
								}
							}
						}
					}
				}
				// The adds above can repeat keys, so duplicates are removed last.
				DT00900.removeDuplicate(cusRowIds);
			} else {
				DT00900.this.undoFlg = false;
			}
			this.resourceSet = resourceSet;
		}

		/**
		 * @see jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter#getRowCount()
		 */
		@Override
		public int getRowCount() {
			if (ekiToriJohos != null) {
				// Counts only the scrolling body rows. The rows up to lastHeaderIndex are
				// excluded, and so is everything from firstBottomIndex on when it is set. For
				// example, size 20, lastHeaderIndex 2 and firstBottomIndex 15 give 15 - 3 = 12.
				// With both at -1, the count is the full size.
				return (firstBottomIndex != -1 ? ekiToriJohos.size() - (ekiToriJohos.size() - firstBottomIndex) : ekiToriJohos.size()) - (lastHeaderIndex + 1);
			} else {
				return 0;
			}
		}

		/**
		 * @see jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			if (timetableJohos != null && timetableJohos.size() > 0) {
				return timetableJohos.size();
			} else {
				return 0;
			}
		}

		/**
		 * @see jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter#getView(int, int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int row, final int column, View convertView, ViewGroup parent) {
			View view = null;
			switch (getItemViewType(row, column)){
			case 0:
				view = getFirstHeader(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getFirstBody(row, column, convertView, parent);
				break;
			case 3:
				view = getBody(row, column, convertView, parent);
				break;
			default:
				throw new RuntimeException("wtf?");
			}
			return view;
		}

		private View getFirstHeader(final int row, int column, View convertView, ViewGroup parent) {
			LinearLayout parentLayout;

			// With no header rows, an empty placeholder view fills the corner cell.
			if (lastHeaderIndex == -1) {
				if (convertView == null) {
					convertView = new View(context);
				}
				return convertView;
			}

			if (convertView == null) {
				parentLayout= new LinearLayout(context);
				int firstHeight = getHeight(-1);

				LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, firstHeight);

				parentLayout.setOrientation(LinearLayout.VERTICAL);
				parentLayout.setLayoutParams(parentParams);
				convertView = parentLayout;

				// All header rows, 0 to lastHeaderIndex, are stacked vertically inside this one
				// fixed cell.
				for (int i = 0; i <= lastHeaderIndex; i ++) {
					View firstChild = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);

					TableFirstItemHolder holder = new TableFirstItemHolder(firstChild);
					firstChild.setTag(holder);

					int firstChildHeight = 0;
					if ("B03".equals(ekiToriJohos.get(i).getType())) {
						//一重枠考慮
						firstChildHeight = getHeight(-3) + (int)(((float)getPixel(i + 1)) * scale);
						System.out.println("b03:" + firstChildHeight);
					} else if ("B05".equals(ekiToriJohos.get(i).getType())) {
						firstChildHeight = 0;
					} else {
						firstChildHeight = (int)(((float)getPixel(i)) * scale);
					}
					LinearLayout.LayoutParams firstChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, firstChildHeight);
					firstChildParams.height = firstChildHeight;
					firstChildParams.weight = 1;
					firstChild.setLayoutParams(firstChildParams);
					createToriView(firstChild, i, column);
					parentLayout.addView(firstChild);
				}
			} else {
				// A reused view is assumed to have been built here, with one child per header row,
				// so only the children's content is refreshed.
				parentLayout = (LinearLayout)convertView;
				int childCount = parentLayout.getChildCount();
				for (int i = 0; i< childCount; i ++) {
					View child = parentLayout.getChildAt(i);
					createToriView(child, i, column);
				}
			}
			return convertView;
		}

		private View getHeader(final int row, int column, View convertView, ViewGroup parent) {
			LinearLayout parentLayout;
			if (lastHeaderIndex == -1) {
				// Unlike getFirstHeader, this always creates a new empty view and ignores
				// convertView.
				convertView = new View(context);
				return convertView;
			}
			if (convertView == null) {
				int firstHeight = getHeight(-1);
				parentLayout= new LinearLayout(context);
				LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, firstHeight);
				parentLayout.setOrientation(LinearLayout.VERTICAL);
				parentLayout.setLayoutParams(parentParams);

				for (int i = 0; i <= lastHeaderIndex; i ++) {
					View threeChild = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);

					TableItemHolder holder = new TableItemHolder(threeChild);
					threeChild.setTag(holder);

					int threeChildHeight = 0;
					// Here a B03 row uses getHeight(-3) alone, without the next row's height that
					// the first column adds.
					if ("B03".equals(ekiToriJohos.get(i).getType())) {
						threeChildHeight = getHeight(-3);
					} else {
						threeChildHeight = (int)(((float)getPixel(i)) * scale);
					}
					LinearLayout.LayoutParams threeChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, threeChildHeight);
					threeChildParams.height = threeChildHeight;
					threeChildParams.weight = 1;
					threeChild.setLayoutParams(threeChildParams);
					createTimetableView(threeChild, i, column);
					parentLayout.addView(threeChild);
				}
				convertView = parentLayout;
			} else {
				parentLayout = (LinearLayout)convertView;
				int childCount = parentLayout.getChildCount();
				for (int i = 0; i< childCount; i ++) {
					View child = parentLayout.getChildAt(i);
					createTimetableView(child, i, column);
				}
			}
			return convertView;
		}

		private View getFirstBody(int row, final int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);
				TableFirstItemHolder holder = new TableFirstItemHolder(convertView);
				convertView.setTag(holder);
			}
			// Body rows start after the header rows. For example, row 0 with lastHeaderIndex 2
			// maps to station index 3.
			createToriView(convertView, row + lastHeaderIndex + 1, column);			
			return convertView;
		}

		private View getBody(int row, final int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);
				TableItemHolder holder = new TableItemHolder(convertView);
				convertView.setTag(holder);
			}
			createTimetableView(convertView, row + lastHeaderIndex + 1, column);
			return convertView;
		}
	}
}
