/*
 * Feeds a list view with bookmark rows, each a map, with the last list entry drawn first. Each row
 * comes from the bookmark_item layout, and a ViewHodler stored as the view tag caches its three
 * TextViews for recycled views. The stored date is reformatted from yyyyMMddHHmmss for display,
 * the title comes from the map, and the type label on every row is the single string given to the
 * constructor.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;

public class BookmarkAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> text;
	private String bookmarkType;

	public BookmarkAdapter(Context c, List<Map<String, Object>> items, String bookmarkType) {
		text = items;
		mInflater = LayoutInflater.from(c);
		this.bookmarkType = bookmarkType;
	}

	public List<Map<String, Object>> getText() {
		return text;
	}

	/**
	 * Swaps the backing list without notifying observers.
	 */
	public void setText(List<Map<String, Object>> text) {
		this.text = text;
	};

	public int getCount() {
		return text.size();
	}

	public Object getItem(int position) {
		return text.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflating with a null parent means the layout's root layout params are not applied.
			view = mInflater.inflate(R.layout.bookmark_item, null);
			ViewHodler hodler = new ViewHodler();
			hodler.tvDate = (TextView) view.findViewById(R.id.date);
			hodler.tvType = (TextView) view.findViewById(R.id.type);
			hodler.tvTitle = (TextView) view.findViewById(R.id.title);
			view.setTag(hodler);
		}
		// The index is reversed: with 3 items, position 0 reads index 2 and position 2 reads index
		// 0.
		Map<String, Object> bookmark = text.get(getCount() - position - 1); // new
																			// bookmark
																			// on
																			// top
		String title = (String) bookmark.get("title");
		String type = (String) bookmark.get("type");

		// yyyyMMddHHmmss -> yyyy/MM/dd kk:mm:ss
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String setDate = (String) bookmark.get("date");
		try {
			// For example, "20151029143005" becomes "2015/10/29 14:30:05". Because kk counts hours
			// 1-24, midnight shows as 24. On ParseException the raw string is shown unchanged.
			Date date = dataFormat.parse(setDate);
			dataFormat = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
			setDate = dataFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The tag is always set on the inflate path above, so a recycled view carries a holder
		// too.
		ViewHodler hodler = (ViewHodler) view.getTag();
		hodler.tvDate.setText(setDate);
		hodler.tvType.setText(bookmarkType);
		hodler.tvTitle.setText(title);

		return view;
	}

	public static class ViewHodler {
		public TextView tvDate;
		public TextView tvType;
		public TextView tvTitle;
	}

	public class myOnClickListener implements View.OnClickListener {
		@SuppressWarnings("unused")
		private String typeName;
		@SuppressWarnings("unused")
		private String info;

		public myOnClickListener(String typeName, String info) {
			this.typeName = typeName;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
		}
	}

}
