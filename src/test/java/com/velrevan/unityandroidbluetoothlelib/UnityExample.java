/*
 * Walks once through launch, pairing request, device found and user choice, with no assertions.
 * Its output is the printed log, whose last UnitySendMessage line should carry the chosen address
 * to CompanionDeviceResult.
 */
package com.velrevan.unityandroidbluetoothlelib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The start: plays Android's and the Unity script's part, and prints what reached the Unity scene.
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void pairDevice() {
        // Sends every log line to standard output as it is written, including the stub's
        // UnitySendMessage lines, so the run shows what reached Unity.
        ShadowLog.stream = System.out;
        // Android launches the app by its launcher intent.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        CompanionDeviceActivity activity = Robolectric.buildActivity(CompanionDeviceActivity.class, launch).setup().get();

        // The Unity script asks to pair; the system finds a device and the user picks it.
        CompanionDeviceActivity.showCompanionDeviceManager();
        // An empty immutable intent is enough here. The activity is expected to start it for a
        // result, and the shadow records that request.
        PendingIntent picker = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        shadowOf(activity.getSystemService(CompanionDeviceManager.class)).getLastAssociationCallback()
                .onDeviceFound(picker.getIntentSender());
        ScanResult chosen = new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC"), null, -50, 0);
        // Replies with the request code the activity actually used rather than a fixed one, so the
        // result matches whatever code it chose.
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                new Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, chosen));
    }
}
