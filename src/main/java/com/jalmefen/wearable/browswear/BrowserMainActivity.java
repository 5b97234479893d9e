/*
 * Opens a browser screen on the watch for a URL passed in the launching intent. onCreate builds
 * the Wearable API client, onResume connects it and onPause removes the message listener and
 * disconnects. On the first successful connection it loads preferences and then runs startup,
 * which builds the pager, records the URL in history and sends it to the paired node on a
 * background thread. Incoming messages and connection failures go to the browser fragment once the
 * pager has created it, and are dropped before that.
 */
package com.jalmefen.wearable.browswear;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.GridViewPager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

public class BrowserMainActivity extends WearableActivity implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener {

    public GridViewPager pager;
    private BrowserPager adapter;
    public MainActivity.PreferenceApplier preferences;
    public String url;


    /**
     * Synchronized on the activity, like onConnectionFailed, so both forwarders check and use the
     * adapter under the same lock; a message that arrives before the browser fragment exists is
     * discarded.
     */
    public synchronized void onMessageReceived(MessageEvent message){
        if (adapter != null && adapter.getBrowser()!= null)
        adapter.getBrowser().onMessageReceived(message);

    }
    public GoogleApiClient googleApiClient;



    @Override
    protected void onResume() {
        super.onResume();

        googleApiClient.connect();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed before disconnecting because onConnected registers it again on
        // every resume.
        Wearable.MessageApi.removeListener(googleApiClient, this);

        googleApiClient.disconnect();

    }
    @Override
    public void onConnected(Bundle connectionHint) {
        Wearable.MessageApi.addListener(googleApiClient,this);
        // The null check means a reconnect after onResume only re-registers the listener and does
        // not reload preferences or rebuild the pager.
        if (adapter==null) {
            MainActivity.getPreferences(googleApiClient, new MainActivity.PreferenceApplier(this,R.layout.browser_pager) {
                @Override
                protected void onDone() {
                    Log.d("browser","preferences loaded");
                    preferences=this;
                    startup();
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Runs only from the preferences callback, so the pager is looked up and filled after
     * preferences are applied.
     */
    private void startup(){
        pager = (GridViewPager) findViewById(R.id.pager);
        url = getIntent().getStringExtra("url");
        Log.d("browser","ready for loading "+ url);
        adapter = new BrowserPager(this,getFragmentManager());
        pager.setAdapter(adapter);
        // Without a url extra the pager is shown but nothing is stored in history or requested.
        if (url!=null) {
            Database db = new Database(this);
            db.insertUrl(url);
            db.close();
            openURL(url);
        }
    }

    private void openURL(final String url){
        new Thread(){
            public void run(){
                // wait until the client is connected before sending
                while (!googleApiClient.isConnected()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The URL is sent as its raw bytes on URL_PATH; only a successful result is logged
                // and a failure is silently ignored.
                MainActivity.sendMessage(googleApiClient, DataLayerListenerService.URL_PATH, url.getBytes(), new ResultCallback(){

                    @Override
                    public void onResult(Result result) {
                        if(result.getStatus().isSuccess()){
                            Log.d("request","url requested");
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public synchronized void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (adapter != null && adapter.getBrowser()!=null){
            adapter.getBrowser().onConnectionFailed(connectionResult);
        }

    }
}
