package fenrelia.icongenerator;

import android.graphics.Bitmap;

import fenrelia.icongenerator.config.AbstractConfig;

/**
 * Stand-in for the launcher's icon-generator contract, which no registry serves: the methods that
 * the theme's IconMaker implements and the launcher calls.
 */
public interface IconMakerInterface {

    Bitmap getCategoryIcon(String categoryName);

    Bitmap getHomeScreenShortcutIcon(int category, String packageName, Bitmap icon, int id, int iconSize, AbstractConfig config);

    Bitmap getHomeScreenAppIcon(int category, String packageName, String activityName, int userId, int iconSize, AbstractConfig config);

    Bitmap getDrawerShortcutIcon(String packageName, Bitmap logo, int id, int size);

    Bitmap getFolderIcon(Bitmap previews, int size, AbstractConfig config);

    Bitmap getDrawerAppIcon(String packageName, String activityName, int userId, int iconSize);
}
