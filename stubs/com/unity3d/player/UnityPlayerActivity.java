// Stand-in for Unity's player activity (not served by any registry): it creates the player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    // Static, as the player outlives the activity that created it.
    protected static UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only creates the player, whereas Unity's activity also shows it as the content view.
        mUnityPlayer = new UnityPlayer(this);
    }
}
