/*
 * Checks which picture IconMaker chooses for each kind of launcher icon by sampling pixels of the
 * 192-pixel bitmaps it returns. Every test starts from a fresh parse of the theme's appfilters and
 * two apps installed through LauncherHostExample. MAPPED is sent to ic_call by the appfilter.
 * UNMAPPED is named by no appfilter, so it falls back to its own icon, turned into a white logo on
 * a plate. Pictures are identified by the known centre colours of the bundled placeholders, and
 * the plate shape by a corner pixel.
 */
package fenrelia.sltheme.miui;

import static fenrelia.sltheme.miui.LauncherHostExample.MAPPED;
import static fenrelia.sltheme.miui.LauncherHostExample.UNMAPPED;
import static fenrelia.sltheme.miui.LauncherHostExample.config;
import static fenrelia.sltheme.miui.LauncherHostExample.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fenrelia.xmlparser.XMLParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconMakerTest {
    private static final int SIZE = 192;
    // colours of the bundled placeholders and of the icons that the tests hand in
    private static final int CALL = 0xffffeb3b, MUSIC = 0xffff4081, FOLDER = 0xffbcaaa4;
    /**
     * GREEN and BLUE are the plates of the two installed apps' icons, and MARK is the round mark
     * in the middle of both; any icon() built here also puts its mark at the centre.
     */
    private static final int GREEN = 0xff2e7d32, BLUE = 0xff1565c0, MARK = 0xffff7043;

    private IconMaker maker;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The parser keeps what it read per theme package; clearing it makes each test read the
        // appfilters again instead of reusing an earlier test's parse.
        XMLParser.clearThemeInfo(context.getPackageName());
        LauncherHostExample.install(context, MAPPED, BLUE, MARK);
        LauncherHostExample.install(context, UNMAPPED, GREEN, MARK);
        maker = new IconMaker(context);
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** A pixel that a squared plate covers and a round one leaves transparent. */
    private static boolean squared(Bitmap bitmap) {
        // (10, 10) lies about 122 pixels from the centre (96, 96) of a 192-pixel icon. That is
        // outside a circle inscribed in the icon (radius 96) but inside the full square.
        return Color.alpha(bitmap.getPixel(10, 10)) != 0;
    }

    private static void assertNear(int expected, int actual) {
        // Passes when the red, green and blue differences add up to less than 30 and the pixel is
        // fully opaque. For example, 0xff2e7d32 against 0xff307b30 differs by 2+2+2 = 6.
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                        + Math.abs(Color.blue(expected) - Color.blue(actual)) < 30 && Color.alpha(actual) == 255);
    }

    @Test
    public void homeScreenAppIconDrawsCategoryGlyphElseAppfilterIconElseOwnLogo() {
        // A category with a bundled glyph wins over the appfilter: the dialer, mapped to ic_call,
        // still gets the music glyph.
        assertNear(MUSIC, centre(maker.getHomeScreenAppIcon(IconMaker.MUSIC, MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE, config(1))));
        // With OTHER no category glyph applies, so the appfilter's ic_call is drawn.
        assertNear(CALL, centre(maker.getHomeScreenAppIcon(IconMaker.OTHER, MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE, config(1))));
        // the unmapped app's own icon: its plate gone, its mark turned white
        Bitmap own = maker.getHomeScreenAppIcon(IconMaker.OTHER, UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE, config(1));
        assertEquals(Color.WHITE, centre(own));
        // Row 40 is above the white mark, where the new plate shows in the app's own green.
        assertNear(GREEN, own.getPixel(SIZE / 2, 40));
    }

    @Test
    public void drawerAppIconDrawsAppfilterIconElseOwnLogoOnASquaredPlate() {
        Bitmap mapped = maker.getDrawerAppIcon(MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE);
        assertNear(CALL, centre(mapped));
        // Drawer icons take no config, yet their plate is squared.
        assertTrue(squared(mapped));
        assertEquals(Color.WHITE, centre(maker.getDrawerAppIcon(UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE)));
    }

    @Test
    public void homeScreenShortcutIconKeepsAContactShortcutWholeAndTurnsOthersIntoALogo() {
        Bitmap photo = icon(0xffd7ccc8, 0xff5d4037);
        // Only a SHORTCUT from the contacts package keeps the picture whole, so the photo's mark
        // colour shows at the centre. A deep shortcut, another package or a null package all get
        // the white logo.
        assertNear(0xff5d4037, centre(maker.getHomeScreenShortcutIcon(IconMaker.SHORTCUT, "com.android.contacts", photo, 1, SIZE, config(1))));
        assertEquals(Color.WHITE, centre(maker.getHomeScreenShortcutIcon(IconMaker.DEEP_SHORTCUT, "com.android.contacts", photo, 1, SIZE, config(1))));
        assertEquals(Color.WHITE, centre(maker.getHomeScreenShortcutIcon(IconMaker.SHORTCUT, UNMAPPED.getPackageName(), photo, 1, SIZE, config(1))));
        assertEquals(Color.WHITE, centre(maker.getHomeScreenShortcutIcon(IconMaker.SHORTCUT, null, photo, 1, SIZE, config(1))));
    }

    @Test
    public void drawerShortcutIconKeepsAContactShortcutWholeAndTurnsOthersIntoALogo() {
        Bitmap photo = icon(0xffd7ccc8, 0xff5d4037);
        Bitmap contact = maker.getDrawerShortcutIcon("com.android.contacts", photo, 1, SIZE);
        assertNear(0xff5d4037, centre(contact));
        assertTrue(squared(contact));
        assertEquals(Color.WHITE, centre(maker.getDrawerShortcutIcon(null, photo, 1, SIZE)));
    }

    @Test
    public void folderIconDrawsThePreviewsElseTheBundledFolder() {
        // With previews, their centre mark is drawn; with null, the theme's bundled folder picture
        // is drawn.
        assertNear(MARK, centre(maker.getFolderIcon(icon(GREEN, MARK), SIZE, config(1))));
        assertNear(FOLDER, centre(maker.getFolderIcon(null, SIZE, config(1))));
    }

    @Test
    public void layoutOneGivesASquaredPlateAndAnyOtherARoundOne() {
        // On every path that takes a config, layout 1 must give a squared plate and 2 a round one;
        // this includes the app-logo, shortcut-logo and both folder paths.
        for (int layout : new int[]{1, 2}) {
            boolean squared = layout == 1;
            assertEquals(squared, squared(maker.getHomeScreenAppIcon(IconMaker.OTHER, UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE, config(layout))));
            assertEquals(squared, squared(maker.getHomeScreenShortcutIcon(IconMaker.SHORTCUT, null, icon(GREEN, MARK), 1, SIZE, config(layout))));
            assertEquals(squared, squared(maker.getFolderIcon(null, SIZE, config(layout))));
            assertEquals(squared, squared(maker.getFolderIcon(icon(GREEN, MARK), SIZE, config(layout))));
        }
    }

    @Test
    public void plateColourComesFromTheIconAndIsDarkenedWhereWhiteWouldNotRead() {
        // white reads on the green of the unmapped app's icon: the plate keeps it
        assertNear(GREEN, maker.getDrawerAppIcon(UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE).getPixel(12, SIZE / 2));
        // white does not read on yellow: the plate is a darker yellow
        int plate = maker.getDrawerShortcutIcon(null, icon(CALL, MARK), 1, SIZE).getPixel(12, SIZE / 2);
        // The sample at (12, 96) sits on the left edge of the middle row, inside either plate
        // shape and clear of the logo. The darkened plate must give white more contrast than the
        // yellow icon does, while red and green stay above blue, so it still reads as yellow.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, plate) > ColorUtils.calculateContrast(Color.WHITE, CALL));
        assertTrue(Color.red(plate) > Color.blue(plate) && Color.green(plate) > Color.blue(plate));
    }
}
