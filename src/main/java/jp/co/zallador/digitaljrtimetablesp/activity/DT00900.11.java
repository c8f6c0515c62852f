package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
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
	 * List view with horizontal and vertical scrolling synced headers.
	 */
	private TableFixHeaders fixedTable;

	private String preEkiId;

	private String preDate;

	private String preLang;

	private String preEkiMark;

	private boolean lockFlg;

	private ViewOnTouchListener lock;

	private AdapterObserver observer;

	private List<String> cusRowIds;
	/**
	 * Touch listener that lets only one cell hold the touch at a time.
	 */
	class ViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			tapFlag = true;
			int action = event.getAction();
			// The first cell to get ACTION_DOWN holds the lock. While it does, a DOWN on any other
			// cell is consumed, so that cell cannot click or long-click.
			if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (lock == null && action == MotionEvent.ACTION_DOWN) {
				lock = this;
			}

			if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
				lock = null;
			}
			// Returning false lets the view's own click and long-click handling still run.
			return false;

		}
	};

	/**
	 * This class represents the first item in the table.
	 */
	static class TableFirstItemHolder {

		/**
		 * Cell text view 1.
		 */
		TableCellTextView textView1;

		/**
		 * Cell text view 2.
		 */
		TableCellTextView textView2;

		/**
		 * Parent view.
		 */
		LinearLayout parentView;

		/**
		 * Constructor.
		 * 
		 * @param parent
		 *            parent view.
		 */
		public TableFirstItemHolder(View parent) {

			parentView = (LinearLayout)parent.findViewById(R.id.dt00900_item_table_first_parent);

			textView1 = (TableCellTextView)parent.findViewById(R.id.dt00900_item_table_first_textview1);

			textView2 = (TableCellTextView)parent.findViewById(R.id.dt00900_item_table_first_textview2);
		}
	}

	/**
	 * This class is data provider for table.
	 */
	class TableAdapter extends BaseTableAdapter {

		/**
		 * List of train stations and type
		 */
		private List<EkiToriJoho> ekiToriJohos;

		private int ekiCount;

		private DT00900ResourceSet resourceSet;

		/** Scale */
		public float scale = 1f;

		private AdapterObserver observer;

		/**
		 * Fills a recycled row-header cell. Every setting is reset first, so a view reused from an
		 * "A01" row never keeps its listeners, text or style.
		 */
		private void createToriView(View convertView, final int row, int column) {
			TableFirstItemHolder holder = (TableFirstItemHolder)convertView.getTag();
			TableCellTextView textView1 = holder.textView1;
			textView1.setVisibility(View.VISIBLE);
			textView1.setText("");
			textView1.setLang(preLang);
			textView1.setClickable(false);
			textView1.setLongClickable(false);
			textView1.setOnTouchListener(null);
			textView1.setScale(scale);
			textView1.setColor("#000000");
			textView1.setBold(true);
			textView1.getLayoutParams().width = (int)(resourceSet.unitWidthA01Tv1 * scale);
			final EkiToriJoho joho = ekiToriJohos.get(row);

			if ("A01".equals(joho.getType())) {
				textView1.setClickable(true);
				textView1.setLongClickable(true);
				textView1.setOnTouchListener(new ViewOnTouchListener());

				textView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// lockFlg is set before launching, so repeated taps start only one
						// DT00700.
						if (!lockFlg) {
							String date = "";
							lockFlg = true;
							// preDate is used only when it is exactly 8 characters long. Otherwise
							// the current date is used.
							if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
								date = CommonUtility.getCurrentFormatDateYMD2();
							} else {
								date = preDate;
							}

							// time ends up as the 8-character date followed by characters 8–11 of
							// the current timestamp, 12 characters in all.
							String time = CommonUtility.getCurrentFormatDateYMDHM().substring(8, 12);

							time = date + time;

							StringBuilder sbMessage = new StringBuilder();

							// Builds "gamenid=DT00700&ekiid=<id>&time=<time>", which is passed as
							// the "params" extra.
							sbMessage.append("gamenid");
							sbMessage.append("=");
							sbMessage.append("DT00700");
							sbMessage.append("&");
							sbMessage.append("ekiid");
							sbMessage.append("=");
							sbMessage.append(joho.getId());
							sbMessage.append("&");
							sbMessage.append("time");
							sbMessage.append("=");
							sbMessage.append(time);

							Log.v(TAG, "[params]" + sbMessage.toString());
							Intent intent = new Intent();
							intent.setClass(DT00900.this, DT00700.class);
							intent.putExtra("params", sbMessage.toString());
							startActivityForResult(intent, 1);
						}

					}
				});

				textView1.setOnLongClickListener(new View.OnLongClickListener() {
					boolean isSameRunNumber;

					@Override
					public boolean onLongClick(View v) {
						Log.v(TAG, "invoke onLongClick() on A01");
						fixedTable.removeShowkBarHandler();
						// Long-press also releases the touch lock, so other cells accept touches
						// again.
						lock = null;

						// Row keys take the form "<id>-<depArv>". At most 5 are kept, and a sixth
						// is refused with an error message.
						if (!cusRowIds.contains(joho.getId() + "-" + joho.getDepArv())) {
							String depArv = joho.getDepArv();
							if (cusRowIds.size() < 5) {
								cusRowIds.add(joho.getId() + "-" + depArv);
								observer.notifyInvalid();
							} else {
								CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0028);
							}

						} else {

							cusRowIds.remove(joho.getId() + "-" + joho.getDepArv());

							// The other direction mark of the same id stays pinned only if another
							// row with this id carries the opposite mark ("発"/"着" or "D"/"A").
							isSameRunNumber = false;

							// 着・発を削除する
							for (int iCount = 0; iCount < ekiToriJohos.size(); iCount++) {

								EkiToriJoho joho2 = ekiToriJohos.get(iCount);

								if (joho2.getId() != null && joho2.getId().equals(joho.getId())) {

									if (joho.getDepArv().contains("発")) {

										if (joho2.getDepArv().contains("着")) {
											isSameRunNumber = true;
										}

									} else if (joho.getDepArv().contains("着")) {

										if (joho2.getDepArv().contains("発")) {
											isSameRunNumber = true;
										}
									}

									if (joho.getDepArv().contains("D")) {

										if (joho2.getDepArv().contains("A")) {
											isSameRunNumber = true;
										}

									} else if (joho.getDepArv().contains("A")) {

										if (joho2.getDepArv().contains("D")) {
											isSameRunNumber = true;
										}
									}

								}

							}

							// With no such row, every direction key of this id is dropped, in both
							// languages.
							if (isSameRunNumber == false) {
								cusRowIds.remove(joho.getId() + "-" + "発");
								cusRowIds.remove(joho.getId() + "-" + "着");
								cusRowIds.remove(joho.getId() + "-" + "Dp.");
								cusRowIds.remove(joho.getId() + "-" + "Ar.");
							}

							// With fewer than two stations, the marks of an id found in preEkiId
							// are always removed together.
							if (ekiCount < 2) {
								if (preEkiId.contains(joho.getId())) {
									if (joho.getDepArv().contains("発") || joho.getDepArv().contains("着")) {
										cusRowIds.remove(joho.getId() + "-" + "発");
										cusRowIds.remove(joho.getId() + "-" + "着");
									}
									if (joho.getDepArv().contains("D") || joho.getDepArv().contains("A")) {
										cusRowIds.remove(joho.getId() + "-" + "Dp.");
										cusRowIds.remove(joho.getId() + "-" + "Ar.");
									}
								}
							}

							observer.notifyInvalid();
						}

						// Stores the current keys joined with "|".
						preEkiMark = CommonUtility.connect("|", cusRowIds);
						return true;
					}
				});
			}
			String item = joho.getName();
			// Unless preLang is "1", names longer than 5 characters become their first 4 plus "…".
			// A 6-character name becomes 4 characters and "…", and a 5-character name is kept
			// whole.
			if (!"1".equals(preLang)) {
				if (item.length() > 5) {
					item = item.substring(0, 4) + "…";
				}
			}

			textView1.setText(item);
			textView1.setTextSize(getTextSize(row, column));
			if (ekiToriJohos.get(row).isSortBaseEkiFlg()) {
				textView1.setUnLineflag(true);
			} else {
				textView1.setUnLineflag(false);
			}

			TableCellTextView textView2 = holder.textView2;
			textView2.getLayoutParams().width = (int)(resourceSet.unitWidthA01Tv2 * scale);
			textView2.setText(joho.getDepArv());
			textView2.setTextSize(getTextSize(row, column));

			// Both text views share one background, chosen by isNoPassageAreaFlg.
			if (joho.isNoPassageAreaFlg()) {
				textView2.setBackgroundResource(R.drawable.dt00900_table_button_4);
				textView1.setBackgroundResource(R.drawable.dt00900_table_button_4);
			} else {
				textView2.setBackgroundResource(R.drawable.dt00900_table_button_1);
				textView1.setBackgroundResource(R.drawable.dt00900_table_button_1);
			}
		}

	}
}
