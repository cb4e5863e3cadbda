/*
 * Robolectric tests of CompanionDeviceActivity. Each test launches it through the app's launcher
 * intent and reads what it sent to Unity back from the UnityPlayer stub's log lines. The helpers
 * launch the activity, collect the logged Unity lines, and start an association to capture the
 * manager's callback. Tests then drive that callback or onActivityResult and compare the logged
 * lines. The log is cleared just before the step under test, so lines from launching do not count.
 */
package com.velrevan.unityandroidbluetoothlelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.companion.AssociationRequest;
import android.companion.BluetoothLeDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelUuid;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CompanionDeviceActivityTest {

    /**
     * Checks that the launcher intent resolves to CompanionDeviceActivity, so a manifest change
     * fails here rather than quietly building another activity.
     */
    private static ActivityController<CompanionDeviceActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(CompanionDeviceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CompanionDeviceActivity.class, intent).setup();
    }

    /**
     * Keeps only lines under the UnityPlayer tag, which are the stub's "UnitySendMessage ..." and
     * "quit" lines.
     */
    private static List<String> unityLines() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The static call takes no activity, yet the callback is read from this activity's manager
     * shadow, so association is expected to go through the current activity.
     */
    private static CompanionDeviceManager.Callback associate(Activity activity) {
        CompanionDeviceActivity.showCompanionDeviceManager();
        return shadowOf(activity.getSystemService(CompanionDeviceManager.class)).getLastAssociationCallback();
    }

    @Test
    public void launchMakesCurrentActivityAndQuitsLeftoverPlayer() {
        assertSame(launch().get(), UnityPlayer.currentActivity);
        // Clearing here leaves only the second launch's output. Because the stub's player field is
        // static, the second launch expects exactly one "quit" for the player the first launch
        // left behind.
        ShadowLog.clear();
        CompanionDeviceActivity second = launch().get();
        assertSame(second, UnityPlayer.currentActivity);
        assertEquals(List.of("quit"), unityLines());
    }

    @Test
    public void newIntentIsForwardedToMessaging() {
        ActivityController<CompanionDeviceActivity> controller = launch();
        // The data URI and message id extra must both reach the forwarded service intent, together
        // with the RECEIVE action.
        Intent tap = new Intent().setData(Uri.parse("app://message/7")).putExtra("google.message_id", "7");
        controller.newIntent(tap);
        Intent forwarded = shadowOf(controller.get()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("7", forwarded.getStringExtra("google.message_id"));
        assertEquals(tap.getData(), forwarded.getData());
    }

    @Test
    public void foundDeviceStartsPickerForSingleBleDevice() {
        CompanionDeviceActivity activity = launch().get();
        CompanionDeviceManager.Callback callback = associate(activity);
        AssociationRequest request = shadowOf(activity.getSystemService(CompanionDeviceManager.class)).getLastAssociationRequest();
        assertTrue(request.isSingleDevice());
        BluetoothLeDeviceFilter filter = (BluetoothLeDeviceFilter) request.getDeviceFilters().get(0);
        // The request must pick a single device through a BLE filter on exactly this service UUID.
        assertEquals(ParcelUuid.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"), filter.getScanFilter().getServiceUuid());

        // Any immutable IntentSender serves as the picker. The test only checks that the activity
        // started it for a result with request code 42.
        PendingIntent picker = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        callback.onDeviceFound(picker.getIntentSender());
        assertEquals(42, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void onlyConfirmedPickerResultReportsAddress() {
        CompanionDeviceActivity activity = launch().get();
        ScanResult scanResult = new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC"), null, -50, 0);
        Intent result = new Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, scanResult);
        ShadowLog.clear();
        // A cancel with the right code and an OK with a wrong code (7) must both send nothing.
        // Only code 42 with RESULT_OK reports the chosen device's address.
        activity.onActivityResult(42, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(7, Activity.RESULT_OK, result);
        assertEquals(List.of(), unityLines());
        activity.onActivityResult(42, Activity.RESULT_OK, result);
        assertEquals(List.of("UnitySendMessage ScannerTestScript.CompanionDeviceResult: 12:34:56:78:9A:BC"), unityLines());
    }

    @Test
    public void associationFailureReachesScene() {
        CompanionDeviceManager.Callback callback = associate(launch().get());
        ShadowLog.clear();
        // The failure text is expected at BluetoothLEMessage, with "Error~" placed in front of it.
        callback.onFailure("Pairing timed out");
        assertEquals(List.of("UnitySendMessage ScannerTestScript.BluetoothLEMessage: Error~Pairing timed out"), unityLines());
    }
}
