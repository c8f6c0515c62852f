package androidPlus.graphics.pdf;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Wraps the platform PdfRenderer and remembers the page that is open, so that a caller can wait
 * until no page is in use before it closes the renderer (the platform throws when it is closed
 * with a page open). Only one page can be open at a time.
 */
public class PdfRenderer {

    /**
     * "1" once the owner has decided to close the renderer: no page is opened after that.
     */
    public String closeFlg;

    private final android.graphics.pdf.PdfRenderer mRenderer;
    private Page mCurrentPage;

    /**
     * @param input PDFファイル
     * @param length ファイルの長さ(バイト)
     */
    public PdfRenderer(ParcelFileDescriptor input, long length) throws IOException {
        mRenderer = new android.graphics.pdf.PdfRenderer(input);
    }

    /**
     * @return ページ数
     */
    public int getPageCount() {
        return mRenderer.getPageCount();
    }

    /**
     * ページを開く
     * @param index ページ番号(0から)
     */
    public Page openPage(int index) {
        mCurrentPage = new Page(mRenderer.openPage(index));
        return mCurrentPage;
    }

    /**
     * @return 開いているページ、なければnull
     */
    public Page getmCurrentPage() {
        return mCurrentPage;
    }

    /**
     * 閉じる。開いているページがあってはならない。
     */
    public void close() {
        mRenderer.close();
    }

    /**
     * 開いているページ
     */
    public class Page {
        private final android.graphics.pdf.PdfRenderer.Page mPage;

        private Page(android.graphics.pdf.PdfRenderer.Page page) {
            mPage = page;
        }

        /**
         * @return 幅(ポイント)
         */
        public int getWidth() {
            return mPage.getWidth();
        }

        /**
         * @return 高さ(ポイント)
         */
        public int getHeight() {
            return mPage.getHeight();
        }

        /**
         * ページ全体をビットマップいっぱいに描画する(画面表示用)
         */
        public void render(Bitmap destination) {
            mPage.render(destination, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }

        /**
         * 閉じる
         */
        public void close() {
            mPage.close();
            mCurrentPage = null;
        }
    }
}
