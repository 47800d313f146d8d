package fenrelia.icongenerator.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the launcher's icon library, which no registry serves: draws a drawable on a new
 * ARGB_8888 bitmap.
 */
public class ImageUtils {

    /**
     * The drawable on a size x size bitmap; null for a null drawable.
     */
    public static Bitmap rasterize(Drawable drawable, int size) {
        return rasterize(drawable, size, size);
    }

    /**
     * The drawable at its intrinsic size (at least 1 px a side); null for a null drawable.
     */
    public static Bitmap rasterize(Drawable drawable) {
        if (drawable == null)
            return null;
        return rasterize(drawable, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
    }

    private static Bitmap rasterize(Drawable drawable, int width, int height) {
        if (drawable == null)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
