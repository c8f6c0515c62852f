package jp.co.zallador.digitaljrtimetablesp.ui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidPlus.graphics.pdf.PdfRenderer;

/**
 * PDFページのアダプタ<br>
 * Each page is an ImageView whose bitmap is rendered on a worker thread, twice as wide as the
 * view so that it stays sharp when zoomed. The renderer opens one page at a time, so rendering
 * holds the renderer's lock, and no page is opened once the renderer's closeFlg is "1".
 */
public class PDFPageAdapter extends BaseAdapter {

    /**
     * 表示幅に対する描画の倍率
     */
    private static final int RENDER_RATE = 2;
    /**
     * ビットマップの辺の最大値(px)
     */
    private static final int MAX_BITMAP_SIZE = 4096;

    private Context context;
    private PdfRenderer renderer;
    private Handler handler;
    /**
     * trueの場合、最初のページを表示した時にhandlerへメッセージを送る
     */
    private boolean notifyShown;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param renderer PDFレンダラ
     * @param handler 最初のページの表示を受け取るハンドラ
     * @param notifyShown trueで表示を通知する
     */
    public PDFPageAdapter(Context context, PdfRenderer renderer, Handler handler, boolean notifyShown) {
        this.context = context;
        this.renderer = renderer;
        this.handler = handler;
        this.notifyShown = notifyShown;
    }

    @Override
    public int getCount() {
        return renderer.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ページのViewを返す。描画は非同期。
     * @param parent 幅を描画の大きさに使う
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(null);
        final int width = parent.getWidth() * RENDER_RATE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                synchronized (renderer) {
                    if ("1".equals(renderer.closeFlg)) {
                        return;
                    }
                    PdfRenderer.Page page = renderer.openPage(position);
                    int bitmapWidth = width;
                    int bitmapHeight = (int) ((long) width * page.getHeight() / page.getWidth());
                    int max = Math.max(bitmapWidth, bitmapHeight);
                    if (max > MAX_BITMAP_SIZE) {
                        bitmapWidth = (int) ((long) bitmapWidth * MAX_BITMAP_SIZE / max);
                        bitmapHeight = (int) ((long) bitmapHeight * MAX_BITMAP_SIZE / max);
                    }
                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    // PDF pages are transparent where nothing is drawn.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap);
                    page.close();
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        if (notifyShown) {
                            notifyShown = false;
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        }).start();
        return imageView;
    }
}
