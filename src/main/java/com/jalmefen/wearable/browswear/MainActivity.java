/*
 * Connects to the Wearable data layer while the activity is resumed and reads the first stored
 * data item as display preferences. Once those are applied it fills a menu list: the first row
 * starts speech input and the next two open ResultsActivity for history or bookmarks. Spoken text
 * goes through openAndDetect, which opens it either as a URL or as a web search. Gzipped replies
 * arriving as "/html" or RESULT_PATH messages are unpacked and passed on to BrowserMainActivity or
 * ResultsActivity. The static helpers and PreferenceApplier can be used without an instance of
 * this activity.
 */
package com.jalmefen.wearable.browswear;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class MainActivity extends WearableActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener,
        MessageApi.MessageListener,
        NodeApi.NodeListener {

    private static final String TAG = "MainActivity";

    /**
     * Capability names that showNodes looks up in the reachable-capabilities map when the
     * capability buttons are clicked.
     */
    private static final String CAPABILITY_1_NAME = "capability_1";
    private static final String CAPABILITY_2_NAME = "capability_2";

    /**
     * Built in onCreate, connected in onResume and disconnected in onPause; the data, message and
     * node listeners are registered only once onConnected runs.
     */
    private GoogleApiClient mGoogleApiClient;
    private Handler mHandler;
    /**
     * Message path whose payload is a gzipped results string that is forwarded to ResultsActivity.
     */
    private static final String RESULT_PATH = "/result";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only replies to the request started by speechInput are handled; the first recognized
        // candidate goes to openAndDetect, which decides between opening a URL and running a
        // search.
        if (requestCode == SPEECH_REQUEST_CODE){
            if (resultCode == RESULT_OK){
                String str = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                openAndDetect(str);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Prefix for the fallback search; openAndDetect appends the URL-encoded input to it.
     */
    private static final String GOOGLE_SEARCH_URL = "http://www.google.com/search?q=";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mHandler = new Handler();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    /**
     * Fetches every stored data item asynchronously and hands the DataMap of the first one to
     * onReady. When there are no items it passes null, and PreferenceApplier then falls back to an
     * empty map so every getter returns its default.
     */
    public static void getPreferences(final GoogleApiClient mGoogleApiClient, final PreferenceApplier onReady){
        PendingResult<DataItemBuffer> results = Wearable.DataApi.getDataItems(mGoogleApiClient);
        results.setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(DataItemBuffer dataItems) {
                if (dataItems.getCount()!=0) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(0));
                    onReady.onPreferencesReady(dataMapItem.getDataMap());
                } else {
                    onReady.onPreferencesReady(null);
                }
                dataItems.release();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // connect is asynchronous; listener registration and the layout setup happen later in
        // onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are removed before disconnecting, so the next onConnected adds them again
        // without leaving stale registrations from the previous resume.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        // The layout is inflated inside onPreferencesReady before onDone runs, so findViewById for
        // the menu list works only from onDone.
        getPreferences(mGoogleApiClient, new PreferenceApplier(this, R.layout.search_fragment) {
            @Override
            protected void onDone() {
                options = getResources().getStringArray(R.array.mainOptions);
                WearableListView list = (WearableListView) findViewById(R.id.mainList);
                list.setAdapter(new WearableListView.Adapter(){
                    @Override
                    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        return new ResultsActivity.ItemViewHolder(LayoutInflater.from(MainActivity.this).inflate(R.layout.result_item, null));
                    }

                    @Override
                    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
                        ResultsActivity.ItemViewHolder holder = (ResultsActivity.ItemViewHolder) viewHolder;
                        TextView view = holder.textView;
                        view.setText(options[i]);
                        // The row index is stored as the tag so the click listener can map a
                        // tapped row back to its option.
                        viewHolder.itemView.setTag(i);
                    }

                    @Override
                    public int getItemCount() {
                        return options.length;
                    }
                });
                list.setClickListener(new WearableListView.ClickListener(){
                    @Override
                    public void onClick(WearableListView.ViewHolder viewHolder) {
                        Integer i = (Integer) viewHolder.itemView.getTag();
                        // Index 0 starts speech input, 1 opens history and 2 opens bookmarks; taps
                        // on any other index do nothing.
                        if (i==0){
                            speechInput();
                        } else if (i==1||i==2){
                            Intent i2 = new Intent(getApplicationContext(), ResultsActivity.class);
                            if (i==1){
                                i2.putExtra("history", true);
                            } else {
                                i2.putExtra("bookmarks", true);
                            }
                            startActivity(i2);
                        }
                    }

                    @Override
                    public void onTopEmptyRegionClick() {

                    }
                });
            }
        });
    }
    private String[] options;
    private String lastURL;
    private static final int SPEECH_REQUEST_CODE = 1;
    /**
     * Free-form recognition; the result returns to onActivityResult under SPEECH_REQUEST_CODE.
     */
    private void speechInput(){
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent,SPEECH_REQUEST_CODE);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed(): Failed to connect, with result: " + connectionResult);
    }

    /**
     * Handles the two capability buttons: one lists nodes for capability_2 alone, the other lists
     * the union of capability_1 and capability_2.
     */
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.capability_2_btn:
                showNodes(CAPABILITY_2_NAME);
                break;
            case R.id.capabilities_1_and_2_btn:
                showNodes(CAPABILITY_1_NAME, CAPABILITY_2_NAME);
                break;
            default:
                Log.e(TAG, "Unknown click event registered");
        }
    }

    /**
     * Asks for all reachable capabilities and gathers the nodes of each requested name into a set,
     * so a node that advertises both capabilities is listed once. For example, if node A has both
     * and node B has only capability_1, the combined button shows A and B, while the capability_2
     * button shows only A.
     */
    private void showNodes(final String... capabilityNames) {
        Wearable.CapabilityApi.getAllCapabilities(mGoogleApiClient, CapabilityApi.FILTER_REACHABLE)
                .setResultCallback(
                        new ResultCallback<CapabilityApi.GetAllCapabilitiesResult>() {
                            @Override
                            public void onResult(CapabilityApi.GetAllCapabilitiesResult getAllCapabilitiesResult) {

                                if (!getAllCapabilitiesResult.getStatus().isSuccess()) {
                                    Log.e(TAG, "Failed to get capabilities");
                                    return;
                                }
                                Map<String, CapabilityInfo>
                                        capabilitiesMap = getAllCapabilitiesResult.getAllCapabilities();
                                Set<Node> nodes = new HashSet<>();

                                // An empty map leads straight to the "no device" toast.
                                if (capabilitiesMap.isEmpty()) {
                                    showDiscoveredNodes(nodes);
                                    return;
                                }

                                for (String capabilityName : capabilityNames) {
                                    CapabilityInfo capabilityInfo = capabilitiesMap.get(capabilityName);
                                    // Names that no reachable node advertises are skipped rather
                                    // than failing.
                                    if (capabilityInfo != null) {
                                        nodes.addAll(capabilityInfo.getNodes());
                                    }
                                }
                                showDiscoveredNodes(nodes);
                            }

                            private void showDiscoveredNodes(Set<Node> nodes) {
                                List<String> nodesList = new ArrayList<>();
                                for (Node node : nodes) {
                                    nodesList.add(node.getDisplayName());
                                }
                                Log.d(TAG, "Connected Nodes: "
                                        + (nodesList.isEmpty()
                                        ? "No connected device was found for the given capabilities"
                                        : TextUtils.join(",", nodesList)));
                                String msg;
                                if (!nodesList.isEmpty()) {
                                    msg = getString(R.string.connected_nodes,
                                            TextUtils.join(", ", nodesList));
                                } else {
                                    msg = getString(R.string.no_device);
                                }
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                );
    }

    /**
     * Reads the gzip stream in 128-byte chunks into a growing buffer until read reports no more
     * bytes. It returns null if the data can't be read as gzip.
     */
    public static byte[] decompress(byte[] data) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        byte[] buffer;
        try {
            GZIPInputStream gzip = new GZIPInputStream(in);
            buffer = new byte[128];
            while (true){
                int r = gzip.read(buffer);
                // read returns -1 at the end of the stream; a 0 also ends the loop.
                if (r<=0){
                    break;
                }
                result.write(buffer, 0, r);
            }
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result.toByteArray();
    }
    /**
     * Decodes the unpacked bytes with the platform default charset.
     */
    public static String decompressString(byte[] data){
        return new String(decompress(data));
    }
    /**
     * One row of pages with one column per fragment; a null list gives zero columns, and
     * getFragment ignores the row index.
     */
    private class MyPagerAdapter extends FragmentGridPagerAdapter{
        private List<android.app.Fragment> mFragments;
        public MyPagerAdapter(FragmentManager fm, List<android.app.Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount(int i) {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getFragment(int i, int i1) {
            return mFragments.get(i1);
        }
    }
    /**
     * await blocks until the file descriptor arrives, and Play services doesn't allow await on the
     * main thread, so this has to run on a background thread. It returns null when the asset can't
     * be resolved to a stream.
     */
    private Bitmap loadBitmapFromAsset(GoogleApiClient apiClient, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        DataApi.GetFdForAssetResult result =
                Wearable.DataApi.getFdForAsset(apiClient, asset).await();
        InputStream assetInputStream = result.getInputStream();
        Bitmap bitmap;
        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            bitmap = null;
        } else {
            bitmap = BitmapFactory.decodeStream(assetInputStream);
        }
        return bitmap;
    }
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The unpacked HTML is committed to the default SharedPreferences under "html", and
        // BrowserMainActivity is started with lastURL, the address recorded by the last openURL
        // call.
        if (messageEvent.getPath().equals("/html")){
            final Intent i = new Intent(getApplicationContext(), BrowserMainActivity.class);
            i.putExtra("url", lastURL);
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
            e.putString("html", decompressString(messageEvent.getData()));
            e.commit();
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If this activity was itself started with a "url" extra, it finishes 1.5 s
                    // after starting the browser; otherwise the menu is shown again.
                    if (getIntent().hasExtra("url")){
                        findViewById(R.id.progress).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }
                    else {
                        showReady();
                    }
                    startActivity(i);
                }
            });
        }
        // The unpacked results string is passed as an extra, and the menu hidden by showLoading is
        // restored.
        if (messageEvent.getPath().equals(RESULT_PATH)){
            final Intent i = new Intent(getApplicationContext(), ResultsActivity.class);
            i.putExtra("results", decompressString(messageEvent.getData()));
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showReady();
                    startActivity(i);
                }
            });

        }
    }


    @Override
    public void onPeerConnected(Node node) {

    }

    /**
     * Blocks through await and collects the connected node ids into a set, so it must not run on
     * the main thread.
     */
    private static Collection<String> getNodes(GoogleApiClient mGoogleApiClient) {
        HashSet<String> results = new HashSet<String>();
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }
        return results;
    }

    /**
     * Sends the same payload to each connected node with the same callback; if no node is
     * connected nothing is sent and the callback never runs.
     */
    public static void sendMessage(GoogleApiClient mGoogleApiClient, String path, byte[] bytes, ResultCallback result) {
        for (String nodeId : getNodes(mGoogleApiClient)) {
            Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, path, bytes).setResultCallback(result);
        }
    }
    protected String ADDRESS;

    @Override
    public void onPeerDisconnected(Node node) {

    }
    /**
     * Records the URL so that a later "/html" reply can be opened with the address it belongs to.
     */
    public void openURL(String url){
        lastURL = url;
        Intent i = new Intent(this, BrowserMainActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }
    /**
     * Waits 1.5 s before swapping the progress view back for the menu list.
     */
    private void showReady(){
        findViewById(R.id.progress).postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.mainList).setVisibility(View.VISIBLE);
            }
        }, 1500);
    }
    private void showLoading(){
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.mainList).setVisibility(View.GONE);

    }
    /**
     * Shows the progress view, then on a background thread polls every 10 ms until the client is
     * connected and sends the text, encoded with the default charset, as a "/search" message to
     * every node. Results arriving on RESULT_PATH restore the menu through showReady.
     */
    public void openSearch(final String text){
        showLoading();

        new Thread(){
            public void run(){
                while (!mGoogleApiClient.isConnected()){
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                sendMessage(mGoogleApiClient, "/search", text.getBytes(), new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        if (result.getStatus().isSuccess()) {

                        }
                    }
                });

            }
        }.start();
    }
    public void openAndDetect(String url){
        url = url.trim();
        try {
            String[] splits = url.split("\\.");
            boolean matchesURL = false;
            if (splits.length > 1) {
                String topLevel = splits[splits.length - 1];
                if (topLevel.length() < 8 && topLevel.length()>1) {
                    matchesURL = true;
                }
            }
            if (matchesURL){
                if (!url.contains("://")){
                    url = "http://"+url;
                }
                openURL(url);
                return;
            }
        } catch (Throwable e){

        }
        // Anything not matched as a URL shows the invalid-URL toast and is then opened as a
        // search.
        Toast.makeText(this,R.string.invalidUrl, Toast.LENGTH_LONG).show();
        try {
            openURL(GOOGLE_SEARCH_URL+ URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the preference DataMap for an activity. onPreferencesReady must run before any getter,
     * because until then dataMap is null.
     */
    public static abstract class PreferenceApplier{
        private boolean loaded;
        private final WearableActivity activity;
        private final int layout;
        private DataMap dataMap;
        public PreferenceApplier(WearableActivity activity, int layout){
            this.activity = activity;
            this.layout = layout;
        }
        public void onPreferencesReady(DataMap item){
            if (item==null){
                this.dataMap = new DataMap();
            } else {
                this.dataMap = item;
            }
            // The theme is set before setContentView, since a theme changed after inflation
            // doesn't affect views that already exist.
            if (isBlack()){
                activity.setTheme(R.style.Black);
            } else {
                activity.setTheme(R.style.White);
            }
            if (isAmbient()){
                activity.setAmbientEnabled();
            }
            activity.setContentView(layout);
            onDone();
        }
        /**
         * Defaults apply when a key is missing: ambient true, black false, premium false, font
         * size "16".
         */
        public boolean isAmbient(){
            return dataMap.getBoolean("ambient", true);
        }
        public boolean isBlack(){
            return dataMap.getBoolean("black", false);
        }
        public boolean isPremium(){
            return dataMap.getBoolean("premium", false);
        }
        /**
         * The font size is stored as a string; a value that isn't numeric makes parseFloat throw
         * NumberFormatException.
         */
        public float getFontSize(){
            return Float.parseFloat(dataMap.getString("fontSize", "16"));
        }
        protected abstract void onDone();
    }
}
