/*
 * Draws one timetable cell as its own View, with no TextView underneath. The setters store text,
 * style, direction and images, and those that change the size call requestLayout as well as
 * invalidate. onMeasure and onDraw share the same rules: images are stacked top to bottom at
 * IMAGE_RATE times imageScale, horizontal text is split on newlines, and vertical text takes one
 * code point per line. Images are decoded once, when the path changes, and kept in the images list
 * for later measuring and drawing. The text is drawn after the images, over them.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 時刻表セルの文字表示<br>
 * Draws the text centred, one line per "\n". With flag "1" the text is drawn vertically, one
 * character per line from the top (train names, B03). An image path lists file names of the app's
 * files folder, one per line, which are drawn stacked and centred (seat maps, C01).
 */
public class TableCellTextView extends View {

    /**
     * Images are drawn at twice their pixel size times the image scale: DT00900 gives the C01 row
     * twice the summed image heights times its scale, and half of an A01 row when there is no
     * image.
     */
    private static final float IMAGE_RATE = 2.0f;

    /**
     * 表示文字列
     */
    private String text = "";
    /**
     * 言語("1"は英語。幅に入らない行は横に縮める)
     */
    private String lang = "";
    /**
     * "1"で縦書き
     */
    private String flag = "";
    /**
     * 画像ファイル名(改行区切り)
     */
    private String imagePath = "";
    /**
     * 表の拡大率。文字サイズは呼出し側で拡大率を掛けて渡される。
     */
    private float scale = 1.0f;
    /**
     * 画像の拡大率
     */
    private float imageScale = 1.0f;
    /**
     * Holds all text style (size, colour, bold, skew, underline); onDraw changes only its
     * horizontal scale and resets it after each line.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The filter flag smooths the bitmaps, which are always drawn scaled.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Bitmap> images = new ArrayList<Bitmap>();
    private final RectF imageRect = new RectF();

    public TableCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        // Sets the default size of 14 sp, converted to pixels by setTextSize.
        setTextSize(14);
    }

    /**
     * 文字列を設定する(nullは空文字)
     */
    public void setText(String text) {
        // Null becomes empty so the length checks and splits in measuring and drawing never meet
        // null.
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /**
     * @return 表示文字列
     */
    public String getText() {
        return text;
    }

    /**
     * 文字サイズを設定する
     * @param size スケール済みピクセル(sp)
     */
    public void setTextSize(int size) {
        // The sp value is turned into pixels with the display metrics: 14 sp at a scaled density
        // of 2 gives 28 pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setLang(String lang) {
        this.lang = lang;
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 文字色を設定する
     * @param color "#RRGGBB"
     */
    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
        invalidate();
    }

    /**
     * @param italic "1"で斜体
     */
    public void setItalic(String italic) {
        paint.setTextSkewX("1".equals(italic) ? -0.25f : 0f);
        invalidate();
    }

    /**
     * @param flag "1"で縦書き
     */
    public void setFlag(String flag) {
        this.flag = flag;
        requestLayout();
        invalidate();
    }

    /**
     * 表示する画像を設定する
     * @param imagePath filesフォルダのファイル名(改行区切り)。空文字で画像なし。
     */
    public void setImagePath(String imagePath) {
        // An unchanged path skips decoding again; the field starts as empty, so an empty path on
        // first use does nothing.
        if (this.imagePath.equals(imagePath)) {
            return;
        }
        this.imagePath = imagePath;
        images.clear();
        // Blank names, as from doubled or trailing newlines, are skipped.
        for (String name : imagePath.split("\n")) {
            if (name.length() > 0) {
                // A file that is missing or not an image decodes to null and is left out.
                Bitmap bitmap = BitmapFactory.decodeFile(getContext().getFilesDir() + "/" + name);
                if (bitmap != null) {
                    images.add(bitmap);
                }
            }
        }
        requestLayout();
        invalidate();
    }

    public void setImageScale(float imageScale) {
        this.imageScale = imageScale;
        requestLayout();
        invalidate();
    }

    /**
     * @param unLineflag trueで下線
     */
    public void setUnLineflag(boolean unLineflag) {
        paint.setUnderlineText(unLineflag);
        invalidate();
    }

    private boolean isVertical() {
        return "1".equals(flag);
    }

    private float getLineHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        float height = 0;
        // With imageScale 1.5 the rate is 3.0, so a 20 by 10 bitmap measures 60 by 30.
        float rate = IMAGE_RATE * imageScale;
        for (Bitmap bitmap : images) {
            // Images are stacked, so the widest sets the width while the heights add up.
            width = Math.max(width, bitmap.getWidth() * rate);
            height += bitmap.getHeight() * rate;
        }
        if (text.length() > 0) {
            if (isVertical()) {
                // Stepping by code points keeps a surrogate pair together as one character.
                for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                    width = Math.max(width, paint.measureText(text, i, text.offsetByCodePoints(i, 1)));
                }
                height += text.codePointCount(0, text.length()) * getLineHeight();
            } else {
                // The -1 limit keeps trailing empty lines, so "A\n" counts as two lines here and
                // in onDraw alike.
                String[] lines = text.split("\n", -1);
                for (String line : lines) {
                    width = Math.max(width, paint.measureText(line));
                }
                height += lines.length * getLineHeight();
            }
        }
        int desiredWidth = (int) Math.ceil(width) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(height) + getPaddingTop() + getPaddingBottom();
        // resolveSize uses the parent's size when it is exact and caps the wanted size when it is
        // an upper limit.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (!images.isEmpty()) {
            float rate = IMAGE_RATE * imageScale;
            float total = 0;
            for (Bitmap bitmap : images) {
                total += bitmap.getHeight() * rate;
            }
            // The image block is centred vertically; if it is taller than the content area, top
            // lands above the padding.
            float top = getPaddingTop() + (contentHeight - total) / 2;
            for (Bitmap bitmap : images) {
                float left = getPaddingLeft() + (contentWidth - bitmap.getWidth() * rate) / 2;
                imageRect.set(left, top, left + bitmap.getWidth() * rate, top + bitmap.getHeight() * rate);
                canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
                // Each image starts where the previous one ended.
                top = imageRect.bottom;
            }
        }

        if (text.length() == 0) {
            return;
        }
        float ascent = paint.getFontMetrics().ascent;
        float lineHeight = getLineHeight();
        if (isVertical()) {
            // 縦書き: 上から1文字ずつ
            float baseline = getPaddingTop() - ascent;
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                int end = text.offsetByCodePoints(i, 1);
                float x = getPaddingLeft() + (contentWidth - paint.measureText(text, i, end)) / 2;
                canvas.drawText(text, i, end, x, baseline, paint);
                baseline += lineHeight;
            }
        } else {
            String[] lines = text.split("\n", -1);
            // The lines are centred as a block: a content height of 100 and two lines of 30 start
            // at the padding plus 20.
            float top = getPaddingTop() + (contentHeight - lines.length * lineHeight) / 2;
            for (int i = 0; i < lines.length; i++) {
                float lineWidth = paint.measureText(lines[i]);
                // English names that are too wide are narrowed to fit instead of being cut.
                if ("1".equals(lang) && lineWidth > contentWidth && contentWidth > 0) {
                    // A 100-pixel line in an 80-pixel cell is drawn at a scale of 0.8.
                    paint.setTextScaleX(contentWidth / lineWidth);
                    lineWidth = contentWidth;
                }
                float x = getPaddingLeft() + (contentWidth - lineWidth) / 2;
                canvas.drawText(lines[i], x, top + i * lineHeight - ascent, paint);
                // Reset so the next line and later measuring use full width.
                paint.setTextScaleX(1.0f);
            }
        }
    }
}
