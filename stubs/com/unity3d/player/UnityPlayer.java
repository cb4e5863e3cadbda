// Stand-in for Unity's player (not served by any registry): it keeps the current activity and
// logs what would reach the Unity scene, so runs and tests can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Only logs the message, whereas Unity delivers it to the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }

    public void quit() {
        Log.i(TAG, "quit");
    }
}
