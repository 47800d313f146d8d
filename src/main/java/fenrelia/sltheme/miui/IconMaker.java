/*
 * Builds launcher icons as bitmaps: each entry point paints a rounded square or a circle in a
 * colour taken from the app's own icon, then centres a foreground picture on it. The foreground is
 * a bundled drawable for common categories, an icon the XML parser resolves for the component, or
 * the system icon reduced by GraphicLibrary.extractLogo. getIdealBackgroundColor picks the colour
 * from a Palette and then darkens and desaturates it in bounded steps, so the white glyph colour
 * in ICON_COLOR stays readable. In the home-screen and folder paths a config layout of 1 selects
 * squares and any other value selects circles; both drawer paths always draw squares.
 */
package fenrelia.sltheme.miui;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import fenrelia.icongenerator.IconMakerInterface;
import fenrelia.icongenerator.config.AbstractConfig;
import fenrelia.icongenerator.library.FolderBitmap;
import fenrelia.icongenerator.library.GraphicLibrary;
import fenrelia.icongenerator.library.ImageUtils;
import fenrelia.icongenerator.library.SystemUtilities;
import fenrelia.xmlparser.XMLParser;

public class IconMaker implements IconMakerInterface {

    /**
     * Category codes. getIcon maps DIAL, MUSIC, BROWSER, PICTURE, MESSAGE, PHOTO and EMAIL to
     * bundled drawables. OTHER, SHORTCUT, FOLDER and any other code go to the XML parser.
     */
    public static final int DIAL = 0;
    public static final int MUSIC = 1;
    public static final int BROWSER = 2;
    public static final int PICTURE = 3;
    public static final int MESSAGE = 4;
    public static final int PHOTO = 5;
    public static final int EMAIL = 6;
    public static final int OTHER = 7;
    public static final int SHORTCUT = 8;
    public static final int FOLDER = 9;

    /**
     * getIcon has no case for this code, so it takes the default branch like any unmapped value.
     */
    public static final int DEEP_SHORTCUT = 13;
    private static final String TAG = "IconMaker";
    /**
     * Text colour that every background is checked against. Because it is white, a background that
     * is too light gets darker until the contrast ratio reaches 1.5 or the step budget runs out.
     */
    private int ICON_COLOR = Color.WHITE;

    /**
     * A default gradient.
     */
    private int[] darkPattern = {0xff00bcd4, 0xff00838f, 0xff0097a7, 0xff00acc1, 0xff4dd0e1};
    /**
     * Both arrays keep these five fixed ARGB values until extractPalette replaces each with three
     * colours taken from a bitmap.
     */
    private int[] lightPattern = {0xff00bcd4, 0xff00838f, 0xff0097a7, 0xff00acc1, 0xff4dd0e1};

    /**
     * Supplies resources for the bundled drawables and is passed to SystemUtilities to look up
     * system icons.
     */
    Context appContext;
    XMLParser xmlParser;

    public IconMaker(Context appContext) {
        this.appContext = appContext;
        // One parser is fetched per instance, keyed to this package's own name, and getIcon and
        // getDrawerAppIcon share it.
        xmlParser = XMLParser.getInstance(appContext, appContext.getPackageName());
    }

