/*
 * Lets a Unity game pick a Bluetooth LE device through the system companion-device picker and
 * hands the chosen device's address back to Unity. The static showCompanionDeviceManager builds an
 * association request limited to one service UUID. Once the system is ready, its callback launches
 * the picker on the current Unity activity, and onActivityResult later reads the selection under
 * the same request code. The activity also passes each new intent to the Firebase
 * message-forwarding service. Any Unity player still held is quit before creation.
 */
package com.velrevan.unityandroidbluetoothlelib;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.companion.AssociationRequest;
import android.companion.BluetoothLeDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

public class CompanionDeviceActivity extends MessagingUnityPlayerActivity {
    /**
     * The picker launch and onActivityResult share this code, so changing one without the other
     * means the selection is never read.
     */
    private static final int SELECT_DEVICE_REQUEST_CODE = 42;
    private static Context mContext;
    private static CompanionDeviceManager mDeviceManager;
    private static AssociationRequest mPairingRequest;

    private static BluetoothLeDeviceFilter mDeviceFilter;

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not handled here. It is copied, with its extras and data, into a
        // messaging receive action and started as a service.
        Intent forwardIntent = new Intent(this, MessageForwardingService.class);
        forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        forwardIntent.putExtras(intent);
        forwardIntent.setData(intent.getData());
        startService(forwardIntent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(bundle);
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a device the user confirmed in the system picker is reported.
        if (requestCode == SELECT_DEVICE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The chosen device arrives as a ScanResult extra. Only its address string reaches the
            // CompanionDeviceResult method on the ScannerTestScript object.
            ScanResult scanResult = data.getParcelableExtra("android.companion.extra.DEVICE");
            UnityPlayer.UnitySendMessage("ScannerTestScript", "CompanionDeviceResult", scanResult.getDevice().getAddress());
        }
    }

    @RequiresApi(api = VERSION_CODES.O)
    public static void showCompanionDeviceManager() {
        mContext = UnityPlayer.currentActivity;
        mDeviceManager = mContext.getSystemService(CompanionDeviceManager.class);
        // The picker offers only LE devices that match this service UUID.
        ScanFilter scanFilter = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"))
                .build();
        mDeviceFilter = new BluetoothLeDeviceFilter.Builder()
                .setScanFilter(scanFilter)
                .build();
        // Single-device mode asks the system to prompt for one matching device rather than show a
        // list.
        mPairingRequest = new AssociationRequest.Builder()
                .addDeviceFilter(mDeviceFilter)
                .setSingleDevice(true)
                .build();
        mDeviceManager.associate(mPairingRequest, new CompanionDeviceManager.Callback() {
            // Called when a device is found. Launch the IntentSender so the user
            // can select the device they want to pair with.
            @Override
            public void onDeviceFound(IntentSender intentSender) {
                try {
                    // The picker runs on the current Unity activity, and its result returns to
                    // that activity's onActivityResult.
                    UnityPlayer.currentActivity.startIntentSenderForResult(intentSender, SELECT_DEVICE_REQUEST_CODE, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    UnityBluetoothLE.UnitySend("Error~" + "Error Showing Intent");
                }
            }

            @Override
            public void onFailure(CharSequence error) {
                // The system's failure message is forwarded with the same "Error~" prefix as
                // launch errors.
                UnityBluetoothLE.UnitySend("Error~" + error.toString());
            }
        }, null);
    }
}
