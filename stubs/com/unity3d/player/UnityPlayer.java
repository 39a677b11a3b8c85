// Plain stand-in for the Unity engine's class of this name.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Unlike Unity's class, nothing in this stub ever assigns it.
     */
    public static Activity currentActivity;
}