    /**
     * A null or recycled bitmap is skipped, so the patterns keep their previous values. Any swatch
     * Palette cannot find comes back as 0, which is transparent black.
     */
    void extractPalette(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Palette palette = Palette.from(bitmap).generate();

            int vibrant = palette.getVibrantColor(0x0);
            int light_vibrant = palette.getLightVibrantColor(0x0);
            int dark_vibrant = palette.getDarkVibrantColor(0x0);
            int muted = palette.getMutedColor(0x0);
            int dark_muted = palette.getDarkMutedColor(0x0);
            int light_muted = palette.getLightMutedColor(0x0);

            // The dark set takes muted, dark vibrant and dark muted. The light set takes vibrant,
            // light muted and light vibrant.
            darkPattern = new int[]{
                    muted,
                    dark_vibrant,
                    dark_muted,

            };
            lightPattern = new int[]{
                    vibrant,
                    light_muted,
                    light_vibrant,
            };
        }
    }



    /**
     * Uses the width for both centre coordinates and the radius, so it assumes a square bitmap. It
     * first fills a disc in the colour, then lays a 0x10000000 tint over the whole disc, then
     * repaints the colour inset by width/128. Only a thin darker ring is left showing. With width
     * 192 the ring is 1 px wide; below width 128 the integer division gives 0 and the ring
     * vanishes.
     */
    private void drawCircledBackground(Bitmap bitmap, int color) {

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawCircle((float) (bitmap.getWidth() / 2.), (float) (bitmap.getWidth() / 2.), (float) (bitmap.getWidth() / 2.), paint);
        paint.setColor(0x10000000);
        canvas.drawCircle((float) (bitmap.getWidth() / 2.), (float) (bitmap.getWidth() / 2.), (float) (bitmap.getWidth() / 2.), paint);

        int borderWidth = bitmap.getWidth() / 128;
        paint.setColor(color);
        canvas.drawCircle((float) ((bitmap.getWidth() / 2.)), (float) (bitmap.getWidth() / 2.),
                (float) (bitmap.getWidth() / 2. - borderWidth), paint);

        canvas.save();
    }

    /**
     * Same work with the parameters in the other order; it forwards to drawSquaredBackground(int,
     * Bitmap).
     */
    private void drawSquaredBackground(Bitmap bitmap, int color) {
        drawSquaredBackground(color, bitmap);

    }

    /**
     * The fallback is a grey at HSV value 0.25. Its saturation is 0, so the random hue has no
     * visible effect. With an icon, the dominant swatch is used unless it is missing or less than
     * 0.5 saturated; in that case the vibrant swatch is tried. If that is also 0, the grey stays.
     */
    private int getIdealBackgroundColor(Bitmap activityIcon, int textColor) {
        float[] hsv = new float[3];
        hsv[0] = (float) Math.random() * 360f;
        hsv[1] = 0;
        hsv[2] = 0.25f;
        int idealColor = Color.HSVToColor(hsv);
        if (activityIcon != null) {
            Palette palette = Palette.from(activityIcon).generate();

            printPalette(palette);

            int dominantColor = palette.getDominantColor(0x0);
            Color.colorToHSV(dominantColor, hsv);

            // For a missing dominant colour (0), colorToHSV has just given saturation 0, so this
            // test also sends that case to the vibrant swatch.
            if (dominantColor == 0x0 || hsv[1] < 0.5) {
                dominantColor = palette.getVibrantColor(0x0);
            }

            if (dominantColor != 0x0) {
                idealColor = dominantColor;
            }
        }
        // The hsv array is loaded from the chosen colour and then changed in place by all three
        // adjust calls. Each pass continues from where the last one stopped, not from the original
        // colour.
        Color.colorToHSV(idealColor, hsv);

        int finalColor = idealColor;
        // Contrast is checked, then chroma, then contrast again. Lowering HSV saturation at a
        // fixed value makes the colour lighter, which can bring the contrast with white back under
        // 1.5.
        finalColor = adjustContrast(textColor, finalColor, hsv, 5);
        finalColor = adjustChroma(finalColor, hsv, 5);
        finalColor = adjustContrast(textColor, finalColor, hsv, 5);

        return finalColor;
    }

    /**
     * While the CIELAB chroma is above 75, saturation is multiplied by 0.95, for at most plafond
     * steps. The budget is only spent when the chroma test fails. With 5 steps, saturation can
     * fall to about 0.774 of its start value (0.95^5).
     */
    private int adjustChroma(int finalColor, float[] hsv, int plafond) {
        while (getChroma(finalColor) > 75 && plafond-- > 0) {
            hsv[1] = (float) (hsv[1] * 0.95);
            finalColor = Color.HSVToColor(hsv);
        }
        return finalColor;
    }

    /**
     * While the contrast ratio with textColor is below 1.5, the HSV value (brightness) is
     * multiplied by 0.95, for at most plafond steps. HSVToColor always returns an opaque colour,
     * which calculateContrast needs for the background.
     */
    private int adjustContrast(int textColor, int finalColor, float[] hsv, int plafond) {
        while (ColorUtils.calculateContrast(textColor, finalColor) < 1.5 && plafond-- > 0) {
            hsv[2] = hsv[2] * 0.95f;
            finalColor = Color.HSVToColor(hsv);
        }
        return finalColor;
    }

    /**
     * Chroma is the distance from the neutral axis in the a/b plane. For example, a=60 and b=80
     * give 100, which is over the 75 limit in adjustChroma.
     */
    private double getChroma(int finalColor) {
        double[] lab = new double[3];
        ColorUtils.colorToLAB(finalColor, lab);
        return Math.sqrt(Math.pow(lab[1], 2) + Math.pow(lab[2], 2));
    }

    /**
     * Logs all six swatches in hex; a missing swatch prints as 0.
     */
    void printPalette(Palette palette) {

        Log.i(TAG, "getVibrantColor" + Integer.toHexString(palette.getVibrantColor(0x0)));
        Log.i(TAG, "getDarkVibrantColor" + Integer.toHexString(palette.getDarkVibrantColor(0x0)));
        Log.i(TAG, "getLightVibrantColor" + Integer.toHexString(palette.getLightVibrantColor(0x0)));
        Log.i(TAG, "getMutedColor" + Integer.toHexString(palette.getMutedColor(0x0)));
        Log.i(TAG, "getDarkMutedColor" + Integer.toHexString(palette.getDarkMutedColor(0x0)));
        Log.i(TAG, "getLightMutedColor" + Integer.toHexString(palette.getLightMutedColor(0x0)));
    }


    private int normalizeColor(int color) {
        return color;
    }

    /**
     * Fills the whole bitmap with a rounded rectangle whose corner radius is 16% of the width. It
     * then strokes a 0x10000000 border of width/100. For width 200 that is a radius of 32 and a 2
     * px stroke.
     */
    private void drawSquaredBackground(int color, Bitmap bitmap) {

        int normalized = normalizeColor(color);
        Canvas canvas = new Canvas(bitmap);

        float cornerRadius = bitmap.getWidth() * 0.16f;
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(normalized);

        RectF bgRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        // draw a border
        paint.setColor(0x10000000);
        float strokeWidth = bitmap.getWidth() / 100f;
        paint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the path. Insetting by half the stroke keeps it inside the
        // bitmap, so for width 200 the border rectangle runs from 1 to 199.
        bgRect = new RectF(
                0 + strokeWidth / 2,
                0 + strokeWidth / 2,
                bitmap.getWidth() - strokeWidth / 2,
                bitmap.getHeight() - strokeWidth / 2
        );
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);

        canvas.save();
    }


    /**
     * Same rounded shape as drawSquaredBackground, but the border is semi-transparent white
     * (0x88ffffff) and width/128 wide, so it shows on the dark translucent folder fill.
     */
    private void drawFolderSquaredBackground(int color, Bitmap bitmap) {

        int normalized = normalizeColor(color);
        Canvas canvas = new Canvas(bitmap);

        float cornerRadius = bitmap.getWidth() * 0.16f;
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(normalized);

        RectF bgRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        // draw a border

        float strokeWidth = bitmap.getWidth() / 128f;
        paint.setColor(0x88ffffff);
        paint.setStrokeWidth(strokeWidth);
        bgRect = new RectF(
                0 + strokeWidth / 2,
                0 + strokeWidth / 2,
                bitmap.getWidth() - strokeWidth / 2,
                bitmap.getHeight() - strokeWidth / 2
        );
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);
        paint.setColor(normalized);

        canvas.save();
    }


    /**
     * Fills a disc, then strokes a white ring of width/128. The ring's radius is reduced by half
     * the stroke, so its outer edge meets the bitmap edge.
     */
    private void drawFolderCircledBackground(int color, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawCircle((float) (bitmap.getWidth() / 2.), (float) (bitmap.getWidth() / 2.), (float) (bitmap.getWidth() / 2.), paint);
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = bitmap.getWidth() / 128f;

        paint.setColor(0x88ffffff);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawCircle((float) (bitmap.getWidth() / 2.), (float) (bitmap.getWidth() / 2.),
                (float) (bitmap.getWidth() / 2. - strokeWidth / 2), paint);

        canvas.save();
    }

    /**
     * Paints a translucent black (0x33000000) backdrop shaped by the layout. With no previews it
     * centres the bundled folder drawable at 70% of size; otherwise FolderBitmap draws the
     * previews, using 0.8/0.05 of size for squares and 0.6/0.025 for circles.
     */
    Bitmap drawFolder(AbstractConfig config, Bitmap previews, int size) {
        int smallerBmpSize = (int) (size * 0.7f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (config.getLayout() == 1) {
            drawFolderSquaredBackground(0x33000000, bitmap);
        } else {
            drawFolderCircledBackground(0x33000000, bitmap);
        }


        if (previews == null) {
            Drawable folder = appContext.getResources().getDrawable(R.drawable.folder);

            // With size 100 the inner size is 70, so the drawable's bounds run from 15 to 85 on
            // both axes.
            int start = (size - smallerBmpSize) / 2;
            int end = (size + smallerBmpSize) / 2;
            folder.setBounds(start, start, end, end);
            folder.draw(canvas);
        } else {
            if (config.getLayout() == 1) {
                FolderBitmap folderBitmap = new FolderBitmap(previews);
                folderBitmap.draw(canvas, (int) (size * .8f), (int) (size * .05f));
            } else {
                FolderBitmap folderBitmap = new FolderBitmap(previews);
                folderBitmap.draw(canvas, (int) (size * .6f), (int) (size * .025f));
            }
        }

        canvas.save();
        return bitmap;
    }

    /**
     * Bundled drawables are rasterised to size. Every other category asks the XML parser for the
     * component's themed icon, which can be null; getHomeScreenAppIcon treats null as "no themed
     * icon".
     */
    public Bitmap getIcon(int category, String packageName, String activityName, int userId, int size) {
        int iconRes;
        switch (category) {
            case DIAL:
                iconRes = R.drawable.ic_call;
                break;
            case PHOTO:
                iconRes = R.drawable.ic_camera;
                break;
            case MUSIC:
                iconRes = R.drawable.ic_music;
                break;
            case MESSAGE:
                iconRes = R.drawable.ic_messages;
                break;
            case BROWSER:
                iconRes = R.drawable.ic_browser;
                break;
            case EMAIL:
                iconRes = R.drawable.ic_mail;
                break;
            case PICTURE:
                iconRes = R.drawable.ic_photo;
                break;
            default:
                iconRes = 0;
                break;
        }

        // A value of 0 marks categories with no bundled drawable.
        if (iconRes != 0) {
            return ImageUtils.rasterize(appContext.getResources().getDrawable(iconRes), size);
        } else {
            return xmlParser.getIcon(packageName, activityName, userId, size, size);
        }
    }

    /**
     * Returns null for every category name.
     */
    @Override
    public Bitmap getCategoryIcon(String categoryName) {
        return null;
    }



    /**
     * The background colour comes from the shortcut's own bitmap. The icon is drawn into a canvas
     * 70% of iconSize, inset by 1/24, reduced with extractLogo and centred. For iconSize 144 the
     * inner size is 100, the inset is 4 (icon bounds 4 to 96) and the centring offset is 22.
     */
    @Override
    public Bitmap getHomeScreenShortcutIcon(int category, String packageName, Bitmap icon, int id, int iconSize, AbstractConfig config) {
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Bitmap rasterIcon;
        int bgColor = getIdealBackgroundColor(icon, ICON_COLOR);
        if (config.getLayout() == 1)
            drawSquaredBackground(bitmap, bgColor);
        else
            drawCircledBackground(bitmap, bgColor);
        int smallerBmpSize = (int) (iconSize * .7f);

        //rasterize
        rasterIcon = Bitmap.createBitmap(smallerBmpSize, smallerBmpSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rasterIcon);

        Drawable finalIcon = new BitmapDrawable(icon);
        int border = smallerBmpSize / 24;
        finalIcon.setBounds(border, border, smallerBmpSize - border, smallerBmpSize - border);
        finalIcon.draw(canvas);
        canvas.save();

        Bitmap icon2 = rasterIcon;
        // The only icon kept whole is a SHORTCUT-category icon whose package name is non-null and
        // contains "contact"; every other icon goes through extractLogo.
        if (category != SHORTCUT || packageName == null || !packageName.contains("contact")) {
            icon2 = GraphicLibrary.extractLogo(rasterIcon);
        }

        canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap(icon2, (canvas.getWidth() - smallerBmpSize) / 2f, (canvas.getHeight() - smallerBmpSize) / 2f, p);

        canvas.save();
        return bitmap;
    }

    /**
     * The system icon is rasterised only to choose the background colour. If getIcon returns a
     * themed icon, it is drawn as is with no Paint. Otherwise the system drawable is rendered at
     * 70% size with a 1/24 inset, reduced with extractLogo, and drawn with filtering.
     */
    @Override
    public Bitmap getHomeScreenAppIcon(int category, String packageName, String activityName, int userId, int iconSize, AbstractConfig config) {
        Log.v(TAG, "requiring icon for a " + new ComponentName(packageName, activityName).toString());

        // creo il bitmap di questa dimensione
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Drawable drawable = SystemUtilities.getDefaultIcon(appContext, packageName, activityName, userId, 2);
        Log.v(TAG, "icon for " + new ComponentName(packageName, activityName).toString() + " " + (drawable != null));

        int bgColor = getIdealBackgroundColor(ImageUtils.rasterize(drawable), ICON_COLOR);
        Log.i(TAG, "ChosenColor" + Integer.toHexString(bgColor));
        if (config.getLayout() == 1)
            drawSquaredBackground(bitmap, bgColor);
        else
            drawCircledBackground(bitmap, bgColor);
        int smallerBmpSize = (int) (iconSize * .7f);
        // The icon is requested at smallerBmpSize, which is the size the centring offset (iconSize
        // - smallerBmpSize)/2 assumes.
        Bitmap icon = getIcon(category, packageName, activityName, userId, smallerBmpSize);

        if (icon != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(icon, (canvas.getWidth() - smallerBmpSize) / 2f, (canvas.getHeight() - smallerBmpSize) / 2f, null);
            canvas.save();
        } else {
            //rasterize
            icon = Bitmap.createBitmap(smallerBmpSize, smallerBmpSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);

            int border = smallerBmpSize / 24;
            drawable.setBounds(border, border, smallerBmpSize - border, smallerBmpSize - border);
            drawable.draw(canvas);
            canvas.save();

            icon = GraphicLibrary.extractLogo(icon);

            canvas = new Canvas(bitmap);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setFilterBitmap(true);
            canvas.drawBitmap(icon, (canvas.getWidth() - smallerBmpSize) / 2f, (canvas.getHeight() - smallerBmpSize) / 2f, p);
            canvas.save();
        }

        return bitmap;
    }

    /**
     * Always draws a square background. The logo is scaled through the destination Rect to 80% of
     * size and centred; for size 100 the Rect is 10 to 90. Unlike the home-screen shortcut path,
     * the contact test here does not depend on category.
     */
    @Override
    public Bitmap getDrawerShortcutIcon(String packageName, Bitmap logo, int id, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // creo il bitmap di questa dimensione
        int bgColor = getIdealBackgroundColor(logo, ICON_COLOR);

        drawSquaredBackground(bitmap, bgColor);
        Bitmap bmp = logo;

        int iconSize = (int) (size * .8f);

        if (packageName == null || !packageName.contains("contact")) {
            bmp = GraphicLibrary.extractLogo(logo);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap(bmp, null, new Rect((canvas.getWidth() - iconSize) / 2, (canvas.getHeight() - iconSize) / 2, (canvas.getWidth() + iconSize) / 2, (canvas.getHeight() + iconSize) / 2), p);

        return bitmap;
    }

    /**
     * All folder work happens in drawFolder.
     */
    @Override
    public Bitmap getFolderIcon(Bitmap previews, int size, AbstractConfig config) {
        return drawFolder(config, previews, size);
    }

    /**
     * Like getHomeScreenAppIcon, but it always uses a square, the foreground is 80% of iconSize,
     * and it asks xmlParser directly, so bundled category drawables are never used. For iconSize
     * 100 the inner size is 80, the inset is 3 and the offset is 10.
     */
    @Override
    public Bitmap getDrawerAppIcon(String packageName, String activityName, int userId, int iconSize) {
        Log.v(TAG, "requiring icon for a " + new ComponentName(packageName, activityName).toString());

        // creo il bitmap di questa dimensione
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Drawable drawable = SystemUtilities.getDefaultIcon(appContext, packageName, activityName, userId, 2);
        Log.v(TAG, "icon for " + new ComponentName(packageName, activityName).toString() + " " + (drawable != null));

        drawSquaredBackground(bitmap, getIdealBackgroundColor(ImageUtils.rasterize(drawable), ICON_COLOR));

        int smallerBmpSize = (int) (iconSize * .8f);
        Bitmap icon = xmlParser.getIcon(packageName, activityName, userId, smallerBmpSize, smallerBmpSize);
        if (icon != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(icon, (canvas.getWidth() - smallerBmpSize) / 2f, (canvas.getHeight() - smallerBmpSize) / 2f, null);
            canvas.save();
        } else {
            //rasterize
            icon = Bitmap.createBitmap(smallerBmpSize, smallerBmpSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);

            int border = smallerBmpSize / 24;
            drawable.setBounds(border, border, smallerBmpSize - border, smallerBmpSize - border);
            drawable.draw(canvas);
            canvas.save();

            icon = GraphicLibrary.extractLogo(icon);

            canvas = new Canvas(bitmap);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setFilterBitmap(true);
            canvas.drawBitmap(icon, (canvas.getWidth() - smallerBmpSize) / 2f, (canvas.getHeight() - smallerBmpSize) / 2f, p);
            canvas.save();
        }

        return bitmap;


    }
}
