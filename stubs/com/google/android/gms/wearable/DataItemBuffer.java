// Stand-in for Play Services Wearable's DataItemBuffer (not served by any registry here): the synced data items.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class DataItemBuffer implements Result {
    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int index) {
        return items.get(index);
    }

    /**
     * Empty here; the library's buffer frees its data.
     */
    public void release() {
    }

    @Override
    public Status getStatus() {
        return new Status(0);
    }
}
