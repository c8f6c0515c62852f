/*
 * Binds a list of IndexArea rows to list items that show a line name, an optional direction tag,
 * down and up buttons and a bookmark toggle. Which controls respond depends on the favorite,
 * history and normal flags, which are set before the list is drawn. Tapping a row or button opens
 * DT00900 with the chosen senkuid in its "params" extra. The bookmark button either asks for a
 * name and appends one or two records to the bookmark file, or rewrites that file without this
 * row's records. A shared listClickFlg gates both kinds of handler: navigation taps set it, and
 * getView and the bookmark handler clear it.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00900;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.IndexArea;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * @detail uiにリストビューを表示する
 */
public class DT01801Adapter extends BaseAdapter {
	/**
	 * Rows looked up by position in getCount, getItem and getView; the adapter holds the caller's
	 * list itself, so changes to it appear after notifyDataSetChanged.
	 */
	private List<IndexArea> text;
	/**
	 * Size for the line name; the direction tag in favorite mode uses two less, so 16 gives 14.
	 */
	private int textSize;
	private Context context;
	private LayoutInflater mInflater;
	private boolean clickFlg;
	private boolean favoriteFlg = false;//お気に入り時true
	private boolean historyFlg = false;//履歴画面時true
	private boolean normalFlg = false;//通常画面時true
	/**
	 * Keyed by senku id; getView shows only the text after the first comma of each value. The
	 * empty HashMap is replaced by the constructor's argument.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Set true by either navigation listener after a tap and cleared by getView and by the
	 * bookmark listener. While it is true, navigation taps and bookmark taps do nothing.
	 */
	private boolean listClickFlg;

	/**
	 * 引数付きコンストラクタ
	 * @param context コンテキスト
	 * @param text インデックスエリア
	 * @param map  マップ
	 */
	public DT01801Adapter(Context context, List<IndexArea> text, Map<String, String> map) {
		this.text = text;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.map = map;
	}

	/**
	 * 文字サイズ設定
	 * @param textSize
	 */
	public void setTextSize(int textSize){
		this.textSize = textSize;
	}

	/**
	 * クリックフラグ設定
	 * @param clickFlg
	 */
	public void setClickFlg(boolean clickFlg){
		this.clickFlg = clickFlg;
	}

	/**
	 * お気に入りフラグ設定
	 * @param favoriteFlg
	 */
	public void setFavoriteFlg(boolean favoriteFlg){
		this.favoriteFlg = favoriteFlg;
	}

	/**
	 * 履歴フラグ設定
	 * @param historyFlg
	 */
	public void setHistoryFlg(boolean historyFlg){
		this.historyFlg = historyFlg;
	}

	/**
	 * 通常フラグ設定
	 * @param normalFlg
	 */
	public void setNormalFlg(boolean normalFlg){
		this.normalFlg = normalFlg;
	}

	@Override
	public int getCount() {
		return text.size();
	}

