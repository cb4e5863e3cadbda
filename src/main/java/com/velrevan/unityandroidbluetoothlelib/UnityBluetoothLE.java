/*
 * Forwards a string to the Unity scene's ScannerTestScript object, at its BluetoothLEMessage
 * method, through UnityPlayer.
 */
package com.velrevan.unityandroidbluetoothlelib;

import com.unity3d.player.UnityPlayer;

public class UnityBluetoothLE {
    // Hands a message to the Unity scene's ScannerTestScript.
    public static void UnitySend(String message) {
        UnityPlayer.UnitySendMessage("ScannerTestScript", "BluetoothLEMessage", message);
    }
}
