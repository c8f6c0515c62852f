/*
 * Draws a TextView that shortens its own text to the maximum line count, ending it with an
 * ellipsis character, and tells registered listeners when the shortened state flips. Text set from
 * outside arrives through onTextChanged, which saves it as fullText and marks the view stale. The
 * next onDraw then runs resetText, which measures fullText with a StaticLayout using the stored
 * line spacing. It writes the shortened text back under the programmaticChange flag and notifies
 * listeners. The flag keeps that write from replacing fullText with the shortened copy.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextViewのラッパ。<br>
 * 最大行数を超えるテキストのトランケート処理は自前で行う。<br>
 * ユーザが設定した文字列が実際のTextViewに表示されている文字列と異なる為、programmaticChangeのフラグで
 * 切り分けを行う。<br>
 */
public class EllipsizingTextView extends TextView {
    /**
     * 省略記号
     */
    private static final String ELLIPSIS = "\u2026";
    
    /**
     * 省略リスナー用リスト
     */
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    
    /**
     * テキストの再設定が必要かどうか
     */
    private boolean isStale;
    
    /**
     * 省略されているかどうか
     */
    private boolean isEllipsized;
    
    /**
     * 最大行数
     */
    private int maxLines;
    
    /**
     * 最大行数が設定済みかどうか（スーパークラスのコンストラクタからの設定を保持するため初期化子なし）
     */
    private boolean maxLinesSet;
    
    /**
     * 行間の倍率
     */
    private float lineSpacingMultiplier = 1.0f;
    
    /**
     * 行間の追加量
     */
    private float lineAdditionalVerticalPadding = 0.0f;
    
    /**
     * 省略前の全テキスト
     */
    private String fullText;
    
    /**
     * プログラムからのテキスト変更中かどうか
     */
    private boolean programmaticChange;

	/**
	 * インタフェース:<br>
	 * 省略リスナー
	 *
	 */
    public interface EllipsizeListener {
		/**
		 * 省略ステートリスナー
		 * 
		 * @param isEllipsized 省略フラグ
		 */
        void ellipsizeStateChanged(boolean isEllipsized);
    }


	/**
	 * 省略リスナー追加
	 * 
	 * @param listener 省略リスナー
	 */
	public void addEllipsizeListener(EllipsizeListener listener) {
    	// Nulls are rejected here so the notify loop in resetText never calls a null listener.
    	if(listener == null) {
			throw new NullPointerException();
		}
        ellipsizeListeners.add(listener);
    }
    
	/**
	 * 省略リスナー追加解除
	 * 
	 * @param listener 省略リスナー
	 */
	public void removeEllipsizeListener(EllipsizeListener listener) {
        // Removes the first equal entry; a listener that was never added is ignored.
        ellipsizeListeners.remove(listener);
    }

	 /**
	 * 省略フラグのゲッター処理<br>
	 * <br>
	 *
	 * 【詳細説明】<br>
	 * 省略フラグのゲッター処理を行います。<br>
	 */
    public boolean isEllipsized() {
        // Holds the result of the last resetText run, so it changes only on the first draw after a
        // text or max-lines change.
        return isEllipsized;
    }

	/**
	 * @param maxLies 最大行数
	 */
	@Override
	public void setMaxLines(int maxLies) {
        super.setMaxLines(maxLies);
        // Kept locally because resetText reads it through getMaxLines2; marking the view stale
        // makes the next draw recompute the cut.
        this.maxLines = maxLies;
        this.maxLinesSet = true;
        isStale = true;
    }

	/**
	 * 最大行数のゲッター処理<br>
	 * <br>
	 *
	 * 【詳細説明】<br>
	 * 最大行数のゲッター処理を行います。<br>
	 */
	public int getMaxLines2() {
        // -1 means setMaxLines was never called, which makes resetText skip truncation entirely.
        return maxLinesSet ? maxLines : -1;
    }

	/**
	 * @param add 追加す量
	 * @param mult 行間の倍率
	 */
	@Override
	public void setLineSpacing(float add, float mult) {
        // Saved so that createWorkingLayout breaks lines with the same spacing the view draws
        // with; otherwise the measured line count could differ from what is shown.
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

	/**
	 * テキスト入力イベント
	 * 
	 * @param text テキスト
	 * @param start start
	 * @param lengthBefore lengthBefore
	 * @param lengthAfter lengthAfter
	 */
	@Override
    protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only caller-supplied text is stored; the shortened text written by resetText arrives
        // here with the flag set and is ignored.
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

	/**
	 * 描画処理
	 * 
	 * @param canvas canvas
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // The built-in ellipsizing is cleared through super because this class's own
            // setEllipsize does nothing, so only resetText shortens the text.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

	/**
	 * 省略処理は自前で行うため、何もしない。<br>
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
    }

	/**
	 * テキストリセット
	 */
	private void resetText() {
        int maxLines = getMaxLines2();
        String workingText = fullText;
        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = createWorkingLayout(workingText);
            // Example: with maxLines 2 and a 4-line layout whose second line ends at offset 30,
            // characters 0 to 29 are kept and trimmed, then the last character is dropped and the
            // ellipsis appended.
            if (layout.getLineCount() > maxLines) {
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // 末尾の1文字を省略記号に置き換える
                workingText = workingText.substring(0, workingText.length() - 1) + ELLIPSIS;
                ellipsized = true;
            }
        }
        // Skipping unchanged text avoids another onTextChanged call and redraw.
        if (!workingText.equals(getText())) {
            // The finally block clears the flag even if setText throws, so later caller text is
            // still recorded.
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        // Listeners hear only changes of state, not every recalculation.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

	/**
	 * @param workingText テキスト
	 * @return 作業レイアウト
	 */
	private Layout createWorkingLayout(String workingText) {
        // The wrap width is the view width less left and right padding, so the measured line
        // breaks follow the text area.
        return new StaticLayout(workingText, getPaint(), 
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 
                lineSpacingMultiplier, 
                lineAdditionalVerticalPadding,
                false);
    }

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public EllipsizingTextView(Context context) {
        super(context);
    }

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param attrs 属性
	 * @param defStyle Style
	 */
	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