	@Override
	public Object getItem(int position) {
		return text.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions themselves, so they are stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){

		// Each redraw re-enables the handlers, whatever tap happened before.
		listClickFlg = false;

		//listview_item.xmlのビューを取得
		ViewGroup Layout = (ViewGroup) mInflater.inflate(R.layout.dt01801_listview_item, null);

		//TextViewを宣言
		TextView textView = (TextView)(Layout.findViewById(R.id.dt01801_item_textView));
		//Buttonを宣言
		Button downbtn = (Button)(Layout.findViewById(R.id.dt01801_item_button));
		// The down button is tied to senkuId1 and the up button to senkuId2 throughout this
		// adapter.
		Button upbtn = (Button)(Layout.findViewById(R.id.dt01801_item_button2));

		// Favorite mode shows the direction tag, and both the tag and the line name open the
		// down-direction timetable.
		if(favoriteFlg){
			TextView direction = (TextView)(Layout.findViewById(R.id.dt01801_direction));
			direction.setWidth(50);
			direction.setTextSize(textSize-2);
			String directionCd = text.get(position).getDirection();
			String houmen = text.get(position).getSenkuHoumen();
			// The tag text is set only when both the code and the direction name are non-empty.
			// Code "0" gets a blue background and "1" a red one; any other code keeps the text
			// with no colour.
			if(!TextUtils.isEmpty(directionCd) && !TextUtils.isEmpty(houmen)){
				direction.setText(houmen);
				if(directionCd.equals("0")){
					direction.setBackgroundColor(Color.parseColor("#0000FF"));
				}else if(directionCd.equals("1")){
					direction.setBackgroundColor(Color.parseColor("#FF0000"));
				}
			}
			direction.setVisibility(TextView.VISIBLE);
			direction.setOnClickListener(new myOnClickListener(text.get(position)));
			textView.setOnClickListener(new myOnClickListener(text.get(position)));
		}
		else{
			// Outside favorite mode the hidden tag leaves the line name at the edge, so a 5 pixel
			// left margin is applied instead.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textView.getLayoutParams();
		    params.leftMargin = 5;
		    textView.setLayoutParams(params);
		}

		// 文字サイズ設定
		textView.setTextSize(textSize);
		// 線区セット
		textView.setText(text.get(position).getSenku());
		// 1次駅セット
		String houmen1 = map.get(text.get(position).getSenkuId1());
		// 2次駅セット
		String houmen2 = map.get(text.get(position).getSenkuId2());
		String senku1 = "";
		String senku2 = "";

		// The button label is the part after the first comma, so "x,Tokyo" gives "Tokyo". With no
		// comma, indexOf returns -1 and the whole value is kept.
		if(!TextUtils.isEmpty(houmen1)){
			senku1 = houmen1.substring(houmen1.indexOf(",") + 1, houmen1.length());
		}
		if(!TextUtils.isEmpty(houmen2)){
			senku2 = houmen2.substring(houmen2.indexOf(",") + 1, houmen2.length());
		}

		// 下り駅
		if(!TextUtils.isEmpty(text.get(position).getSenkuId1())){
			downbtn.setText(senku1);
		}
		// 上り駅
		if(!TextUtils.isEmpty(text.get(position).getSenkuId2())){
			upbtn.setText(senku2);
		}

		//駅のid=-1の場合ボタンを無効にする
		if(text.get(position).getSenkuId1().equals("-1") || TextUtils.isEmpty(text.get(position).getSenkuId1())){
			downbtn.setText("-");
			downbtn.setEnabled(false);
		}else if(TextUtils.isEmpty(senku1)){
			downbtn.setText("-");
			downbtn.setEnabled(false);
		}
		if(text.get(position).getSenkuId2().equals("-1") || TextUtils.isEmpty(text.get(position).getSenkuId2())){
			upbtn.setText("-");
			upbtn.setEnabled(false);
		}else if(TextUtils.isEmpty(senku2)){
			upbtn.setText("-");
			upbtn.setEnabled(false);
		}

		Button btn = (Button)(Layout.findViewById(R.id.dt01801_item_btnBookmark));

		// The icon reflects the row's isBookmark value, which the bookmark listener flips between
		// "1" and "0" before redrawing.
		if(text.get(position).getIsBookmark().equals("1")){
			btn.setBackgroundResource(R.drawable.myroot02_x3);
		}else{
			btn.setBackgroundResource(R.drawable.myroot01_x3);
		}

		btn.setOnClickListener(new myOnClickBookmarkListener(text.get(position),btn));

		// リストクリック設定
		if(historyFlg){
			// History mode wires only the line name and the down button, both to senkuId1; the up
			// button gets no listener here.
			textView.setOnClickListener(new myOnClickListener(text.get(position)));
			downbtn.setVisibility(Button.VISIBLE);
			downbtn.setOnClickListener(new myOnClickListener(text.get(position)));
		}

		// Normal mode shows both buttons, and each opens its own direction.
		if(normalFlg){
			downbtn.setVisibility(Button.VISIBLE);
			upbtn.setVisibility(Button.VISIBLE);
			downbtn.setOnClickListener(new myOnClickListener(text.get(position)));
			upbtn.setOnClickListener(new myOnClickUpbtnListener(text.get(position)));
		}

		Layout.setBackgroundResource(android.R.drawable.list_selector_background);

		return Layout;
	}

