/*
 * Shows saved route-search history rows and lets the user bookmark or delete them. Each row is a
 * String[] whose index 2 holds an "&"-separated key=value query. getView builds every row from
 * scratch: it reads the bookmark file to mark matching rows, parses the query into station and
 * date text, and wires the row's buttons. The public flags imgVisibility, imgDVisible and
 * imgVisible drive a delete mode: tapping iv reveals ivD on that row, and tapping ivD removes the
 * row and rewrites the history file through writeData. The route button's myOnClickListener either
 * removes the first matching bookmark after confirmation or appends a new one after a name prompt.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class DT00603ListViewAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private boolean isClick = false;
	/**
	 * Reassigned on every getView call, so these fields always point at the views of the most
	 * recently built row.
	 */
	private TextView depEki;
	private TextView arvEki;
	private List<String[]> bookmarktemp;
	private LayoutInflater mInflater;
	/**
	 * When true the list is in delete mode: each row shows iv and hides the arrow and all three
	 * route buttons.
	 */
	public boolean imgVisibility = false;
	/**
	 * Set by tapping iv and cleared by tapping ivD; while it and imgVisibility are true, iv is
	 * made non-clickable in every row, so only one row at a time offers ivD.
	 */
	public boolean imgDVisible = false;
	/**
	 * Sized once from the starting list; the slot for a position is true when that row should show
	 * ivD instead of iv.
	 */
	public boolean[] imgVisible;

	private Context mcontext;
	private List<String[]> text;
	/**
	 * Per-position bookmark cache; getView only ever sets entries to true, and myOnClickListener
	 * sets them back to false after a confirmed removal.
	 */
	private Boolean[] isbookmark;
	private int textSize;

	/**
	 * isbookmark and imgVisible are sized once from the starting list. getView marks the rows
	 * found in the bookmark file; no row starts marked for deletion.
	 */
	public DT00603ListViewAdapter(Context context, List<String[]> text) {
		this.text = text;
		this.isbookmark = new Boolean[text.size()];
		Arrays.fill(this.isbookmark, false);
		this.mcontext = context;
		this.mInflater = LayoutInflater.from(context);
		imgVisible = new boolean[this.text.size()];
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	// List内の要素の数
	@Override
	public int getCount() {

		return this.text.size();
	}

	// List内の任意の要素
	@Override
	public Object getItem(int arg0) {

		return text.get(arg0);
	}

	/**
	 * Set text size.
	 */
	public void setTextSize(int iTextSize) {
		this.textSize = iTextSize;
	}

	// 新しく表示されるアイテムのView
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		// contentView is never reused, so each call inflates a new row and attaches fresh
		// listeners.
		View view = mInflater.inflate(R.layout.dt00603_item, null);
		depEki = (TextView) view.findViewById(R.id.dt00603_depEki);
		ImageView iv = (ImageView) view.findViewById(R.id.dt00603_img);
		final TextView ivD = (TextView) view.findViewById(R.id.dt00603_imgD);
		ImageView ArrowimgArrow = (ImageView) view.findViewById(R.id.imgArrow);
		arvEki = (TextView) view.findViewById(R.id.dt00603_arvEki);
		TextView tvDate  = (TextView) view.findViewById(R.id.tv_date);
		ImageButton myRoute =(ImageButton)view.findViewById(R.id.dt00603_myRoute);
		ImageButton myRoute1 =(ImageButton)view.findViewById(R.id.dt00602_myRoute1);
		ImageButton myRoute2 =(ImageButton)view.findViewById(R.id.dt00602_myRoute2);
		LinearLayout linear_mark_id = (LinearLayout) view.findViewById(R.id.linear_mark_id);

		// Bookmark entries are matched by their index 3 against the row's query at index 2. A
		// match sets the cached flag; a row with no match keeps whatever value earlier calls or
		// listeners left.
		bookmarktemp = CommonUtility.readFileLst(mcontext, R.string.Comm_BOOKMARK_File);
		for (String[] str : bookmarktemp) {
			if (str[3].equals(text.get(position)[2])) {
				isbookmark[position] = true;
			}
		}
		// This snapshot decides both the button image and which ivD listener is attached, and it
		// seeds the route button listener's toggle state.
		Boolean isBookMark = false;
		if (isbookmark[position]) {
			myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot02_x3));
			myRoute1.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot02_x3));
			isBookMark = true;
		} else {
			myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot01_x3));
			myRoute1.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot01_x3));
			isBookMark = false;
		}

		if(imgVisibility){
			iv.setVisibility(View.VISIBLE);
			ArrowimgArrow.setVisibility(View.GONE);
			myRoute.setVisibility(View.GONE);
			myRoute1.setVisibility(View.GONE);
			myRoute2.setVisibility(View.GONE);

		}
		// Delete mode before any row was tapped: iv is shown and the whole row is clickable.
		if(imgVisibility&&!imgDVisible){
			iv.setVisibility(View.VISIBLE);
			ivD.setVisibility(View.GONE);
			iv.setClickable(true);
			iv.setFocusable(true);
			view.setFocusable(true);
			view.setClickable(true);
		}
		// Only the tapped row swaps iv for ivD.
		if(imgVisibility&&imgDVisible&&imgVisible[position]){
			iv.setVisibility(View.GONE);
			ivD.setVisibility(View.VISIBLE);
		}
		// The two ivD listeners differ only in that the bookmarked branch also calls
		// setStrProperty on the history file, with the bookmark file name as key and an empty
		// value.
		if(isBookMark){
			ivD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing from the backing list shifts later rows down by one; isbookmark is
					// rebuilt through a list so its entries shift the same way, while imgVisible
					// keeps its length and only clears the tapped slot.
					text.remove(position);
					imgDVisible = false;
					imgVisible[position] = false;
					ArrayList<Boolean> tempBookList = new ArrayList<Boolean>(Arrays.asList(isbookmark));
					tempBookList.remove(position);
					isbookmark = tempBookList.toArray(new Boolean[tempBookList.size()]);
					notifyDataSetChanged();
					// Rewrites the history file from the shortened list so the deletion persists.
					writeData();
					CommonUtility.setStrProperty(mcontext, R.string.Comm_DT00601_History_File, mcontext.getString(R.string.Comm_BOOKMARK_File), "");
				}
			});
		}else{
			ivD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					text.remove(position);
					imgDVisible = false;
					imgVisible[position] = false;
					ArrayList<Boolean> tempBookList = new ArrayList<Boolean>(Arrays.asList(isbookmark));
					tempBookList.remove(position);
					isbookmark = tempBookList.toArray(new Boolean[tempBookList.size()]);
					notifyDataSetChanged();
					writeData();
				}
			});
		}
		// Marks this row and turns on imgDVisible; the redraw then reaches the swap above and
		// shows ivD for this row only.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				imgVisible[position]=true;
				imgDVisible = true;
				notifyDataSetChanged();

			}
		});
		if(imgVisibility&&imgDVisible){
			iv.setClickable(false);
			iv.setFocusable(false);
		}
		String currenttext = text.get(position)[2];
		// Example: "dep_node=X&arv_node=Y&hour=9&minute=5" sets depEki to X and arvEki to Y and
		// gives date text "// 9:5". Pieces without "=", or like "key=" whose split has one
		// element, are skipped, and for "a=b=c" only b is used.
		String parammap[] = currenttext.split("&");
		String year="";
		String month="";
		String day="";
		String hour="";
		String minute="";
		// The listener goes to myRoute by default; any non-empty via_node01..03 shows
		// linear_mark_id, hides myRoute and moves the listener to myRoute1.
		ImageButton tempBtn = myRoute;
		for (String string : parammap) {
			if (string.split("=").length > 1) {
				String key = string.split("=")[0];
				String value = string.split("=")[1];
				if (key.equals("arv_node")) {
					arvEki.setText(value);
				} else if (key.equals("dep_node")) {
					depEki.setText(value);
				} else if (key.equals("year")) {
					year=value;
				} else if(key.equals("month")){
					month=value;
				}else if(key.equals("day")){
					day=value;
				}else if(key.equals("hour")){
					hour=value;
				}else if(key.equals("minute")){
					minute=value;
				}else if(key.equals("via_node01")||key.equals("via_node02")||key.equals("via_node03")){
					if(!value.isEmpty()){
						linear_mark_id.setVisibility(View.VISIBLE);
						myRoute.setVisibility(View.GONE);
						tempBtn = myRoute1;
					}
				}
			}
		}

		// Parts are not zero-padded, and missing keys leave empty parts around the separators.
		tvDate.setText(new StringBuffer().append(year).append("/").append(month).append("/").append(day)
				.append(" ").append(hour).append(":").append(minute).toString());
		tempBtn.setOnClickListener(new myOnClickListener(isBookMark,
				text.get(position), tempBtn, position));
		return view;
	}

	/**
	 * Toggles the bookmark for one row: ischecked starts as the row's bookmark state and flips
	 * after each confirmed action, so the next tap does the opposite.
	 */
	private class myOnClickListener implements View.OnClickListener {
		private Boolean ischecked;

		private String[] mdata;

		private ImageButton myRoute;

		private int paramInt;

		public myOnClickListener(Boolean check, String[] data,
				ImageButton myroute, int intdex) {
			this.ischecked = check;
			this.mdata = data;
			this.myRoute = myroute;
			this.paramInt = intdex;
		}

		@Override
		public void onClick(View v) {

			// Bookmarked row: asks for confirmation, and the OK handler removes the bookmark.
			if (ischecked) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mcontext);
				builder.setMessage(mcontext
						.getString(R.string.M_M0084));
				builder.setPositiveButton(
						mcontext.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							// 削除する
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								List<String[]> editbook = new ArrayList<String[]>();
								Boolean isTrue = false;
								List<String[]> bookmarktemp = CommonUtility
										.readFileLst(
												mcontext,
												R.string.Comm_BOOKMARK_File);
								// isTrue drops only the first entry whose index 3 equals this
								// row's query; any later duplicates are kept.
								if (bookmarktemp.size() != 0) {
									// 最初に一致したブックマークだけを除く
									for (String[] groupreadFile : bookmarktemp) {
										if (!groupreadFile[3]
												.equals(mdata[2])
												|| isTrue) {
											editbook.add(groupreadFile);
										} else {
											isTrue = true;
										}
									}
								}
								// The mode argument 0 equals Context.MODE_PRIVATE, so the whole
								// bookmark file is replaced by the kept entries.
								isbookmark[paramInt] = false;
								CommonUtility
										.writeFile(mcontext,
												R.string.Comm_BOOKMARK_File,
												editbook,
												0);
								myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot01_x3));
								isClick = true;
								ischecked = false;
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(
						mcontext.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				// 作成、表示
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}

			// split the string of mdata
			String[] isoneroute = mdata[2].split("&");
			String disNodeEname = "";
			String desNodeEname = "";

			for (String string : isoneroute) {
				if (string.split("=").length < 2) {
					continue;
				}
				if (string.startsWith("dep_node")) {
					disNodeEname = string.split("=")[1];
				} else if (string.startsWith("arv_node")) {
					desNodeEname = string.split("=")[1];
				}
			}
			final String brief = mcontext.getString(R.string.dt00601_bookmarkHint)+disNodeEname + "\uff5e"
					+ desNodeEname;
			final Bookmark bookmark = new Bookmark("DT00601");
			bookmark.setBrief(brief);
			bookmark.setInfo(mdata[2]);
			List<String[]> save = new ArrayList<String[]>();
			List<String[]> bookmarktemp = CommonUtility.readFileLst(
					mcontext, R.string.Comm_BOOKMARK_File);
			// Counts the entries whose index 2 is "DT00601"; when there are 20 an error message is
			// shown and no name dialog opens.
			if (bookmarktemp.size() != 0) {
				for (String[] groupreadFile : bookmarktemp) {
					if (groupreadFile[2].equals("DT00601")) {
						save.add(groupreadFile);
					}
				}
			}

			if (save.size() == 20) {
				CommonUtility.showErrorMessage(mcontext,
						R.string.Message_M0002);
				return;
			}

			// The dialog is prefilled with the brief; before saving, newlines in the entered name
			// are replaced with the text "%0a".
			final EditText input = new EditText(mcontext);
			input.setText(brief);
			AlertDialog.Builder builder = new AlertDialog.Builder(mcontext, R.style.dialogDefault);
			builder.setTitle(mcontext.getString(R.string.dt00601_Save_Bookmark))
					.setMessage(mcontext.getString(R.string.dt00601_Message))
					.setView(input)
					.setPositiveButton(mcontext.getString(R.string.Comm_btnOk_txt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Appending the entry and setting ischecked and isbookmark
									// makes the next tap on this button take the removal path.
									ischecked = true;
									bookmark.setName(
											input.getText().toString()
													.replaceAll("\n", "%0a"));
									CommonUtility.writeFile(
											mcontext,
											R.string.Comm_BOOKMARK_File,
											bookmark.toArray(),
											Context.MODE_APPEND);
									myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot02_x3));
									isbookmark[paramInt] = true;
								}
							})
					.setNegativeButton(
							mcontext.getString(R.string.Comm_btnCancel_txt),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			builder.create().show();
		}
	}

	/**
	 * The same limit check and name prompt as the add path above, but with the default dialog
	 * theme and different title and message strings, and it sets neither ischecked nor isbookmark.
	 */
	private void saveBookmark(final String name, final Bookmark bookmark,
			final ImageButton myRoute, final boolean check) {
		List<String[]> save = new ArrayList<String[]>();
		List<String[]> bookmarktemp = CommonUtility.readFileLst(mcontext,
				R.string.Comm_BOOKMARK_File);
		if (bookmarktemp.size() != 0) {
			for (String[] groupreadFile : bookmarktemp) {
				if (groupreadFile[2].equals("DT00601")) {
					save.add(groupreadFile);
				}
			}
		}

		if (save.size() == 20) {
			CommonUtility.showErrorMessage(mcontext, R.string.Message_M0002);
			return;
		}

		final EditText input = new EditText(mcontext);
		input.setText(name);
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle(mcontext.getString(R.string.Comm_Save_Bookmark))
				.setMessage(mcontext.getString(R.string.Message_M0003))
				.setView(input)
				.setPositiveButton(mcontext.getString(R.string.Comm_btnOk_txt),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								bookmark.setName(
										input.getText().toString()
												.replaceAll("\n", "%0a"));
								CommonUtility.writeFile(mcontext,
										R.string.Comm_BOOKMARK_File,
										bookmark.toArray(),
										Context.MODE_APPEND);
								myRoute.setBackground(mcontext.getResources().getDrawable(R.drawable.myroot02_x3));
							}
						})
				.setNegativeButton(
						mcontext.getString(R.string.Comm_btnCancel_txt),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		builder.create().show();

	}
	/**
	 * Writing an empty string in MODE_PRIVATE truncates the history file; rows are then appended
	 * in reverse, so a list [A, B, C] is stored as C, B, A.
	 */
	public void writeData() {
		CommonUtility.writeFile(mcontext,
				R.string.Comm_DT00601_History_File,
				"", Context.MODE_PRIVATE);
		ArrayList<String[]> templist = new ArrayList<>(text);
		Collections.reverse(templist);
		for (int i = 0; i < templist.size(); i++) {
			CommonUtility
					.writeFile(
							mcontext,
							R.string.Comm_DT00601_History_File,
							templist.get(i),
							Context.MODE_APPEND);

		}
	}
	/**
	 * Only the list reference changes; isbookmark and imgVisible keep the size taken from the
	 * constructor's list.
	 */
	public void setText(List<String[]> text) {
		this.text = text;
	}
}
