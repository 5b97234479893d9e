// Stand-in for Play Services Wearable's DataItem (not served by any registry here): one item that the phone synced.
package com.google.android.gms.wearable;

public final class DataItem {
    final DataMap dataMap;

    DataItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }
}
