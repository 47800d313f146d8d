/*
 * Contract for rendering an app component's icon bitmap, implemented by both providers here.
 */
package fenrelia.xmlparser;

import android.graphics.Bitmap;

public interface IconProvider  {
    Bitmap getIcon(String packageName, String className, int backgroundColor, int iconPadding, int appIconSize);

}
