// Stand-in for Play Services Wearable's NodeApi (not served by any registry here): the phone stand-in's connected
// nodes, and the listeners told when one connects or disconnects.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * There is no getLocalNode, unlike the library; the client argument is ignored and every result
 * reports success.
 */
public final class NodeApi {

    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public static final class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    final List<NodeListener> listeners = new CopyOnWriteArrayList<>();

    NodeApi() {
    }

    public void addListener(GoogleApiClient client, NodeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, NodeListener listener) {
        listeners.remove(listener);
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(new ArrayList<>(PairedPhone.nodes)));
    }
}
