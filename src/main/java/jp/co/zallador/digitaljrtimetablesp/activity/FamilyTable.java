/*
 * Displays a 100-row by 599-column sample grid in a TableFixHeaders view with a fixed header row
 * and column, and lets two buttons step through four zoom levels. count holds the zoom level, an
 * index into the parallel width, height and text-size arrays, and starts at level 1. Each step
 * converts the new cell size to pixels, rescales the scroll offsets so the same cell stays in
 * view, updates the adapter's size fields and re-initialises the table with that adapter.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;

public class FamilyTable extends Activity {
	/**
	 * Current zoom level, 0 to 3, used as the index into currentW, currentH and textSize.
	 */
	int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table);
		
		int [] currentW = new int[] {50,70,99,121};//ここに高さと幅の数値が変わる
		int [] currentH = new int[] {35,50, 71, 87};
		int [] textSize = new int[] {10,14, 20, 24};
		
		float density = getResources().getDisplayMetrics().density;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Ratio of 400 dip to the screen width left after one cell; with density 2 and a 1080 px
		// screen, 801 / (1080 - 141) is about 0.853.
		double wh = Double.valueOf(dip2px(density,400))/Double.valueOf(dm.widthPixels - dip2px(density,currentW[1]));
		
		TableFixHeaders tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
		
		FamilyNexusAdapter nexusAdapter = new FamilyNexusAdapter(this);
		nexusAdapter.setDensity(density);
		nexusAdapter.setW(dip2px(density,currentW[1]));
		nexusAdapter.setH(dip2px(density,currentH[1]));
		// 14 matches textSize[1], the starting level.
		nexusAdapter.setTextSize(14);
		
		tableFixHeaders.setAdapter(nexusAdapter);
		
		tableFixHeaders.setWh(wh);
		
		Button out = (Button) findViewById(R.id.out);
		out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enlarges cells one level; at level 3 a tap does nothing.
				if (count<3) {
					
					int preW = nexusAdapter.getW();
					int preH = nexusAdapter.getH();
					int currentX = tableFixHeaders.getCurrentScrollX();
					int currentY = tableFixHeaders.getCurrentScrollY();
					
					int newW = dip2px(density,currentW[count+1]);
					int newH = dip2px(density,currentH[count+1]);

					double wh = Double.valueOf(dip2px(density,400))/Double.valueOf(dm.widthPixels - newW);
					
					int avgW = newW-preW;
					int avgH = newH-preH;
					
					// Scales the offset by newW/preW in integer steps: each whole cell passed
					// grows by avgW, plus a proportional share for the partial cell. With preW
					// 141, newW 199 and currentX 300: 300 + 2*58 + 18*58/141 = 300 + 116 + 7 =
					// 423.
					int newX = currentX + (currentX/preW)*avgW + (currentX%preW)*avgW/preW;
					int newY = currentY + (currentY/preH)*avgH + (currentY%preH)*avgH/preH;
					
					nexusAdapter.setTextSize(textSize[count+1]);
					nexusAdapter.setW(newW);
					nexusAdapter.setH(newH);
					
					tableFixHeaders.setCurrentScrollX(newX);
					tableFixHeaders.setCurrentScrollY(newY);
					
					tableFixHeaders.setCustomerInitAdapter(nexusAdapter);
					
					tableFixHeaders.setWh(wh);
					
					count++;		
				}
			}
		});
		
		Button in = (Button) findViewById(R.id.in);
		in.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shrinks cells one level; at level 0 a tap does nothing.
				if (count>0) {
					int preW = nexusAdapter.getW();
					int preH = nexusAdapter.getH();
					int currentX = tableFixHeaders.getCurrentScrollX();
					int currentY = tableFixHeaders.getCurrentScrollY();
					
					int newW = dip2px(density,currentW[count-1]);
					int newH = dip2px(density,currentH[count-1]);
					
					double wh = Double.valueOf(dip2px(density,400))/Double.valueOf(dm.widthPixels - newW);
																	
					int avgW = preW-newW;
					int avgH = preH-newH;
					
					// Inverse of the enlarging formula, so 423 at 199 px returns to 423 - 2*58 -
					// 25*58/199 = 423 - 116 - 7 = 300.
					int newX = currentX - (currentX/preW)*avgW - (currentX%preW)*avgW/preW;
					int newY = currentY - (currentY/preH)*avgH - (currentY%preH)*avgH/preH;
					
					nexusAdapter.setTextSize(textSize[count-1]);
					nexusAdapter.setW(newW);
					nexusAdapter.setH(newH);
					
					tableFixHeaders.setCurrentScrollX(newX);
					tableFixHeaders.setCurrentScrollY(newY);
					
					tableFixHeaders.setCustomerInitAdapter(nexusAdapter);
					
					tableFixHeaders.setWh(wh);
					
					count--;	
				}
			}
		});
	}
	
	/**
	 * Converts dip to pixels as round(dip * density + 0.5), so density 2 turns 70 into
	 * round(140.5) = 141.
	 */
	public int dip2px(float density, int dip) {
		return (int) Math.round(dip * density +0.5f);
	}
	
	/**
	 * Sample adapter in which every cell has the same width w and height h, labels are built from
	 * the row and column, and row -1 and column -1 address the fixed header row and column.
	 */
	public class FamilyNexusAdapter extends BaseTableAdapter {

		private float density;
		private int w;
		private int h;
		private int textSize;
		
		public FamilyNexusAdapter(Context context) {
		}

		public float getDensity() {
			return density;
		}

		public void setDensity(float density) {
			this.density = density;
		}

		public int getW() {
			return w;
		}

		public void setW(int w) {
			this.w = w;
		}

		public int getH() {
			return h;
		}

		public void setH(int h) {
			this.h = h;
		}

		public int getTextSize() {
			return textSize;
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		@Override
		public int getRowCount() {
			return 100;
		}

		@Override
		public int getColumnCount() {
			return 599;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			final View view;
			// The view type picks the builder; a given convertView is reused, so each builder
			// resets its text and size.
			switch (getItemViewType(row, column)) {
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
		
		private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
			} else {
				view = convertView;
			}

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText("Col" + (1));
			// The corner label stays at size 14 at every zoom level, unlike the other cells.
			textView.setTextSize(14);
			return view;
		}

		private View getHeader(int row, int column, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
			} else {
				view = convertView;
			}

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			// The label is string concatenation, so column 0 shows "Col32".
			textView.setText("Col3" + (column + 2));
			textView.setTextSize(textSize);
			return view;
		}
		
		private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
			} else {
				view = convertView;
			}
			// Even and odd rows alternate between two backgrounds.
			view.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText("R" + (row+1) + "-" + (1));
			textView.setTextSize(textSize);
			return view;
		}

		private View getBody(int row, int column, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_table, parent, false);
			} else {
				view = convertView;
			}
			view.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText("R" + (row+1)+ "-" + (column+2));
			textView.setTextSize(textSize);
			return view;
		}

		@Override
		public int getWidth(int column) {
			if(column==-1){
				return w;
			}
			return w;
		}

		@Override
		public int getHeight(int row) {
			return h;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Row -1 with column -1 is the corner (0), row -1 the top header (1), column -1 the
			// left column (2), and anything else a body cell (3).
			if (row == -1 && column == -1) {
				return 0;
			} else if (row == -1) {
				return 1;
			} else if (column == -1) {
				return 2;
			} 
			return 3;
		}

	}
}
