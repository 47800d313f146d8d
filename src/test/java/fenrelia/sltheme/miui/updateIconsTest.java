/*
 * Checks the theme's answer to the launcher's quickstartLayoutChanged broadcast, sent through
 * LauncherHostExample.broadcast. There must be exactly one igReadyForUpdatedIcons reply, naming
 * this theme's package as requester and homescreen as placement.
 */
package fenrelia.sltheme.miui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class updateIconsTest {

    @Test
    public void quickstartLayoutChangeIsAnsweredAndOtherActionsAreNot() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> replies = LauncherHostExample.broadcast(context, "fenrelia.smartlauncher.quickstartLayoutChanged");
        assertEquals(1, replies.size());
        assertEquals("fenrelia.sltheme.miui", replies.get(0).getStringExtra("requester"));
        assertEquals("homescreen", replies.get(0).getStringExtra("placement"));

        // Any other action gets no reply. This call's list is new, so the receiver left from the
        // first call does not feed into it.
        assertTrue(LauncherHostExample.broadcast(context, "fenrelia.smartlauncher.somethingElse").isEmpty());
    }
}
