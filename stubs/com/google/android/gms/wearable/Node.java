// Stand-in for Play Services Wearable's Node (not served by any registry here): a device paired with the watch.
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.List;

public final class Node {
    private final String id;
    private final String displayName;
    final List<String> capabilities;

    Node(String id, String displayName, String... capabilities) {
        this.id = id;
        this.displayName = displayName;
        this.capabilities = Arrays.asList(capabilities);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
