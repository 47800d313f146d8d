/*
 * Maps app components to drawables of an icon-pack package and renders them as square bitmaps.
 * getInstance keeps one shared provider per theme package and rebuilds it when another package is
 * requested. The constructor loads that package's Resources and runs collectInfo, which parses
 * whicons_appfilter and then patch_appfilter into itemMap, keyed by
 * "ComponentInfo{package/class}". getIcon, getDrawable and getIconResId look up that map and
 * resolve the drawable name to an id in the theme package. getIcon and getDrawable then load that
 * drawable, preferring twice the device density. The static parseAll overloads need no instance
 * and list every drawable named by item tags in a drawable or appfilter xml, or in an assets
 * drawable.xml.
 */
package fenrelia.whiteIconPack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;

import com.glidebitmappool.GlideBitmapPool;

import fenrelia.xmlparser.IconProvider;
import fenrelia.xmlparser.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WhiteIconProvider implements IconProvider {
    private static final String TAG = "XMLParser";
    private static final String APPFILTER = "whicons_appfilter";
    private static final String PATCH_FILTER = "patch_appfilter";
    /**
     * The shared provider; getInstance replaces it whenever a different theme package is requested
     * and clearThemeInfo sets it to null, so one theme's data is held at a time.
     */
    private static WhiteIconProvider instance;
    /**
     * Static, so it describes whichever provider was constructed last; it is false when the
     * package's resources could not be loaded or collectInfo returned false, and then getIcon and
     * getDrawable return null.
     */
    private static boolean isAnApexTheme;
    private final Context mContext;
    private String themePackage = "";
    private Resources themeResources;
    /**
     * Resource ids taken from the attributes of iconback tags, rebuilt from scratch on each such
     * tag.
     */
    private ArrayList<Integer> iconBackgrounds;
    /**
     * Key is the component attribute text, value the drawable name; because patch_appfilter is
     * parsed after whicons_appfilter, a component listed in both ends up with the patch's
     * drawable.
     */
    private Map<String, String> itemMap = new HashMap<>();
    /**
     * One-entry cache used only by getIcon: the last component found and its loaded Drawable, so
     * repeated requests for the same component skip the lookup and reuse one Drawable object,
     * whose bounds getIcon resets before each draw.
     */
    private Pair<String, Drawable> lastFound = null;

    private WhiteIconProvider(Context context, String themePackage) {
        Log.i(TAG, "Initialing new theme " + themePackage);
        this.themePackage = themePackage;
        this.mContext = context;
        // If the package cannot be resolved, themeResources stays null, collectInfo is not run and
        // no icon is given.
        try {
            themeResources = context.getPackageManager().getResourcesForApplication(themePackage);
        } catch (Exception er) {
            Log.e(TAG, "No resources for package " + themePackage);
            isAnApexTheme = false;
            return;
        }
        isAnApexTheme = collectInfo();
    }

    /**
     * Uses the calling app's own package as the theme package.
     */
    public static WhiteIconProvider getInstance(Context context) {
        return getInstance(context, context.getPackageName());
    }

    /**
     * Synchronized so concurrent callers see one construction; asking for package a, then b, then
     * a again builds three providers, each re-reading its appfilters.
     */
    public static synchronized WhiteIconProvider getInstance(Context context, String themePackage) {
        if (instance == null || !themePackage.equals(instance.themePackage)) {
            instance = new WhiteIconProvider(context, themePackage);
        }
        return instance;
    }

    /**
     * Resolves every drawable name in itemMap to an id in the theme package, skipping names that
     * resolve to 0; a drawable shared by several components appears once per component. When
     * resources failed to load itemMap is empty, so the result is empty.
     */
    public List<Integer> getAllResIds() {
        ArrayList<Integer> list = new ArrayList<>(itemMap.values().size());
        for (String resName : itemMap.values()) {
            int res = themeResources.getIdentifier(resName, "drawable", themePackage);
            if (res != 0)
                list.add(res);
        }
        return list;
    }

    /**
     * Only drops the shared instance when it belongs to the given package, so the next getInstance
     * for that package reloads its resources and filters.
     */
    public static void clearThemeInfo(String themePackage) {
        if (instance != null && instance.themePackage.equals(themePackage))
            instance = null;
    }

    @Override
    public Bitmap getIcon(String packageName, String className, int backgroundColor, int iconPadding, int appIconSize) {
        if (!isAnApexTheme)
            return null;

        // Must match the component attribute in the appfilter character for character, e.g.
        // ComponentInfo{com.example/com.example.MainActivity}.
        String componentName = "ComponentInfo{" + packageName + "/" + className + "}";

        // never draw the icon smaller than 1dp
        iconPadding = Math.max(iconPadding, Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, themeResources.getDisplayMetrics())));

        Drawable drawable;
        if (lastFound != null && lastFound.first.equals(componentName))
            drawable = lastFound.second;
        else {
            // A null name covers both unmapped components and items that had no drawable
            // attribute.
            String drawableName = itemMap.get(componentName);
            if (drawableName == null)
                return null;

            int resId = themeResources.getIdentifier(drawableName, "drawable", themePackage);

            // getIdentifier gives 0 when the theme package has no drawable of that name.
            if (resId == 0)
                return null;

            Drawable d = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {

                    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                    // Asks for the variant meant for twice the device density, e.g. 960 on a 480
                    // dpi screen, so the icon is drawn from a larger source; any failure leaves d
                    // null and the plain getDrawable below is used.
                    int resGuess = metrics.densityDpi * 2;
                    d = themeResources.getDrawableForDensity(resId, resGuess);
                } catch (Exception e) {
                    d = null;
                }
            }

            if (d == null)
                try {
                    drawable = themeResources.getDrawable(resId);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
            else
                drawable = d;

            // Cached only after a drawable was actually loaded, so a failed lookup never replaces
            // the previous entry.
            lastFound = new Pair<>(componentName, drawable);
        }

        // Square ARGB bitmap of side appIconSize taken from the shared bitmap pool; the drawable
        // is drawn into it below.
        Bitmap b = GlideBitmapPool.getBitmap(appIconSize, appIconSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(b);

        // The drawable fills a centred square whose side is iconPadding: for appIconSize 192 and
        // iconPadding 144 the bounds run from 24 to 168; with 143 they run from 24 to 167, as both
        // casts truncate.
        int newPadding = (int) ((appIconSize - iconPadding) / 2.0f);
        int newRes = (int) ((appIconSize + iconPadding) / 2.0f);

        drawable.setBounds(newPadding, newPadding, newRes, newRes);
        drawable.draw(canvas);
        canvas.save();

        return b;
    }

    /**
     * Same lookup as getIcon through getIconResId, but without the lastFound cache and without
     * drawing; the Drawable is returned as loaded.
     */
    public Drawable getDrawable(String packageName, String className) {
        if (!isAnApexTheme)
            return null;

        int resId = getIconResId(packageName, className);
        if (resId == 0)
            return null;

        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                int resGuess = metrics.densityDpi * 2;
                drawable = themeResources.getDrawableForDensity(resId, resGuess);
            } catch (Exception e) {
                drawable = null;
            }
        }
        try {
            // The plain load is used when the density-specific one gave nothing; a missing
            // resource returns null rather than throwing.
            return drawable != null ? drawable : themeResources.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Does not check isAnApexTheme; returns 0 when the component has no entry or its drawable name
     * does not resolve in the theme package.
     */
    public int getIconResId(String packageName, String className) {
        String componentName = "ComponentInfo{" + packageName + "/" + className + "}";
        String drawableName = itemMap.get(componentName);
        return drawableName != null ? themeResources.getIdentifier(drawableName, "drawable", themePackage) : 0;
    }

    /**
     * Reads whicons_appfilter and then patch_appfilter, each as a compiled xml resource if one
     * exists and otherwise as a raw resource parsed as UTF-8 text. If either file cannot be opened
     * it returns false at once, so a pack needs both; a parse error in the first file is only
     * logged and reading goes on, while one in the patch makes it return false.
     */
    private boolean collectInfo() {
        XmlPullParser xpp;
        InputStream appfilter = null;

        // Read Appfilter
        int appfilterId = themeResources.getIdentifier(APPFILTER, "xml", themePackage);
        if (appfilterId != 0) {//Standard way of parsing the appfilter
            xpp = themeResources.getXml(appfilterId);
        } else //Raw resource fallback
        {
            try {
                // A missing raw resource gives 0 here, and openRawResource then throws, which
                // lands in the catch and ends collectInfo with false.
                int step = themeResources.getIdentifier(APPFILTER, "raw", themePackage);
                Log.v(TAG, "step " + step);
                appfilter = themeResources.openRawResource(step);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();
                xpp.setInput(appfilter, "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "collectInfo:  error while accessing appfilter.xml", e);
                return false;
            }
        }
        try {
            parseXML(xpp);
        } catch (Exception e) {
            Log.e(TAG, "collectInfo: error while trying parsing appfilter.xml", e);
        } finally {
            // Closes the xml resource parser, or the raw stream when the raw path was taken.
            XMLParser.close(xpp, appfilter);
        }

        // Read Patch Appfilter
        appfilterId = themeResources.getIdentifier(PATCH_FILTER, "xml", themePackage);
        if (appfilterId != 0) {//Standard way of parsing the appfilter
            xpp = themeResources.getXml(appfilterId);
        } else //Raw resource fallback
        {
            try {
                int step = themeResources.getIdentifier(PATCH_FILTER, "raw", themePackage);
                Log.v(TAG, "step " + step);
                appfilter = themeResources.openRawResource(step);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();
                xpp.setInput(appfilter, "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "collectInfo:  error while accessing appfilter.xml", e);
                return false;
            }
        }
        try {
            parseXML(xpp);
        } catch (Exception e) {
            Log.e(TAG, "collectInfo: error while trying parsing appfilter.xml", e);
            // Entries already put into itemMap stay, but the false result turns off getIcon and
            // getDrawable.
            return false;
        } finally {
            XMLParser.close(xpp, appfilter);
        }

        return true;
    }

    /**
     * Walks the pull events until END_DOCUMENT and acts only on start tags that carry attributes;
     * tag names are matched ignoring case, attribute names exactly.
     */
    private void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xpp.getAttributeCount() > 0) {
                        if (xpp.getName().equalsIgnoreCase("item")) {
                            String componentName = null;
                            String drawableName = null;
                            // Attributes other than component and drawable are ignored; if either
                            // is absent its value stays null and is stored as such.
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                name = xpp.getAttributeName(i);
                                if (name.equals("component")) {
                                    componentName = xpp.getAttributeValue(i);
                                } else if (name.equals("drawable")) {
                                    drawableName = xpp.getAttributeValue(i);
                                }
                            }
                            // A later item with the same component replaces the earlier drawable
                            // name.
                            itemMap.put(componentName, drawableName);
                        }

                        if (xpp.getName().equalsIgnoreCase("iconback")) {
                            // Each iconback tag starts a new list, so only the last such tag's
                            // values remain.
                            iconBackgrounds = new ArrayList<>();
                            Log.d(TAG, "parseXML: passo 0");
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {

                                Log.d(TAG, "parseXML: passo 1");
                                String icon = xpp.getAttributeValue(i);
                                Log.d(TAG, "parseXML: passo 2");
                                if (icon != null) {
                                    // Every attribute value is treated as a drawable name; names
                                    // that do not resolve add 0 to the list.
                                    int resourceId = themeResources.getIdentifier(icon, "drawable", themePackage);
                                    iconBackgrounds.add(resourceId);
                                }
                            }
                        }
                        if (xpp.getName().equalsIgnoreCase("iconback")) {
                            iconBackgrounds = new ArrayList<>();
                            Log.d(TAG, "parseXML: passo 0");
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                Log.d(TAG, "parseXML: passo 1");
                                String icon = xpp.getAttributeValue(i);
                                Log.e(TAG, "passo 2");
                                if (icon != null) {
                                    int resourceId = themeResources.getIdentifier(icon, "drawable", themePackage);
                                    iconBackgrounds.add(resourceId);
                                }
                            }
                        }
                    }
            }
            // next() also moves past text and end tags, which the switch ignores.
            eventType = xpp.next();
        }

    }

    /**
     * Reads filename with the fallback asset taken from the theme package's own assets.
     */
    private static List<Pair<Integer, String>> parseAll(Context context, Resources resources, String themePackage, String filename) throws XmlPullParserException, IOException {
        return parseAll(context, resources, themePackage, filename, false);
    }

    /**
     * Parses the xml resource named filename in the theme package, or, when there is none, an
     * assets file drawable.xml from the theme resources or, with isIconPack, from the calling
     * context. Returns null only when that asset cannot be opened or set up; errors during the
     * walk propagate after the finally block closes the source. Each item whose drawable attribute
     * resolves to a nonzero id adds one pair of id and name, duplicates included.
     */
    private static List<Pair<Integer, String>> parseAll(Context context, Resources resources, String themePackage, String filename, boolean isIconPack) throws XmlPullParserException, IOException {
        XmlPullParser xpp;
        InputStream appfilter = null;
        List<Pair<Integer, String>> resIds = new ArrayList<Pair<Integer, String>>();

        int appfilterId = resources.getIdentifier(filename, "xml", themePackage);
        if (appfilterId != 0) {//Standard way of parsing the appfilter
            xpp = resources.getXml(appfilterId);
        } else //Posible drawable.xml
        {
            try {
                // The fallback does not depend on filename, so a missing appfilter resource also
                // leads to drawable.xml.
                appfilter = isIconPack ? context.getResources().getAssets().open("drawable.xml") : resources.getAssets().open("drawable.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();
                xpp.setInput(appfilter, "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "parseAll: error 201");
                return null;
            }
        }
        try {
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Unlike parseXML, the tag name here must be exactly item, and the
                        // attribute is read without a namespace.
                        if (xpp.getName().equals("item")) {
                            String drawable = xpp.getAttributeValue(null, "drawable");
                            Log.d(TAG, "drawable: " + drawable);
                            if (drawable != null) {
                                // Names are always resolved in the theme package, even when the
                                // asset came from the calling context.
                                Integer rID = resources.getIdentifier(drawable, "drawable", themePackage);
                                if (rID != 0)
                                    resIds.add(new Pair<Integer, String>(rID, drawable));
                            }
                        }

                    // The START_TAG case falls through to this break.
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } finally {
            XMLParser.close(xpp, appfilter);
        }


        return resIds;


    }

    /**
     * Tries three sources in turn: the drawable xml resource, the appfilter xml resource, then
     * drawable again with the calling context's assets as fallback. Any non-null list, even an
     * empty one, ends the chain; a thrown exception is logged and leaves paths null so the next
     * source is tried. For example, a theme with no drawable resource but an assets drawable.xml
     * is served by the first attempt.
     */
    public static List<Pair<Integer, String>> parseAll(Context context, Resources resources, String themePackage) {
        List<Pair<Integer, String>> paths = null;
        try {
            paths = parseAll(context, resources, themePackage, "drawable");

        } catch (Exception e) {
            Log.e(TAG, "parseAll: parsing drawable", e.fillInStackTrace());
        }

        if (paths != null)
            return paths;

        try {
            paths = parseAll(context, resources, themePackage, "appfilter");

        } catch (Exception e) {
            Log.e(TAG, "parseAll: parsing appfilter", e.fillInStackTrace());
        }

        if (paths != null)
            return paths;

        try {
            paths = parseAll(context, resources, themePackage, "drawable", true);

        } catch (Exception e) {
            Log.e(TAG, "parseAll: parsing drawable", e.fillInStackTrace());
        }

        return paths;
    }

}
