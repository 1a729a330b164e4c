/*
 * Holds a bitmap with its width and height, read once when the wrapper is built.
 */
package app.ui;

import android.graphics.Bitmap;

public final class BitmapInfo {
    public final Bitmap bitmap;
    public final int height;
    public final int width;

    public BitmapInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }
}
