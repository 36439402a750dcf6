/*
 * Names the two connection choices for sync, Any and Wifi, which SyncDeviceSetting stores by name.
 */
package com.renratro.android.home.sync.enums;

public enum SyncConnectionType {

    Any,
    Wifi;

}