	/**
	 * リストクリック
	 */
	public class myOnClickListener implements View.OnClickListener{

		/**
		 * The row captured when the view was built, so the tap acts on that row even if it is
		 * later redrawn.
		 */
		private IndexArea indexArea = null;

		/**
		 * コンストラクタ
		 * @param indexArea
		 */
		public myOnClickListener(IndexArea indexArea){
			this.indexArea = indexArea;
		}

		/**
		 * リスナー毎選択した区間区間Id取得し区間区間へ遷移する。
		 */
		@Override
		public void onClick(View v) {
			// Navigation runs only while the flag is clear and senkuId1 is non-empty, but the flag
			// is set afterwards either way.
			if (!listClickFlg && !TextUtils.isEmpty(indexArea.getSenkuId1())) {
				String senkuId1 = indexArea.getSenkuId1();
				Intent intent = new Intent();
	            intent.setClass(context, DT00900.class);//選択した駅区間区間
	            intent.putExtra("params", "gamenid=DT00900&senkuid="+senkuId1);
	            context.startActivity(intent);
			}
			listClickFlg = true;
		}
	}

	/**
	 * ブックマーク保存
	 * @param indexArea
	 * @param msg
	 */
	public void saveBookmark(Context context,String msg, Bookmark bookmark, IndexArea indexArea){

		// The bookmark limit is counted per type: only records whose third column equals this
		// bookmark's type count toward it.
		List<String[]> bookmarkLst = CommonUtility.readFileLst(context,R.string.Comm_BOOKMARK_File);
		List<String[]> list = new ArrayList<String[]>();
		for(String[] str : bookmarkLst){
			if(bookmark.getType().equals(str[2])){
				list.add(str);
			}
		}
		// Nineteen matching records still allow one more, so this path stops at 20.
		if(list.size() >= 20){
			CommonUtility.showErrorMessage(context, R.string.Message_M0002);
		}else{
			// The field is prefilled with the suggested name, and the record is written only when
			// OK is pressed.
			final EditText input = new EditText(context);
		    input.setText(msg)  ;
			new AlertDialog.Builder(context)
		    .setTitle(context.getString(R.string.Comm_Save_Bookmark))//設定'名前を付けて保存'
		    .setMessage(context.getString(R.string.Message_M0003))
		    .setView(input)
		    .setPositiveButton(context.getString(R.string.Comm_btnOk_txt),
		    		new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// Newlines in the typed name are stored as "%0a", so a name entered over two
		        	// lines is kept as one field.
		        	bookmark.setName(input.getText().toString().replaceAll("\n", "%0a"));
		        	CommonUtility.writeFile(context,R.string.Comm_BOOKMARK_File, bookmark.toArray(),Context.MODE_APPEND);
		        	// Marking the row and calling notifyDataSetChanged swaps the icon to the saved
		        	// state.
		        	indexArea.setIsBookmark("1");
					//リストの再表示
					notifyDataSetChanged();
		          }
		    })
		    .setNegativeButton(context.getString(R.string.Comm_btnCancel_txt),
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // Cancel時の処理　なにもしない
		          }
		    }).create().show();
		}
	}

	/**
	 * ブックマーク保存
	 * @param indexArea
	 * @param msg
	 */
	public void saveBookmark(Context context,String msg, Bookmark bookmark1,Bookmark bookmark2, IndexArea indexArea){

		// Counts existing records of bookmark1's type only; both new records are written without
		// their own count check.
		List<String[]> bookmarkLst = CommonUtility.readFileLst(context,R.string.Comm_BOOKMARK_File);
		List<String[]> list = new ArrayList<String[]>();
		for(String[] str : bookmarkLst){
			if(bookmark1.getType().equals(str[2])){
				list.add(str);
			}
		}
		// Two records are appended, so the limit here is one lower: 18 existing plus 2 gives 20,
		// and 19 is refused.
		if(list.size() >= 19){
			CommonUtility.showErrorMessage(context, R.string.Message_M0002);
		}else{
			final EditText input = new EditText(context);
		    input.setText(msg)  ;
			new AlertDialog.Builder(context)
		    .setTitle(context.getString(R.string.Comm_Save_Bookmark))//設定'名前を付けて保存'
		    .setMessage(context.getString(R.string.Message_M0003))
		    .setView(input)
		    .setPositiveButton(context.getString(R.string.Comm_btnOk_txt),
		    		new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// Each record gets the typed name plus its direction, so "Home" becomes
		        	// "Home-" followed by houmen1 for down and houmen2 for up.
		        	bookmark1.setName(input.getText().toString().replaceAll("\n", "%0a")+"-"+indexArea.getHoumen1());
		        	CommonUtility.writeFile(context,R.string.Comm_BOOKMARK_File, bookmark1.toArray(),Context.MODE_APPEND);
		        	bookmark2.setName(input.getText().toString().replaceAll("\n", "%0a")+"-"+indexArea.getHoumen2());
		        	CommonUtility.writeFile(context,R.string.Comm_BOOKMARK_File, bookmark2.toArray(),Context.MODE_APPEND);
		        	indexArea.setIsBookmark("1");
					//リストの再表示
					notifyDataSetChanged();
		          }
		    })
		    .setNegativeButton(context.getString(R.string.Comm_btnCancel_txt),
		            new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // Cancel時の処理　なにもしない
		          }
		    }).create().show();
		}
	}

	/**
	 * ブックマーククリック
	 */
	public class myOnClickBookmarkListener implements View.OnClickListener{

		/**
		 * Kept so the listener stays tied to its row's button, although the icon is changed by
		 * redrawing rather than through this field.
		 */
		private IndexArea indexArea = null;
		private Button button = null;

		public myOnClickBookmarkListener(IndexArea indexArea,Button button){
			this.indexArea = indexArea;
			this.button = button;
		}
		@Override
		public void onClick(View v) {

			// While a navigation tap has set the flag, this tap only clears it at the end.
			if (!listClickFlg) {
				if(indexArea.getIsBookmark().equals("0")){ //ブックマーク未登録
					// A usable up id (non-empty and not "-1") means both directions are bookmarked
					// as a pair. Otherwise a single record for senkuId1 is saved.
					if(!indexArea.getSenkuId2().isEmpty() && !indexArea.getSenkuId2().equals("-1")){
						//区間（下り）
						StringBuilder infoSenku1=new StringBuilder();
						infoSenku1.append("gamenid").append("=").append("DT00900").append("&")
									.append("senkuid").append("=").append(indexArea.getSenkuId1());
						String msg = context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku();
						Bookmark bookmark1 = new Bookmark("DT00900");
						//閉区間と区間下りと区間上りが同じ
						if(indexArea.getSenku().equals(indexArea.getHoumen1())){
							bookmark1.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint)
								 + indexArea.getSenku());
						}else{
							bookmark1.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint)
								 + indexArea.getSenku() + "-" + indexArea.getHoumen1());
						}
						bookmark1.setInfo(infoSenku1.toString());
						//区間（上り）
						StringBuilder infoSenku2=new StringBuilder();
						infoSenku2.append("gamenid").append("=").append("DT00900").append("&")
									.append("senkuid").append("=").append(indexArea.getSenkuId2());
						Bookmark bookmark2 = new Bookmark("DT00900");
						//閉区間と区間下りと区間上りが同じ
						if(indexArea.getSenku().equals(indexArea.getHoumen1())){
							bookmark2.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint)
								 + indexArea.getSenku());
						}else{
							bookmark2.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint)
								 + indexArea.getSenku() + "-" + indexArea.getHoumen2());
						}
						bookmark2.setInfo(infoSenku2.toString());
					    // The suggested name is the hint plus the line name only; the
					    // per-direction suffix is added when the records are written.
					    saveBookmark(context,msg, bookmark1, bookmark2, indexArea);
					}else{
						//区間
						StringBuilder infoSenku=new StringBuilder();
						infoSenku.append("gamenid").append("=").append("DT00900").append("&")
									.append("senkuid").append("=").append(indexArea.getSenkuId1());
						String msg = context.getResources().getString(R.string.dt00900_bookmarkHint) + indexArea.getSenku();
						Bookmark bookmark = new Bookmark("DT00900");
						//閉区間と区間下りと区間上りが同じ
						if(indexArea.getSenku().equals(indexArea.getHoumen1())){
							bookmark.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint)
								 + indexArea.getSenku());
						}else{
							bookmark.setBrief(context.getResources().getString(R.string.dt00900_bookmarkHint)
								 + indexArea.getSenku() + "-" + indexArea.getHoumen1());
						}
						bookmark.setInfo(infoSenku.toString());
						// The single record is counted against the limit of 20.
						saveBookmark(context,msg, bookmark, indexArea);
					}
				}
				else{
					//ブックマークから削除
					List<String[]> bookmarkLst = CommonUtility.readFileLst(context,R.string.Comm_BOOKMARK_File);
					// The file is emptied first and the kept records are appended after, so the
					// file ends up holding only the records that survive.
					CommonUtility.writeFile(context,R.string.Comm_BOOKMARK_File, "",Context.MODE_PRIVATE);
					List<String[]> list = new ArrayList<String[]>();
					// 遷移情報の列
					int i = 3;
					for(String[] str : bookmarkLst){
						if(str[2].equals("DT00900")){//DT00900のみ処理する
							// The info column looks like "gamenid=DT00900&senkuid=123". Splitting
							// on "senkuid=" and then taking the text before "&" gives "123".
							String[] senkuId1 = str[i].split("senkuid=");
							String senkuId2 = senkuId1[1].split("&")[0];
							// A DT00900 record is dropped when its id matches either of this row's
							// ids, so both records of a pair go together.
							if(!senkuId2.equals(indexArea.getSenkuId1()) && !senkuId2.equals(indexArea.getSenkuId2())){
								list.add(str);
							}
						}
						else{
							// Records of any other screen are kept unchanged.
							list.add(str);
						}
					}
					// Once the file is rewritten, the row is marked unbookmarked and redrawn, so
					// the icon reverts.
					CommonUtility.writeFile(context,R.string.Comm_BOOKMARK_File, list,Context.MODE_APPEND);
					indexArea.setIsBookmark("0");
					//リストの再表示
					notifyDataSetChanged();
				}
			}
			// Clearing here means a tap swallowed by the flag still lets the next tap through.
			listClickFlg = false;
		}
	}

	/**
	 * リストクリック
	 */
	public class myOnClickUpbtnListener implements View.OnClickListener{

		/**
		 * The row whose senkuId2 this up-button listener opens.
		 */
		private IndexArea indexArea = null;

		/**
		 * コンストラクタ
		 * @param indexArea
		 */
		public myOnClickUpbtnListener(IndexArea indexArea){
			this.indexArea = indexArea;
		}

		/**
		 * リスナー毎選択した区間区間Id取得し区間区間へ遷移する。
		 */
		@Override
		public void onClick(View v) {
			// Same as the down listener but for senkuId2; this listener is wired only in normal
			// mode.
			if(!listClickFlg && !TextUtils.isEmpty(indexArea.getSenkuId2())){
				String senkuId2 = indexArea.getSenkuId2();
				Intent intent = new Intent();
				intent.setClass(context, DT00900.class);//選択した駅区間区間
				intent.putExtra("params", "gamenid=DT00900&senkuid="+senkuId2);
				context.startActivity(intent);
			}
			// Setting the flag makes further taps, including the bookmark toggle, do nothing until
			// a redraw or a bookmark tap clears it.
			listClickFlg = true;
		}
	}}
