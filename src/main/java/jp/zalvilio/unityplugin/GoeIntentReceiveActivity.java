/*
 * Receives a URL-scheme launch and records in private SharedPreferences which configured host
 * opened the app. After a short delay it starts the player activity and finishes itself. onCreate
 * writes the host flag first, then keeps a weak reference to itself in a static field that the
 * static handler reads when the delayed message arrives.
 */
package jp.zalvilio.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.ref.WeakReference;

public class GoeIntentReceiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the handoff is scheduled, so the flag is committed before the player
        // activity is started.
        checkLaunchAppFromHost();

        mThisActivity = new WeakReference<Activity>(this);
        // The message code 0 is not read; the handler only checks the weak reference.
        mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
    }

    /**
     * The empty override ignores the back key, so this activity leaves only through the handler's
     * finish().
     */
    @Override
    public void onBackPressed() {
    }

    private void checkLaunchAppFromHost() {
        try {
            Context context = this.getApplicationContext();
            Resources r = this.getResources();
            // The array is looked up by name at runtime; if the resource is absent, the lookup
            // throws and the catch below logs it.
            String[] hosts = r.getStringArray(
                    r.getIdentifier("custom_url_scheme_hosts", "array", context.getPackageName()));
            if (hosts != null && hosts.length > 0) {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Uri uri = getIntent().getData();
                // Only the first configured host equal to the URI's host is stored, as that host
                // with value 1; an intent without data ends in the catch.
                for (int i = 0; i < hosts.length; ++i) {
                    if (uri.getHost().equals(hosts[i])) {
                        editor.putInt(hosts[i], 1);
                        editor.commit();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IntentReceiveActivity", e.getMessage());
        }
    }

    /**
     * Held weakly so the static handler does not keep a destroyed activity alive.
     */
    private static WeakReference<Activity> mThisActivity;

    // 10ms後にPrime31のアクティビティを起動する
    private static Handler mMoveActivityHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mThisActivity != null && mThisActivity.get() != null) {
                // With a Unity activity present, only the reset-task flag is set; otherwise
                // NEW_TASK is added too.
                if (UnityPlayer.currentActivity != null) {
                    Intent launchIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(),
                            UnityPlayerNativeActivity.class);
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.setClassName(UnityPlayer.currentActivity.getApplicationContext()
                            .getPackageName(), "com.prime31.UnityPlayerActivity");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    mThisActivity.get().startActivity(launchIntent);
                } else {
                    Intent backToApp = new Intent(Intent.ACTION_MAIN);
                    backToApp.setClassName(mThisActivity.get().getPackageName(),
                            "com.prime31.UnityPlayerActivity");
                    backToApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    mThisActivity.get().startActivity(backToApp);
                }
                mThisActivity.get().finish();
                // Clearing the reference turns any later message into a no-op.
                mThisActivity = null;
            }
        }
    };
}
