/*
 * Draws one day of a calendar grid as a custom view. setData stores the date and its label and
 * asks for a redraw; onDraw paints a background color and then the centred day number. Touches or
 * the centre and enter keys call the OnItemClick callback. Colors follow from the selected,
 * changed, range and holiday flags, the active-month test and the bit date class, with later
 * checks overriding earlier ones. The setters only store flags, so callers must invalidate the
 * view to see a change.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * 日カレンダーセルクラス
 *
 */
@SuppressWarnings("unused")
public class DateWidgetDayCell extends View {

	/**
	 * フォントサイズ(px)
	 */
	private int fTextSize = 50;
	/**
	 * Item CLICK インターフェース
	 */
	private OnItemClick itemClick = null;
	/**
	 * 画面描画ペイント
	 */
	private Paint paint = new Paint();
	private RectF rect = new RectF();

	/**
	 * アニメーション間隔(ms)
	 */
	public static int ANIM_ALPHA_DURATION = 100;

	/**
	 * 日付表示文字列
	 */
	private String sDate = "";

	/**
	 * 年
	 */
	private int iDateYear = 0;
	/**
	 * 月
	 */
	private int iDateMonth = 0;
	/**
	 * 日
	 */
	private int iDateDay = 0;
	private int iDayOfWeek = 0; // 1=Sunday, 2=Monday

	/**
	 * タップ状態
	 */
	private boolean bSelected = false;
	/**
	 * セル変更状態
	 */
	private boolean bChanged = false;
	/**
	 * 表示中の月に属するか
	 */
	private boolean bIsActiveMonth = false;
	/**
	 * 祝日かどうか
	 */
	private boolean bHoliday = false;
	/**
	 * 4引数コンストラクタで指定する表示フラグ
	 */
	private boolean flag700 = false;
	/**
	 * 日付区分
	 */
	private int bit = 0;
	/**
	 * 区間選択中に取り込む
	 */
	boolean isRange = false;

	/**
	 * コンストラクタ
	 * @param context
	 * @param width
	 * @param height
	 */
	public DateWidgetDayCell(Context context, int width, int height) {
		super(context);
		// The three-argument constructor sizes the text from 15dp, while the flag700 constructor
		// keeps the 50px default.
		fTextSize = CommonUtility.getPixelsFromDP(15,context);
		setFocusable(true);
		// The cell is 2px smaller in each direction and has a 1px margin on every side, so a
		// 100x60 slot holds a 98x58 cell plus its margins.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width - 2,height - 2);
		p.setMargins(1, 1, 1, 1);
		setLayoutParams(p);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param width
	 * @param height
	 * @param flag700
	 */
	public DateWidgetDayCell(Context context, int width, int height, boolean flag700) {
		super(context);
		setFocusable(true);
		this.flag700 = flag700;
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width - 2,height - 2);
		p.setMargins(1, 1, 1, 1);
		setLayoutParams(p);
	}

	/**
	 * 日付区分を設定
	 * @param bit
	 */
	public void setBit(int bit) {
		this.bit = bit;
	}

	/**
	 * 日付を取得
	 * @return 日付
	 */
	public Calendar getDate() {
		Calendar date = Calendar.getInstance();
		// clear zeroes the time fields, and MONTH is set as stored, so setData must receive
		// Calendar's zero-based month.
		date.clear();
		date.set(Calendar.YEAR, iDateYear);
		date.set(Calendar.MONTH, iDateMonth);
		date.set(Calendar.DATE, iDateDay);
		return date;
	}

