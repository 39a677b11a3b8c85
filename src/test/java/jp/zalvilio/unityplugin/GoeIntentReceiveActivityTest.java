package jp.zalvilio.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import com.unity3d.player.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoeIntentReceiveActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    /**
     * Compared only through filterEquals, which ignores flags, so the launch flags are asserted
     * separately.
     */
    private final Intent player = new Intent(Intent.ACTION_MAIN).setClassName(app, "com.prime31.UnityPlayerActivity");

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static Activity open(Intent intent) {
        // setup() runs create through resume, so work done in any of those callbacks has already
        // happened when the test checks.
        return Robolectric.buildActivity(GoeIntentReceiveActivity.class, intent).setup().get();
    }

    @Test
    public void listedHostIsFlaggedAndPlayerStartedInNewTask() {
        // Null stands for a player that is not running yet, which must be launched with
        // FLAG_ACTIVITY_NEW_TASK.
        UnityPlayer.currentActivity = null;
        Intent link = link("goe://campaign");
        assertEquals(new ComponentName(app, GoeIntentReceiveActivity.class),
                link.resolveActivity(app.getPackageManager()));
        Activity activity = open(link);
        // The host itself is the preference key.
        assertEquals(1, prefs.getInt("campaign", 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(player.filterEquals(started));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void runningPlayerIsStartedInItsTask() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        open(link("goe://friend"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(player.filterEquals(started));
        assertEquals(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
    }

    @Test
    public void backBeforeHandOverKeepsActivityOpen() {
        // Only create() runs here, so the test sees the activity before its later lifecycle steps.
        Activity activity = Robolectric.buildActivity(GoeIntentReceiveActivity.class, link("goe://campaign"))
                .create().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hostInOtherCaseOrNoUriStoresNothingButHandsOver() {
        // Host matching is case-sensitive, and an intent with no data also stores nothing, yet
        // both still finish.
        for (Intent intent : new Intent[] {link("goe://Campaign"), new Intent(Intent.ACTION_VIEW)}) {
            assertTrue(open(intent).isFinishing());
            assertTrue(prefs.getAll().isEmpty());
        }
        // Both rejected intents must leave log output under this tag.
        assertFalse(ShadowLog.getLogsForTag("IntentReceiveActivity").isEmpty());
    }
}
