package fenrelia.icongenerator.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the launcher's icon library, which no registry serves: draws the launcher's picture
 * of a folder's contents.
 */
public class FolderBitmap {
    private final Bitmap previews;

    public FolderBitmap(Bitmap previews) {
        this.previews = previews;
    }

    /**
     * Scales the previews into a square of the given side, centred on the canvas, padding pixels
     * in from the square's edges.
     */
    public void draw(Canvas canvas, int side, int padding) {
        int left = (canvas.getWidth() - side) / 2;
        int top = (canvas.getHeight() - side) / 2;
        Rect target = new Rect(left + padding, top + padding, left + side - padding, top + side - padding);
        canvas.drawBitmap(previews, null, target, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
    }
}
