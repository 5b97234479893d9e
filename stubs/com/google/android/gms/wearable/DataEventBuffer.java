// Stand-in for Play Services Wearable's DataEventBuffer (not served by any registry here): tells a DataListener
// that the synced data changed; the listeners here read nothing from it.
package com.google.android.gms.wearable;

public final class DataEventBuffer {
}
