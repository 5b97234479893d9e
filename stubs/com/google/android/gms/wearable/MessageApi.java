// Stand-in for Play Services Wearable's MessageApi (not served by any registry here): messages to a connected node
// of the phone stand-in, and the listeners that get the phone's messages.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    /** Play Services' code for a target node that is not connected. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    MessageApi() {
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Library returns SendMessageResult with a request id; this returns only a Status.
     */
    public PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        boolean delivered = PairedPhone.receive(nodeId, path, data);
        return new PendingResult<>(new Status(delivered ? 0 : TARGET_NODE_NOT_CONNECTED));
    }
}
