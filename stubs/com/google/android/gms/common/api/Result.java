// Stand-in for Play Services' Result (not served by any registry here): what a PendingResult gives.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
