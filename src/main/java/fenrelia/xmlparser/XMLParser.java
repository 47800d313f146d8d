/*
 * Loads an icon-pack package's whicons_appfilter into an ordered list of component-to-drawable
 * items and renders the matching drawables. getInstance holds one shared parser per theme package;
 * its constructor loads that package's Resources and calls collectInfo, which opens the filter and
 * hands it to parseXML, so the data is read once per construction. parseXML also records scale,
 * iconback, iconmask and iconupon values in fields. getIcon and getDrawable build a
 * ComponentInfo{package/class} key, find the first item with that component, resolve its drawable
 * name in the theme package and load it at twice the device density where possible. The static
 * parseAll overloads and close need no instance.
 */
package fenrelia.xmlparser;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;

import com.glidebitmappool.GlideBitmapPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser implements IconProvider{
    private static final String TAG = "XMLParser";
    private static final String APPFILTER = "whicons_appfilter";
    /**
     * Shared instance, one per theme package at a time, held apart from WhiteIconProvider's own.
     */
    private static XMLParser instance;
    /**
     * Static, so it reflects the last constructed XMLParser; getIcon and getDrawable return null
     * while it is false.
     */
    private static boolean isAnApexTheme;
    private final Context mContext;
    private String themePackage = "";
    /**
     * Items in document order; lookups scan it front to back and stop at the first matching
     * component, so with duplicates the earliest entry wins, unlike the map in WhiteIconProvider
     * where the last one does.
     */
    private ArrayList<ItemMaster> itemsList;
    private Resources themeResources;
    /**
     * Set from the first attribute of a scale tag; text that Float.parseFloat cannot read throws
     * NumberFormatException, which ends parseXML and makes collectInfo return false.
     */
    private float scaleFactor = 1.0F;
    private ArrayList<Integer> iconBackgrounds;
    /**
     * Ids from the first attribute of iconmask and of iconupon tags (iconOverlay below); each
     * stays 0 when its tag is absent and is set to 0 when the name does not resolve.
     */
    private int iconMask;
    private int iconOverlay;

    private XMLParser(Context context, String themePackage) {
        Log.i(TAG, "Initialing new theme " + themePackage);
        // Created before the resource lookup, so the list exists even when loading fails and the
        // constructor returns early.
        this.itemsList = new ArrayList<>();
        this.themePackage = themePackage;
        this.mContext = context;
        try {
            themeResources = context.getPackageManager().getResourcesForApplication(themePackage);
        } catch (Exception er) {
            // no icon is given for a package whose resources cannot be loaded
            Log.e(TAG, "No resources for package " + themePackage);
            isAnApexTheme = false;
            return;
        }
        // True only when whicons_appfilter was opened and parsed without error.
        isAnApexTheme = collectInfo();

    }

    /**
     * The theme package defaults to the calling app's own package.
     */
    public static XMLParser getInstance(Context context) {
        return getInstance(context, context.getPackageName());
    }

    /**
     * Synchronized; a request for a package other than the current one builds and stores a new
     * parser, re-reading its appfilter.
     */
    public static synchronized XMLParser getInstance(Context context, String themePackage) {
        if (instance == null || !themePackage.equals(instance.themePackage)) {
            instance = new XMLParser(context, themePackage);
        }
        return instance;
    }

    /**
     * Collects ids in a LinkedHashSet, dropping duplicates while keeping first-seen order: items
     * naming drawables a, b, a give the ids of a and b once each, provided both resolve to nonzero
     * ids.
     */
    public List<Integer> getAllResIds() {
        Set<Integer> idSet = new LinkedHashSet<>();

        for (int i = 0; i < itemsList.size(); i++) {
            String name = itemsList.get(i).getResourceName();
            int res = themeResources.getIdentifier(name, "drawable", themePackage);
            if (res != 0)
                idSet.add(res);
        }
        List<Integer> list = new LinkedList<>();
        list.addAll(idSet);
        return list;
    }

    /**
     * Forgets the shared instance only when it was built for this package.
     */
    public static void clearThemeInfo(String themePackage) {
        if (instance != null && instance.themePackage.equals(themePackage))
            instance = null;
    }

    @Override
    public Bitmap getIcon(String packageName, String className, int backgroundColor, int iconPadding, int appIconSize) {
        if (!isAnApexTheme)
            return null;

        // never draw the icon smaller than 1dp
        int pxPadding = Math.max(iconPadding, Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, themeResources.getDisplayMetrics())));

        // Square ARGB bitmap of side appIconSize, taken from the shared pool before the lookup
        // runs.
        Bitmap b = GlideBitmapPool.getBitmap(appIconSize, appIconSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(b);


        Drawable drawable = null;
        String componentName = "ComponentInfo{" + packageName + "/" + className + "}";

        int resId = 0;
        // Linear scan, so cost grows with the number of items; it stops at the first matching item
        // even if its drawable does not resolve, and then null is returned without trying later
        // items.
        for (int i = 0; i < itemsList.size(); i++) {
            if (itemsList.get(i).checkComponent(componentName)) {
                String search = itemsList.get(i).getResourceName();
                resId = themeResources.getIdentifier(search, "drawable", themePackage);
                break;
            }
        }

        if(resId == 0)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                // Prefers the drawable for twice the device density, e.g. 640 on a 320 dpi screen;
                // any exception falls back to the plain load below.
                int resGuess = metrics.densityDpi * 2;
                drawable = themeResources.getDrawableForDensity(resId, resGuess);
            } catch (Exception e) {
                drawable = null;
            }
        }


        if (drawable == null)
            try {
                drawable = themeResources.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
                return null;
            }

        // Draws into a centred square of side pxPadding: appIconSize 100 and pxPadding 60 give
        // bounds from 20 to 80.
        int newPadding = (int) ((appIconSize - pxPadding) / 2.0f);
        int newRes = (int) ((appIconSize + pxPadding) / 2.0f);

        drawable.setBounds(newPadding, newPadding, newRes, newRes);
        drawable.draw(canvas);
        canvas.save();

        return b;
    }

    /**
     * Same first-match lookup as getIcon, returning the loaded Drawable without drawing it.
     */
    public Drawable getDrawable(String packageName, String className) {
        if (!isAnApexTheme)
            return null;

        int resId = 0;

        String componentName = "ComponentInfo{" + packageName + "/" + className + "}";

        for (int i = 0; i < itemsList.size(); i++) {
            if (itemsList.get(i).checkComponent(componentName)) {
                String search = itemsList.get(i).getResourceName();
                resId = themeResources.getIdentifier(search, "drawable", themePackage);
                break;
            }
        }

        if(resId == 0)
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
            // A resource that cannot be loaded gives null instead of an exception.
            return drawable != null ? drawable : themeResources.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * There is no patch file here: only whicons_appfilter is read, compiled xml first and raw
     * UTF-8 text second, and any error opening or parsing it makes the result false.
     */
    private boolean collectInfo() {
        XmlPullParser xpp;
        InputStream appfilter = null;

        int appfilterId = themeResources.getIdentifier(APPFILTER, "xml", themePackage);

        if (appfilterId != 0) {//Standard way of parsing the appfilter
            xpp = themeResources.getXml(appfilterId);
        } else //Raw resource fallback
        {
            try {
                // This is 0 when there is no raw resource either; openRawResource then throws and
                // the catch returns false.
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
            return false;
        } finally {
            // Runs on both outcomes, so the parser or stream is released even after a parse error.
            close(xpp, appfilter);
        }

        return true;
    }

    /**
     * Acts only on start tags with attributes, matching tag names without regard to case; item
     * tags append to itemsList, and the other tags fill scaleFactor, iconBackgrounds, iconMask and
     * iconOverlay.
     */
    private void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {

                case XmlPullParser.START_TAG:
                    if (xpp.getAttributeCount() > 0) {
                        if (xpp.getName().equalsIgnoreCase("item")) {
                            // Added even when component or drawable is missing, in which case that
                            // field keeps its empty default.
                            ItemMaster item = new ItemMaster();
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                name = xpp.getAttributeName(i);
                                if (name.equals("component")) {
                                    item.setComponent(xpp.getAttributeValue(i));
                                } else if (name.equals("drawable")) {
                                    item.setResourceName(xpp.getAttributeValue(i));
                                }
                            }
                            itemsList.add(item);
                        }
                        if (xpp.getName().equalsIgnoreCase("scale")) {
                            // Reads the first attribute whatever its name.
                            String value = xpp.getAttributeValue(0);
                            scaleFactor = Float.parseFloat(value);
                        }

                        if (xpp.getName().equalsIgnoreCase("iconback")) {
                            // Replaced on every iconback tag; each attribute value is resolved as
                            // a drawable name, giving 0 when it does not resolve.
                            iconBackgrounds = new ArrayList<>();
                            Log.d(TAG, "parseXML: passo 0");
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {

                                Log.d(TAG, "parseXML: passo 1");
                                String icon = xpp.getAttributeValue(i);
                                Log.d(TAG, "parseXML: passo 2");
                                if (icon != null) {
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
                        // A later iconmask tag overwrites an earlier one; a name that does not
                        // resolve sets 0.
                        if (xpp.getName().equalsIgnoreCase("iconmask")) {
                            String icon = xpp.getAttributeValue(0);
                            if (icon != null) {
                                iconMask = themeResources.getIdentifier(icon, "drawable", themePackage);
                            }
                        }
                        if (xpp.getName().equalsIgnoreCase("iconupon")) {
                            String icon = xpp.getAttributeValue(0);
                            if (icon != null) {
                                iconOverlay = themeResources.getIdentifier(icon, "drawable", themePackage);
                            }
                        }

                    }

            }
            // Advances to the next event; events other than start tags pass through the switch
            // untouched.
            eventType = xpp.next();
        }

    }

    /**
     * Falls back to the theme package's own drawable.xml asset.
     */
    private static List<Pair<Integer, String>> parseAll(Context context, Resources resources, String themePackage, String filename) throws XmlPullParserException, IOException {
        return parseAll(context, resources, themePackage, filename, false);
    }

    /**
     * Reads the named xml resource, or else assets/drawable.xml from the theme resources or, with
     * isIconPack, from the calling context; returns null only when that fallback cannot be opened,
     * while errors during the walk propagate after closing.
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
                        // Exact, case-sensitive match on item, and the drawable attribute is read
                        // without a namespace.
                        if (xpp.getName().equals("item")) {
                            String drawable = xpp.getAttributeValue(null, "drawable");
                            Log.d(TAG, "drawable: " + drawable);
                            if (drawable != null) {
                                // Resolved in themePackage wherever the file came from; entries
                                // with id 0 are skipped.
                                Integer rID = resources.getIdentifier(drawable, "drawable", themePackage);
                                if (rID != 0)
                                    resIds.add(new Pair<Integer, String>(rID, drawable));
                            }
                        }

                    // Reached by fall-through from START_TAG; it only ends the switch.
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } finally {
            close(xpp, appfilter);
        }


        return resIds;


    }

    /**
     * Closes the parser of an xml resource, or else the stream that a parser of raw text reads.
     * WhiteIconProvider closes its appfilters through here too.
     */
    public static void close(XmlPullParser xpp, InputStream appfilter) {
        // A factory-made parser is not an XmlResourceParser, so its input stream is closed
        // instead; an IOException on that close is swallowed.
        if (xpp instanceof XmlResourceParser)
            ((XmlResourceParser) xpp).close();
        else if (appfilter != null)
            try {
                appfilter.close();
            } catch (IOException ignored) {
            }
    }

    /**
     * Tries drawable, then appfilter, then drawable with the context's assets, stopping at the
     * first non-null list, even an empty one; exceptions are logged and the next source is tried,
     * and null comes back only when all three fail.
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

    /**
     * One appfilter item: the component text and the drawable name, both starting as empty strings
     * so checkComponent has a non-null receiver unless a setter is given null.
     */
    private class ItemMaster {
        private String resourceName;
        private String component;

        ItemMaster() {
            resourceName = "";
            component = "";
        }

        void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        String getResourceName() {
            return resourceName;
        }

        public String getComponent() {
            return component;
        }

        public void setComponent(String component) {
            this.component = component;
        }

        /**
         * Exact, case-sensitive comparison against the built ComponentInfo string.
         */
        boolean checkComponent(String com) {
            return component.equals(com);
        }

    }
}
