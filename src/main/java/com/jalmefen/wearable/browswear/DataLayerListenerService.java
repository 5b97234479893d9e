/*
 * Listens in the background for messages from the paired node and keeps its own Wearable API
 * client connected from creation to destruction. A message on URL_PATH has its payload decoded
 * with MainActivity.decompressString and starts BrowserMainActivity with the result as the url
 * extra; that activity then stores the URL and sends a request for it. Messages on other paths are
 * only logged. The path constants are public so that other classes use the same strings.
 */
package com.jalmefen.wearable.browswear;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {

    private static final String TAG = "DataLayerListenerServic";
    private static final String START_ACTIVITY_PATH = "/start-activity";
    GoogleApiClient mGoogleApiClient ;
    public static final String COUNT_PATH = "/count";
    public static final String IMAGE_PATH = "/image";
    public static final String SEARCH_PATH = "/search";
    public static final String URL_PATH = "/url";
    public static final String HTML_PATH = "/html";
    public static final String RESULT_PATH = "/result";
    public static final String IMAGE_KEY = "photo";
    /**
     * Public and static, so any class can read or set it.
     */
    public static String lastURL;


    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("message", messageEvent.getPath());
        if (messageEvent.getPath().equals(URL_PATH)) {
            Intent intent = new Intent(getApplicationContext(), BrowserMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String url = MainActivity.decompressString(messageEvent.getData());
            intent.putExtra("url", url);
            Log.d("background url",url);
            startActivity(intent);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

    }


    @Override
    public void onPeerConnected(Node node) {

    }

    @Override

    public void onPeerDisconnected(Node node) {

    }

}
