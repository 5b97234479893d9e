// Stand-in for Play Services Wearable's DataApi (not served by any registry here): the data items that the phone
// stand-in has synced (PairedPhone.sync), and the listeners told when they change.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class GetFdForAssetResult implements Result {
        public InputStream getInputStream() {
            return null;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }

    final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    DataApi() {
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        DataMap settings = PairedPhone.settings;
        List<DataItem> items = settings == null
                ? Collections.<DataItem>emptyList() : Collections.singletonList(new DataItem(settings));
        return new PendingResult<>(new DataItemBuffer(items));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }

    /** The phone stand-in holds no assets, so no stream comes back. */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult());
    }
}
