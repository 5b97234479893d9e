// Stand-in for Play Services Wearable's Asset (not served by any registry here). The phone stand-in holds no assets.
package com.google.android.gms.wearable;

public final class Asset {
}
