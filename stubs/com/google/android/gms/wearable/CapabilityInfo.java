// Stand-in for Play Services Wearable's CapabilityInfo (not served by any registry here): the nodes with a capability.
package com.google.android.gms.wearable;

import java.util.HashSet;
import java.util.Set;

public final class CapabilityInfo {
    private final Set<Node> nodes = new HashSet<>();

    public Set<Node> getNodes() {
        return nodes;
    }
}