	/**
	 * 日付データを設定
	 */
	public void setData(int year, int month, int day, int weekday, Boolean holiday, int activeMonth) {
		iDateYear = year;
		iDateMonth = month;
		iDateDay = day;
		bIsActiveMonth = month == activeMonth;
		bHoliday = holiday;
		iDayOfWeek = weekday;
		Log.i("bChange", "" + isbChanged());
		
		// Date classes 4, 5 and 6 show the day in parentheses, such as "(7)", so bit must be set
		// before setData.
		if(bit == 4 || bit == 5 || bit == 6){
			sDate = "(" + Integer.toString(iDateDay) + ")";
		}else{
			sDate = Integer.toString(iDateDay);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		rect.inset(1, 1);
		drawDayView(canvas);
		drawDayNumber(canvas);
	}

	/**
	 * 日カレンダーの背景色を描画
	 *
	 * @param canvas
	 */
	private void drawDayView(Canvas canvas) {

		// 有効月様式をセット
		if (bIsActiveMonth) {
			paint.setColor(getResources().getColor(R.color.blue));
		}

		// セルタップ（フォーカス）になっている場合
		if (bSelected) {
			paint.setColor(getResources().getColor(R.color.blue));
		} else if (bChanged && !isRange) {
			// セル変更になっている場合
			paint.setColor(getResources().getColor(R.color.red));
		} else {
			// 上記以外の場合
			paint.setColor(getResources().getColor(R.color.white));
		}

		// 有効月の場合（上３つのif文より優先して実行）
		if (bIsActiveMonth) {
			// In the active month, the date class overrides the selection and change colors set
			// above; only the two checks below can override it again.
			if (bit == 4) {
				// 休日背景色セット
				paint.setColor(getResources().getColor(R.color.white));
			} else if (bit == 5) {
				// 平日背景色セット
				paint.setColor(getResources().getColor(R.color.blue));
			} else if (bit == 6) {
				// 土曜日背景色セット
				paint.setColor(getResources().getColor(R.color.red));
			}
		}

		// セル変更でかつ期間指定が有効になっている場合
		if (bChanged && isRange) {
			paint.setColor(getResources().getColor(R.color.red));
		}
		// セル変更で選択状態が無効になっている場合
		if (bChanged && flag700) {
			// A changed cell with flag700 always ends up white, since this check comes last.
			paint.setColor(getResources().getColor(R.color.white));
		}

		canvas.drawPaint(paint);
	}

	/**
	 * 日カレンダーの日付描画
	 *
	 * @param canvas
	 */
	public void drawDayNumber(Canvas canvas) {

		// セル日付
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setFakeBoldText(true);
		paint.setTextSize(fTextSize);
		paint.setUnderlineText(false);
		if (bIsActiveMonth) {

			// 有効月の場合セルの文字色をセット
			if (bit == 0 & !bSelected) {
				// デフォルトの文字色セット
				paint.setColor(getResources().getColor(R.color.black));
			}

			if (iDayOfWeek == Calendar.SATURDAY) {
				if (!bSelected) {
					// 土曜日の文字色をセット
					paint.setColor(getResources().getColor(R.color.blue));
				}
			}

			if (iDayOfWeek == Calendar.SUNDAY) {
				if (!bSelected) {
					// 日曜日の文字色をセット
					paint.setColor(getResources().getColor(R.color.red));
				}
			}

			// 祝日の場合
			if (bHoliday && flag700) {
				// 文字色をセット
				paint.setColor(getResources().getColor(R.color.red));
			}

			if (bSelected || bChanged) {
				paint.setColor(getResources().getColor(R.color.white));
			}
			// 区間指定が有効になっている場合
			if (bChanged && isRange) {
				paint.setColor(getResources().getColor(R.color.white));
			}
			
			// These date-class colors come after the selection and weekday colors, so for classes
			// 4 to 6 they decide the text color unless the flag700 check below applies.
			if (bit == 4) {
				// 休日文字色セット
				paint.setColor(getResources().getColor(R.color.red));
			}

			if (bit == 5 || bit == 6) {
				// 平日、土曜日文字色セット
				paint.setColor(getResources().getColor(R.color.white));
			}
			// セル変更で選択状態が無効になっている場合
			if (bChanged && flag700) {
				paint.setColor(getResources().getColor(R.color.unPresentMonth_FontColor));
			}
		} else {
			// 無効月の場合セルの文字色をセット
				paint.setColor(getResources().getColor(R.color.unPresentMonth_FontColor));
				// A cell drawn outside the active month loses its click callback, so doItemClick
				// does nothing until setItemClick is called again.
				setItemClick(null);
		}
		// Centres the text horizontally: with left 1, width 98 and a text width of 30, x = 1 + 49
		// - 15 = 35.
		int xPos = (int) rect.left + ((int) rect.width() >> 1) - ((int) paint.measureText(sDate) >> 1);
		// Centres the text vertically: with a height of 100, a text height of 40 and a font bottom
		// of 8, y = 100 - 30 - 8 = 62.
		int yPos = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - paint.getFontMetrics().bottom);
		canvas.drawText(sDate, xPos, yPos, paint);

		paint.setUnderlineText(false);
	}

	/**
	 * テキスト高さを取得
	 *
	 * @return
	 */
	private int getTextHeight() {
		return (int) (-paint.ascent() + paint.descent());
	}

	/**
	 * Item CLICK インターフェース設定
	 *
	 * @param itemClick
	 */
	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * 日クリックイベント
	 */
	public void doItemClick() {
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = false;
		// Action codes 0, 3 and 1 are ACTION_DOWN, ACTION_CANCEL and ACTION_UP. Down must be
		// consumed for the up event to arrive, and only up fires the click.
		if (event.getAction() == 0) {
			retValue = true;
		}
		if (event.getAction() == 3) {
			retValue = true;
		}
		if (event.getAction() == 1) {
			doItemClick();
			retValue = true;
		}
		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			doItemClick();
		}
		return result;
	}

	/**
	 * タップ状態をセット
	 *
	 * @param b
	 */
	@Override
	public void setSelected(boolean b) {
		// Stores the flag without calling View.setSelected or invalidate, so the new color appears
		// only on the next draw.
		if (bSelected != b) {
			bSelected = b;
		}
	}

	/**
	 * セル変更状態をセット
	 *
	 * @param b
	 */
	public void setChanged(boolean b) {
		if (bChanged != b) {
			bChanged = b;
		}
	}

	/**
	 * タップ状態判定
	 *
	 * @return true:有効、false:無効
	 */
	public boolean isbSelected() {
		return bSelected;
	}

	/**
	 * セル変更状態判定
	 *
	 * @return true:有効、false:無効
	 */
	public boolean isbChanged() {
		return bChanged;
	}

	/**
	 * 区間指定状態をセット
	 *
	 * @param b
	 *            区間指定の有無
	 */
	public void setRange(boolean b) {
		if (isRange != b) {
			isRange = b;
		}
	}

	/**
	 * カレンダージョブイベントインターフェイス
	 */
	public static interface OnItemClick {
		/**
		 * 日クリック操作
		 *
		 * @param v
		 */
		public void OnClick(DateWidgetDayCell v);

	}

}
