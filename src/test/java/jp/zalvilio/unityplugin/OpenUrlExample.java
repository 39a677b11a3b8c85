/*
 * For each URL in the comma-separated url system property, prints the component the manifest
 * resolves it to, the preferences stored so far and the activity that was started. After the first
 * URL, a running player is simulated.
 */
package jp.zalvilio.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import com.unity3d.player.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class OpenUrlExample {
    @Test
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        for (String url : System.getProperty("url").split(",")) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            link.setComponent(link.resolveActivity(app.getPackageManager()));
            // URLs that nothing resolves skip the activity and print a null component.
            if (link.getComponent() != null) {
                Robolectric.buildActivity(GoeIntentReceiveActivity.class, link).setup();
                // Advancing the main looper by 10 ms lets work posted with a short delay run
                // before the results are printed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            System.out.println(url + " opens " + link.getComponent() + ", stored "
                    + app.getSharedPreferences(app.getPackageName(), 0).getAll() + ", started "
                    + shadowOf(app).getNextStartedActivity());
            UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        }
    }
}
