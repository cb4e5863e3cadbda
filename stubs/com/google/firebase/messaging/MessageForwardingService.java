// Stand-in for the Firebase Unity SDK's service that takes forwarded messages (not served by any registry).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Does nothing with started intents, unlike the real forwarding service.
 */
public class MessageForwardingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
