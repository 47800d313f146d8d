package fenrelia.icongenerator.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the launcher's icon library, which no registry serves: reads an app's own icon from
 * the package manager.
 */
public class SystemUtilities {

    /**
     * The activity's icon, at densityFactor times the screen density where the app's resources
     * have it; the system's default activity icon when the activity is not installed. This
     * stand-in looks in the current user's packages whatever userId is given.
     */
    public static Drawable getDefaultIcon(Context context, String packageName, String activityName, int userId, int densityFactor) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(packageName, activityName);
        try {
            ActivityInfo info = pm.getActivityInfo(component, 0);
            int iconRes = info.getIconResource();
            if (iconRes != 0) {
                int density = context.getResources().getDisplayMetrics().densityDpi * densityFactor;
                try {
                    Drawable icon = pm.getResourcesForApplication(info.applicationInfo).getDrawableForDensity(iconRes, density, null);
                    if (icon != null)
                        return icon;
                } catch (Exception e) {
                    // not in the app's resources: the package manager's own icon below
                }
            }
            return pm.getActivityIcon(component);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
