/*
 * Drives the theme's icon code as a launcher would, and also serves as the shared fixture of the
 * other tests in this package. Its static helpers install launcher apps in Robolectric's package
 * manager, build two-colour icons, wrap a layout number in an AbstractConfig, and send a broadcast
 * while collecting the theme's replies. The run test feeds these into IconMaker, XMLParser and
 * WhiteIconProvider. It writes each returned bitmap as a PNG and prints what the lookups give for
 * a mapped and an unmapped app, so the output is checked by eye rather than asserted.
 */
package fenrelia.sltheme.miui;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import fenrelia.icongenerator.config.AbstractConfig;
import fenrelia.whiteIconPack.WhiteIconProvider;
import fenrelia.xmlparser.XMLParser;

/**
 * Plays the home-screen launcher that loads this theme, which cannot be had here: installs two
 * apps, asks the theme for each kind of icon, writes every bitmap as a PNG under
 * target/host-example/ and sends the quickstart layout broadcast.
 * Run with: mvn test -Dtest=LauncherHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherHostExample {
    /** An app that whicons_appfilter maps (to ic_call). */
    static final ComponentName MAPPED = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
    /** An app that no appfilter names. */
    static final ComponentName UNMAPPED = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
    /**
     * Side in pixels of every icon asked for here.
     */
    static final int SIZE = 192;

    /** The launcher's icon settings: layout 1 is a squared plate, any other a round one. */
    static AbstractConfig config(int layout) {
        // Each call makes a new config that returns the captured layout and overrides nothing
        // else.
        return new AbstractConfig() {
            @Override
            public int getLayout() {
                return layout;
            }
        };
    }

    /** An icon: a plate of one colour with a round mark of another in its middle. */
    static Bitmap icon(int plate, int mark) {
        // The icon is 96 by 96 with a circle of radius 24 at (48, 48), so the mark covers the
        // centre and the plate covers the corners and edges. ARGB_8888 keeps an alpha channel, so
        // a zero-alpha plate colour stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(plate);
        Paint paint = new Paint();
        paint.setColor(mark);
        canvas.drawCircle(48, 48, 24, paint);
        return bitmap;
    }

    /** Installs an app with a launcher activity whose icon is icon(plate, mark). */
    static void install(Context context, ComponentName activity, int plate, int mark) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        pm.installPackage(info);
        pm.addActivityIfNotPresent(activity);
        // A MAIN filter with the LAUNCHER category makes the activity show up in queries for
        // launcher activities.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
        // This drawable is what the package manager's getActivityIcon returns for the activity.
        pm.addActivityIcon(activity, new BitmapDrawable(context.getResources(), icon(plate, mark)));
    }

    /** Sends a broadcast as the launcher does and returns the theme's igReadyForUpdatedIcons replies. */
    static List<Intent> broadcast(Context context, String action) {
        List<Intent> replies = new ArrayList<>();
        // The receiver is registered before the broadcast goes out, so a reply sent while the
        // theme handles it is caught. It is never unregistered, so a later call in the same test
        // also adds any new replies to this earlier list.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter("fenrelia.icongenerator.igReadyForUpdatedIcons"), Context.RECEIVER_EXPORTED);
        context.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper. Idling it runs the theme's receiver and
        // then this one before the list is returned; without it the list would come back empty.
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    @Test
    public void run() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        install(context, MAPPED, 0xff1565c0, 0xffffeb3b);
        install(context, UNMAPPED, 0xff2e7d32, 0xffff7043);
        Bitmap contactPhoto = icon(0xffd7ccc8, 0xff5d4037);
        Bitmap shortcut = icon(0xffc62828, 0xffffffff);
        // The plate has zero alpha, so only the mark is opaque in the previews.
        Bitmap previews = icon(0x00000000, 0xff90caf9);

        IconMaker maker = new IconMaker(context);
        for (int layout : new int[]{1, 2}) {
            AbstractConfig config = config(layout);
            // The file prefix tells the two plate shapes apart: layout 1 is squared and any other
            // round.
            String name = layout == 1 ? "squared-" : "round-";
            // DIAL asks for a category glyph for the mapped dialer; the same app with OTHER goes
            // through its appfilter mapping instead.
            write(name + "home-dial", maker.getHomeScreenAppIcon(IconMaker.DIAL, MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE, config));
            write(name + "home-mapped", maker.getHomeScreenAppIcon(IconMaker.OTHER, MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE, config));
            write(name + "home-unmapped", maker.getHomeScreenAppIcon(IconMaker.OTHER, UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE, config));
            write(name + "shortcut-contact", maker.getHomeScreenShortcutIcon(IconMaker.SHORTCUT, "com.android.contacts", contactPhoto, 1, SIZE, config));
            write(name + "shortcut-other", maker.getHomeScreenShortcutIcon(IconMaker.SHORTCUT, UNMAPPED.getPackageName(), shortcut, 2, SIZE, config));
            write(name + "folder-previews", maker.getFolderIcon(previews, SIZE, config));
            write(name + "folder-empty", maker.getFolderIcon(null, SIZE, config));
        }
        // Drawer methods take no config, so their icons are written once, outside the layout loop.
        write("drawer-mapped", maker.getDrawerAppIcon(MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE));
        write("drawer-unmapped", maker.getDrawerAppIcon(UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE));
        write("drawer-shortcut-contact", maker.getDrawerShortcutIcon("com.android.contacts", contactPhoto, 1, SIZE));
        write("drawer-shortcut-other", maker.getDrawerShortcutIcon(UNMAPPED.getPackageName(), shortcut, 2, SIZE));

        String theme = context.getPackageName();
        XMLParser parser = XMLParser.getInstance(context, theme);
        write("xmlparser-mapped", parser.getIcon(MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE, SIZE));
        // The unmapped app's lookups are printed rather than written: they give null, and write
        // would throw on a null bitmap.
        System.out.println("XMLParser unmapped: " + parser.getIcon(UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE, SIZE)
                + ", drawable " + parser.getDrawable(UNMAPPED.getPackageName(), UNMAPPED.getClassName()));
        System.out.println("XMLParser getAllResIds: " + names(context, parser.getAllResIds()));
        System.out.println("XMLParser parseAll: " + XMLParser.parseAll(context, context.getResources(), theme));

        WhiteIconProvider provider = WhiteIconProvider.getInstance(context, theme);
        write("whiteiconprovider-mapped", provider.getIcon(MAPPED.getPackageName(), MAPPED.getClassName(), 0, SIZE, SIZE));
        // Only the mapped id goes through names. The unmapped app's id is 0, which has no resource
        // entry name and would make getResourceEntryName throw.
        System.out.println("WhiteIconProvider mapped: resId " + names(context, List.of(provider.getIconResId(MAPPED.getPackageName(), MAPPED.getClassName()))));
        System.out.println("WhiteIconProvider unmapped: " + provider.getIcon(UNMAPPED.getPackageName(), UNMAPPED.getClassName(), 0, SIZE, SIZE)
                + ", resId " + provider.getIconResId(UNMAPPED.getPackageName(), UNMAPPED.getClassName()));
        System.out.println("WhiteIconProvider getAllResIds: " + names(context, provider.getAllResIds()));
        System.out.println("WhiteIconProvider parseAll: " + WhiteIconProvider.parseAll(context, context.getResources(), theme));

        // Each reply carries the requester and placement extras that updateIconsTest checks.
        for (Intent reply : broadcast(context, "fenrelia.smartlauncher.quickstartLayoutChanged"))
            System.out.println("reply " + reply.getAction() + " requester=" + reply.getStringExtra("requester")
                    + " placement=" + reply.getStringExtra("placement"));
    }

    private static List<String> names(Context context, List<Integer> ids) {
        List<String> names = new ArrayList<>();
        // Keeps the order and duplicates of the ids, so WhiteIconProvider's per-mapping list
        // prints with its repeats.
        for (int id : ids)
            names.add(context.getResources().getResourceEntryName(id));
        return names;
    }

    private static void write(String name, Bitmap bitmap) throws IOException {
        // The path is relative to the working directory; mkdirs creates target/host-example on the
        // first write and does nothing after that.
        File file = new File("target/host-example", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
