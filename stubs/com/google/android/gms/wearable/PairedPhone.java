// Stand-in for the paired phone, a device whose app is no part of this project. It connects and disconnects nodes,
// holds the settings data item that the phone syncs (none unless a caller puts one), records every message that the
// watch sends to a connected node, and sends a message to every listener added with MessageApi.addListener.
// It never answers by itself.
package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PairedPhone {

    /** One message that the watch sent. */
    public static final class Message {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    static final List<Node> nodes = new CopyOnWriteArrayList<>();
    static volatile DataMap settings;
    private static final List<Message> received = new CopyOnWriteArrayList<>();

    private PairedPhone() {
    }

    public static Node connect(String id, String displayName, String... capabilities) {
        Node node = new Node(id, displayName, capabilities);
        nodes.add(node);
        for (NodeApi.NodeListener listener : Wearable.NodeApi.listeners) {
            listener.onPeerConnected(node);
        }
        return node;
    }

    public static void disconnect(String id) {
        for (Node node : nodes) {
            if (node.getId().equals(id)) {
                nodes.remove(node);
                for (NodeApi.NodeListener listener : Wearable.NodeApi.listeners) {
                    listener.onPeerDisconnected(node);
                }
            }
        }
    }

    public static void sync(DataMap settings) {
        PairedPhone.settings = settings;
        for (DataApi.DataListener listener : Wearable.DataApi.listeners) {
            listener.onDataChanged(new DataEventBuffer());
        }
    }

    public static void send(String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        for (MessageApi.MessageListener listener : Wearable.MessageApi.listeners) {
            listener.onMessageReceived(event);
        }
    }

    /** The messages that the watch has sent, oldest first. */
    public static List<Message> received() {
        return received;
    }

    /** Forgets the nodes, the settings, the messages and the watch's listeners: a new pairing. */
    public static void reset() {
        nodes.clear();
        settings = null;
        received.clear();
        Wearable.DataApi.listeners.clear();
        Wearable.MessageApi.listeners.clear();
        Wearable.NodeApi.listeners.clear();
    }

    static boolean receive(String nodeId, String path, byte[] data) {
        for (Node node : nodes) {
            if (node.getId().equals(nodeId)) {
                received.add(new Message(nodeId, path, data));
                return true;
            }
        }
        return false;
    }
}
