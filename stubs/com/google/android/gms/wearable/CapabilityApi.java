// Stand-in for Play Services Wearable's CapabilityApi (not served by any registry here): the capabilities that the
// phone stand-in's connected nodes advertise. Every connected node is reachable, so the filter changes nothing.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * The client and filter arguments are ignored, every result reports success, and the library's
 * FILTER_ALL constant is not defined here.
 */
public final class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public static final class GetAllCapabilitiesResult implements Result {
        private final Map<String, CapabilityInfo> capabilities;

        GetAllCapabilitiesResult(Map<String, CapabilityInfo> capabilities) {
            this.capabilities = capabilities;
        }

        public Map<String, CapabilityInfo> getAllCapabilities() {
            return capabilities;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    CapabilityApi() {
    }

    public PendingResult<GetAllCapabilitiesResult> getAllCapabilities(GoogleApiClient client, int filter) {
        Map<String, CapabilityInfo> capabilities = new HashMap<>();
        for (Node node : PairedPhone.nodes) {
            for (String name : node.capabilities) {
                if (!capabilities.containsKey(name)) {
                    capabilities.put(name, new CapabilityInfo());
                }
                capabilities.get(name).getNodes().add(node);
            }
        }
        return new PendingResult<>(new GetAllCapabilitiesResult(capabilities));
    }
}
