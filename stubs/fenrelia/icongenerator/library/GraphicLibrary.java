package fenrelia.icongenerator.library;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the launcher's icon library, which no registry serves: turns an icon into a white
 * glyph.
 */
public class GraphicLibrary {

    /**
     * The icon's logo as a white glyph on a transparent bitmap of the same size. Pixels of the
     * plate colour (the most common opaque colour) turn transparent; every other visible pixel
     * turns white, keeping its alpha.
     */
    public static Bitmap extractLogo(Bitmap icon) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        int[] pixels = new int[width * height];
        icon.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<Integer, Integer> counts = new HashMap<>();
        int plate = 0;
        int plateCount = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 255)
                continue;
            int count = counts.merge(pixel, 1, Integer::sum);
            if (count > plateCount) {
                plate = pixel;
                plateCount = count;
            }
        }

        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            pixels[i] = pixels[i] == plate || alpha == 0 ? Color.TRANSPARENT : Color.argb(alpha, 255, 255, 255);
        }
        Bitmap logo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        logo.setPixels(pixels, 0, width, 0, 0, width, height);
        return logo;
    }
}
