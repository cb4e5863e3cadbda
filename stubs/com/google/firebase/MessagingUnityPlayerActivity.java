// Stand-in for the Firebase Unity SDK's messaging activity (not served by any registry).
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Adds nothing here, unlike Firebase's class, which forwards new intents to
 * MessageForwardingService.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
