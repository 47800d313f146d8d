/*
 * When a quickstart-layout-changed broadcast arrives, replies with a broadcast saying the icon
 * generator is ready for updated icons, with this package as requester and homescreen as
 * placement.
 */
package fenrelia.sltheme.miui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class updateIcons extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("UpdateIcons","intent received "+intent);
        // Any other action is only logged.
        if (intent.getAction().equals("fenrelia.smartlauncher.quickstartLayoutChanged")) {
            Intent intentResponse = new Intent("fenrelia.icongenerator.igReadyForUpdatedIcons");
            intentResponse.putExtra("requester", context.getPackageName());
            intentResponse.putExtra("placement", "homescreen");
            context.sendBroadcast(intentResponse);
            Log.i("UpdateIcons","sendBroadcast "+intentResponse);
        }
    }
}
