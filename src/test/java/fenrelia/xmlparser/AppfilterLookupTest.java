/*
 * Checks how XMLParser and WhiteIconProvider turn a launcher component into a themed icon by
 * reading a theme's appfilters. The tests cover which drawable a component maps to, and what
 * happens when a component is mapped twice or patched. They also cover appfilters that ship as raw
 * text, a theme that cannot be loaded, and how the per-theme instances are cached and cleared.
 * Each test clears both caches first and compares centre pixels against the known colours of the
 * bundled drawables.
 */
package fenrelia.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import fenrelia.sltheme.miui.R;
import fenrelia.whiteIconPack.WhiteIconProvider;

/** XMLParser and WhiteIconProvider on the theme's own appfilters (src/main/res/xml). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppfilterLookupTest {
    /**
     * The dialer is mapped to ic_call; the camera and gallery are each mapped twice; and the
     * contacts activity gets nothing from either class.
     */
    private static final String DIALER = "com.android.dialer", DIALER_MAIN = "com.android.dialer.DialtactsActivity";
    private static final String CAMERA = "com.android.camera2", CAMERA_MAIN = "com.android.camera.CameraLauncher";
    private static final String GALLERY = "com.android.gallery3d", GALLERY_MAIN = "com.android.gallery3d.app.GalleryActivity";
    private static final String CONTACTS = "com.android.contacts", CONTACTS_MAIN = "com.android.contacts.activities.PeopleActivity";
    // colours of the bundled placeholders
    private static final int CALL = 0xffffeb3b, CAMERA_CYAN = 0xff00e5ff, PHOTO_WHITE = Color.WHITE;

    private Context context;
    private String theme;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The theme is this test app's own package, so its own xml appfilters and drawables are
        // the ones read.
        theme = context.getPackageName();
        // Instances are cached per theme package. Clearing both makes each test parse afresh
        // instead of reusing an instance built by another test, as the last test shows.
        XMLParser.clearThemeInfo(theme);
        WhiteIconProvider.clearThemeInfo(theme);
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void xmlParserGivesTheThemedIconOfAComponent() {
        XMLParser parser = XMLParser.getInstance(context, theme);
        assertEquals(CALL, centre(parser.getIcon(DIALER, DIALER_MAIN, 0, 96, 96)));
        assertNotNull(parser.getDrawable(DIALER, DIALER_MAIN));
    }

    @Test
    public void whiteIconProviderGivesTheThemedIconOfAComponent() {
        WhiteIconProvider provider = WhiteIconProvider.getInstance(context, theme);
        // getIconResId gives the mapped drawable's resource id; getIcon draws that drawable, so
        // its centre has the ic_call colour.
        assertEquals(R.drawable.ic_call, provider.getIconResId(DIALER, DIALER_MAIN));
        assertEquals(CALL, centre(provider.getIcon(DIALER, DIALER_MAIN, 0, 96, 96)));
        assertNotNull(provider.getDrawable(DIALER, DIALER_MAIN));
    }

    @Test
    public void xmlParserTakesTheFirstEntryWhereWhiteIconProviderTakesThePatch() {
        XMLParser parser = XMLParser.getInstance(context, theme);
        // whicons maps the gallery to ic_photo, then again to ic_camera
        assertEquals(PHOTO_WHITE, centre(parser.getIcon(GALLERY, GALLERY_MAIN, 0, 96, 96)));
        // whicons maps the camera to ic_photo, patch_appfilter to ic_camera
        assertEquals(PHOTO_WHITE, centre(parser.getIcon(CAMERA, CAMERA_MAIN, 0, 96, 96)));
        // WhiteIconProvider lets patch_appfilter override whicons, so the camera gets ic_camera
        // and its cyan centre.
        WhiteIconProvider provider = WhiteIconProvider.getInstance(context, theme);
        assertEquals(R.drawable.ic_camera, provider.getIconResId(CAMERA, CAMERA_MAIN));
        assertEquals(CAMERA_CYAN, centre(provider.getIcon(CAMERA, CAMERA_MAIN, 0, 96, 96)));
    }

    @Test
    public void aThemeThatShipsItsAppfiltersAsRawResourcesIsReadFromItsOwnResources() {
        String rawTheme = "com.example.rawtheme";
        PackageInfo info = new PackageInfo();
        info.packageName = rawTheme;
        shadowOf(context.getPackageManager()).installPackage(info);
        // Robolectric's package manager hands out the Resources stored in this map for a package,
        // so the installed theme is read through RawAppfilterResources.
        ShadowPackageManager.resources.put(rawTheme, new RawAppfilterResources(context));
        // its whicons_appfilter maps the dialer to ic_call, its patch_appfilter to ic_camera
        assertEquals(CALL, centre(XMLParser.getInstance(context, rawTheme).getIcon(DIALER, DIALER_MAIN, 0, 96, 96)));
        // Both classes find no xml appfilter and read the raw ones. XMLParser keeps the ic_call
        // from whicons, while WhiteIconProvider takes ic_camera from the patch: the same split as
        // with this app's xml files.
        assertEquals(CAMERA_CYAN, centre(WhiteIconProvider.getInstance(context, rawTheme).getIcon(DIALER, DIALER_MAIN, 0, 96, 96)));
    }

    @Test
    public void aThemeWhoseResourcesCannotBeLoadedGivesNoIconAfterOneThatLoaded() {
        // The theme is loaded first so that nothing from it may carry over: the uninstalled
        // package must still give null from both classes rather than the dialer icon just drawn.
        assertNotNull(XMLParser.getInstance(context, theme).getIcon(DIALER, DIALER_MAIN, 0, 96, 96));
        assertNotNull(WhiteIconProvider.getInstance(context, theme).getIcon(DIALER, DIALER_MAIN, 0, 96, 96));
        assertNull(XMLParser.getInstance(context, "com.example.removed").getIcon(DIALER, DIALER_MAIN, 0, 96, 96));
        assertNull(WhiteIconProvider.getInstance(context, "com.example.removed").getIcon(DIALER, DIALER_MAIN, 0, 96, 96));
    }

    @Test
    public void anUnmappedComponentOrAMissingDrawableGivesNothing() {
        XMLParser parser = XMLParser.getInstance(context, theme);
        WhiteIconProvider provider = WhiteIconProvider.getInstance(context, theme);
        // One component is named by no appfilter, and the other, the contacts activity, gets
        // nothing either way. For both, every accessor gives null and the id is 0.
        for (String[] component : new String[][]{{"com.example.notes", "com.example.notes.NotesActivity"}, {CONTACTS, CONTACTS_MAIN}}) {
            assertNull(parser.getIcon(component[0], component[1], 0, 96, 96));
            assertNull(parser.getDrawable(component[0], component[1]));
            assertNull(provider.getIcon(component[0], component[1], 0, 96, 96));
            assertNull(provider.getDrawable(component[0], component[1]));
            assertEquals(0, provider.getIconResId(component[0], component[1]));
        }
    }

    @Test
    public void aRepeatedRequestDrawsTheSameIcon() {
        WhiteIconProvider provider = WhiteIconProvider.getInstance(context, theme);
        // a padding below 1dp is drawn at 1dp, the second time as the first
        Bitmap first = provider.getIcon(DIALER, DIALER_MAIN, 0, 0, 48);
        // sameAs compares dimensions, config and pixels rather than identity, so two separately
        // drawn bitmaps pass when they match.
        assertTrue(first.sameAs(provider.getIcon(DIALER, DIALER_MAIN, 0, 0, 48)));
    }

    @Test
    public void getAllResIdsListsTheMappedDrawablesOnceInXmlParserAndOncePerMappingInWhiteIconProvider() {
        List<Integer> bundled = Arrays.asList(R.drawable.ic_call, R.drawable.ic_photo, R.drawable.ic_music,
                R.drawable.ic_messages, R.drawable.ic_browser, R.drawable.ic_mail, R.drawable.ic_camera);
        // XMLParser's list must hold each mapped drawable once, in exactly this order, with
        // ic_photo included.
        assertEquals(bundled, XMLParser.getInstance(context, theme).getAllResIds());

        // WhiteIconProvider's order is not checked, so both lists are sorted first. It keeps one
        // id per mapping, with patches and later entries winning. The gallery and camera both end
        // on ic_camera and no ic_photo is left, while ic_call and ic_messages each serve two
        // mappings.
        List<Integer> perMapping = new ArrayList<>(WhiteIconProvider.getInstance(context, theme).getAllResIds());
        Collections.sort(perMapping);
        List<Integer> expected = new ArrayList<>(Arrays.asList(R.drawable.ic_call, R.drawable.ic_call, R.drawable.ic_camera,
                R.drawable.ic_camera, R.drawable.ic_music, R.drawable.ic_messages, R.drawable.ic_messages,
                R.drawable.ic_browser, R.drawable.ic_mail));
        Collections.sort(expected);
        assertEquals(expected, perMapping);
    }

    @Test
    public void parseAllListsTheThemesIconsFromDrawableXml() {
        List<Pair<Integer, String>> expected = Arrays.asList(Pair.create(R.drawable.ic_call, "ic_call"),
                Pair.create(R.drawable.ic_camera, "ic_camera"), Pair.create(R.drawable.ic_music, "ic_music"),
                Pair.create(R.drawable.ic_messages, "ic_messages"), Pair.create(R.drawable.ic_browser, "ic_browser"),
                Pair.create(R.drawable.ic_mail, "ic_mail"), Pair.create(R.drawable.ic_photo, "ic_photo"));
        // Both classes list the theme's icons as id-name pairs in the same order, which differs
        // from the order of getAllResIds: here ic_photo comes last.
        assertEquals(expected, XMLParser.parseAll(context, context.getResources(), theme));
        assertEquals(expected, WhiteIconProvider.parseAll(context, context.getResources(), theme));
    }

    /** Resources of a theme that ships its appfilters as raw text only; its drawables are this theme's. */
    private static class RawAppfilterResources extends Resources {
        /**
         * Ids that getIdentifier hands out for the two raw appfilters and that openRawResource
         * tells apart.
         */
        private static final int APPFILTER = 0x7e010001, PATCH = 0x7e010002;
        /**
         * The package in which the drawables named by the raw appfilters are looked up, which is
         * this app's own.
         */
        private final String drawables;

        RawAppfilterResources(Context context) {
            // Shares this app's assets, metrics and configuration, so drawable lookups resolve
            // against this app.
            super(context.getAssets(), context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            drawables = context.getPackageName();
        }

        @Override
        public int getIdentifier(String name, String type, String themePackage) {
            // Only the two raw appfilter names get ids; any other raw name gives 0, the not-found
            // value.
            if (type.equals("raw"))
                return name.equals("whicons_appfilter") ? APPFILTER : name.equals("patch_appfilter") ? PATCH : 0;
            // Xml lookups give 0, so the theme seems to have no xml appfilters; drawables and
            // every other type resolve in this app's package.
            return type.equals("xml") ? 0 : super.getIdentifier(name, type, drawables);
        }

        @Override
        public InputStream openRawResource(int id) {
            // Every call builds a new stream with one item mapping the dialer: ic_call for
            // APPFILTER, and ic_camera for any other id, PATCH included.
            String item = "<item component=\"ComponentInfo{" + DIALER + "/" + DIALER_MAIN + "}\" drawable=\""
                    + (id == APPFILTER ? "ic_call" : "ic_camera") + "\"/>";
            return new ByteArrayInputStream(("<resources>" + item + "</resources>").getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void clearThemeInfoOfTheCurrentPackageMakesTheNextGetInstanceParseAgain() {
        XMLParser parser = XMLParser.getInstance(context, theme);
        WhiteIconProvider provider = WhiteIconProvider.getInstance(context, theme);
        // Clearing another theme's package leaves these cached instances in place, so getInstance
        // returns the same objects.
        XMLParser.clearThemeInfo("other.theme");
        WhiteIconProvider.clearThemeInfo("other.theme");
        assertSame(parser, XMLParser.getInstance(context, theme));
        assertSame(provider, WhiteIconProvider.getInstance(context, theme));

        // Clearing this theme drops both cached instances, so the next getInstance builds new
        // ones.
        XMLParser.clearThemeInfo(theme);
        WhiteIconProvider.clearThemeInfo(theme);
        assertNotSame(parser, XMLParser.getInstance(context, theme));
        assertNotSame(provider, WhiteIconProvider.getInstance(context, theme));
    }
}
