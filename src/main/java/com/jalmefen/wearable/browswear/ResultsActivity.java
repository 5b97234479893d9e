/*
 * Shows a tappable list on the watch, filled either from a search-result JSON string passed in the
 * launching intent or from the local history or bookmarks database. onResume connects a
 * GoogleApiClient, and onConnected fetches preferences through MainActivity.getPreferences. When
 * that applier reports done, the list view is looked up and loadData picks the source and installs
 * a matching click listener and adapter. Tapping a row opens its address in BrowserMainActivity
 * through openURL, which BrowserFragment also uses for links.
 */
package com.jalmefen.wearable.browswear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Connected in onResume and disconnected in onPause, so each return to the foreground leads to
     * a new onConnected and a fresh preference load.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until onDone finds it in the layout; setFromDatabase and setSearchResults both
     * attach their listener and adapter to it.
     */
    private WearableListView mList;

    /**
     * Set to the applier itself once it reports done; setFromDatabase reads isPremium from it to
     * gate bookmarks.
     */
    private MainActivity.PreferenceApplier preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The applier is created with results_fragment as its layout; the list view and the
        // preferences that loadData needs are only available once onDone runs.
        MainActivity.getPreferences(mGoogleApiClient, new MainActivity.PreferenceApplier(this, R.layout.results_fragment) {
            @Override
            protected void onDone() {
                preferences = this;

                Log.d("results", "getPreferences");

                mList = (WearableListView) findViewById(R.id.list);

                // load favorites and history
                loadData();
            }
        });
    }

    /**
     * Chooses the source from the launching intent's extras, checked in this order: a JSON string
     * under "results", then a "history" flag, then a "bookmarks" flag. If none is present nothing
     * is shown, and anything thrown while loading is caught and dropped here.
     */
    private void loadData() {
        try {
            if (getIntent().hasExtra("results")) {
                // load google search results
                setSearchResults(getIntent().getStringExtra("results"));
            } else if (getIntent().hasExtra("history")) {
                // load history
                setFromDatabase(HISTORY);
            } else if (getIntent().hasExtra("bookmarks")) {
                // load favorites
                setFromDatabase(BOOKMARKS);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Selectors for setFromDatabase; they also decide whether getItemCount adds the clear-history
     * row.
     */
    private static final int HISTORY = 1;
    private static final int BOOKMARKS = 2;

    @Override
    public void onResume() {
        super.onResume();
        // connect() returns at once, and onConnected follows later and calls loadData again once
        // preferences are in place.
        mGoogleApiClient.connect();

        // load favorites and history
        loadData();
    }

    /**
     * Bookmarks require the premium preference, and a null array from the database means there is
     * nothing to list; in both cases a toast is shown and the activity closes. Otherwise the urls
     * array is captured by both the adapter and the click listener, so row positions and clicks
     * index the same data.
     */
    private void setFromDatabase(final int what) {
        Log.d("results", "setFromDatabase("+what+")");

        final String[] urls;
        final Database database = new Database(this);

        if (what == HISTORY) {
            // At most 20 history entries are requested.
            urls = database.getHistory(20);
        } else {
            urls = database.getBookmarks();
        }

        if (what == BOOKMARKS && !preferences.isPremium()) {
            Toast.makeText(this, R.string.premiumFeature, Toast.LENGTH_LONG).show();
            finish();
        } else if (urls == null) {
            Toast.makeText(this, R.string.noItems, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Log.d("results", "url length "+urls.length);

            mList.setClickListener(new WearableListView.ClickListener() {
                @Override
                public void onClick(WearableListView.ViewHolder viewHolder) {
                    // The tag is the adapter position stored by onBindViewHolder.
                    Integer i = (Integer) viewHolder.itemView.getTag();

                    // Positions at or past urls.length only exist for history, where getItemCount
                    // adds one extra row, so this branch clears history and never bookmarks.
                    if (i >= urls.length) {
                        // that means, clear button was clicked
                        database.clearHistory();
                        finish();
                    } else {
                        // link was clicked
                        String url = urls[i];

                        openURL(ResultsActivity.this, url);

                        finish();
                    }
                }

                @Override
                public void onTopEmptyRegionClick() {

                }
            });
            mList.setAdapter(new WearableListView.Adapter() {
                @Override
                public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new ItemViewHolder(LayoutInflater.from(ResultsActivity.this).inflate(R.layout.result_item, null));
                }

                @Override
                public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
                    ItemViewHolder vh = ((ItemViewHolder) holder);

                    TextView textView = vh.textView;
                    if (position >= urls.length) {
                        // that means, we're at the end, and we have to place function button
                        textView.setText(R.string.clearHistory);
                    } else {
                        // we have valid entry, so we'll display it
                        String t = urls[position];
                        textView.setText(formatUrl(t));
                    }

                    // The click listener reads this tag back to learn which row was tapped.
                    holder.itemView.setTag(position);
                }

                // For 3 history urls this returns 4: positions 0 to 2 show urls and position 3
                // shows the clear button. For 3 bookmarks it returns 3.
                @Override
                public int getItemCount() {
                    // if we're looking for history, we need a button to clear, but we don't need it for bookmarks
                    return urls.length + (what == HISTORY ? 1 : 0);
                }
            });
        }
    }


    private String formatUrl(String text) {
        // let's just remove protocol - that should do it
        if (text != null && text.contains("://")) {
            return text.substring(text.indexOf("://") + 3);
        }
        return text;
    }

    /**
     * Expects a JSON object whose responseData.results array holds objects with title and url.
     * Titles are converted from HTML to styled text for the rows, while url is read from the array
     * only when a row is tapped. A malformed payload is logged and leaves the list as it was.
     * Unlike history clicks, opening a result does not finish this activity.
     */
    public void setSearchResults(String data) {
        Log.d("results", data);

        try {

            JSONArray results = new JSONObject(data).getJSONObject("responseData").getJSONArray("results");
            final ArrayList<Spanned> list = new ArrayList<Spanned>();
            for (int i =0; i<results.length(); i++) {
                list.add(Html.fromHtml(results.getJSONObject(i).getString("title")));
            }

            mList.setClickListener(new WearableListView.ClickListener() {
                @Override
                public void onClick(WearableListView.ViewHolder viewHolder) {
                    Integer i = (Integer) viewHolder.itemView.getTag();
                    try {
                        // The position equals the array index because the list was filled in array
                        // order.
                        String url = results.getJSONObject(i).getString("url");

                        openURL(ResultsActivity.this, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTopEmptyRegionClick() {

                }
            });
            mList.setAdapter(new WearableListView.Adapter() {
                @Override
                public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new ItemViewHolder(LayoutInflater.from(ResultsActivity.this).inflate(R.layout.result_item, null));
                }

                @Override
                public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
                    ItemViewHolder vh = ((ItemViewHolder) holder);

                    TextView textView = vh.textView;
                    textView.setText(list.get(position));

                    holder.itemView.setTag(position);
                }

                @Override
                public int getItemCount() {
                    return list.size();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so that BrowserFragment can reuse it for link taps; the address travels in the "url"
     * extra.
     */
    public static void openURL(final Context ctx, String url) {
        // open the url in the browser activity
        Intent intent = new Intent(ctx, BrowserMainActivity.class);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Caches the R.id.name TextView of a result_item row so binding does not need to look it up
     * again.
     */
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        public TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.name);
        }
    }


}
