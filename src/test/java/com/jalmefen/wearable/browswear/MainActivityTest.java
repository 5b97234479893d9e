/*
 * Robolectric tests of MainActivity, the watch's start menu, with a non-premium phone paired
 * before each test. Each test connects nodes or syncs settings first and then calls launch(),
 * because the activity reads both when it is created. Results are read from the intents the
 * activity starts, from its toasts and theme, and from stored preferences. Messages played by
 * PairedPhone reach the running activity.
 */
package com.jalmefen.wearable.browswear;

import static com.jalmefen.wearable.browswear.Helpers.gzip;
import static com.jalmefen.wearable.browswear.Helpers.opened;
import static com.jalmefen.wearable.browswear.Helpers.rows;
import static com.jalmefen.wearable.browswear.Helpers.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.wearable.view.WearableListView;
import android.util.TypedValue;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void pair() {
        Helpers.pairPhone(false);
    }

    private MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * Resolves the theme's window background; for a color, value.data holds the ARGB value, white
     * 0xffffffff by default and black 0xff000000.
     */
    private int windowBackground() {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    @Test
    public void menuShowsTheOptionsWithTheDefaultSettings() {
        launch();
        assertEquals(Arrays.asList("Voice search", "History", "Bookmarks"),
                rows((WearableListView) activity.findViewById(R.id.mainList)));
        assertTrue(activity.isAmbientEnabled());
        assertEquals(0xffffffff, windowBackground());
    }

    @Test
    public void syncedSettingsChooseTheBlackThemeAndAmbientMode() {
        DataMap settings = new DataMap();
        settings.putBoolean("black", true);
        settings.putBoolean("ambient", false);
        PairedPhone.sync(settings);
        launch();
        assertFalse(activity.isAmbientEnabled());
        assertEquals(0xff000000, windowBackground());
    }

    /**
     * Taps menu row 0 and checks that it asked for speech recognition. It then returns the given
     * result code with the words as a one-item result list.
     */
    private void speak(int resultCode, String words) {
        tapRow((WearableListView) activity.findViewById(R.id.mainList), 0);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(words)));
        shadowOf(activity).receiveResult(request, resultCode, result);
    }

    @Test
    public void voiceInputOpensTheSpokenAddressOrSearchesTheWords() {
        launch();
        speak(Activity.RESULT_OK, "example.com");
        assertEquals("http://example.com", opened(activity));

        // Words that are not an address become a search URL, with spaces turned into "+", and an
        // invalidUrl toast is shown.
        speak(Activity.RESULT_OK, "what is a watch");
        assertEquals("http://www.google.com/search?q=what+is+a+watch", opened(activity));
        assertEquals(activity.getString(R.string.invalidUrl), ShadowToast.getTextOfLatestToast());

        // A cancelled recognition starts nothing.
        speak(Activity.RESULT_CANCELED, "example.com");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openAndDetectTellsAddressesFromWords() {
        launch();
        activity.openAndDetect(" https://example.org/a ");
        assertEquals("https://example.org/a", opened(activity));
        activity.openAndDetect("news.example.co");
        assertEquals("http://news.example.co", opened(activity));
        // A single word, or a phrase that contains spaces even if one word has a dot, is sent to
        // search.
        activity.openAndDetect("hello");
        assertEquals("http://www.google.com/search?q=hello", opened(activity));
        activity.openAndDetect("see you at noon.tomorrow");
        assertEquals("http://www.google.com/search?q=see+you+at+noon.tomorrow", opened(activity));
    }

    @Test
    public void menuRowsOpenHistoryAndBookmarks() {
        launch();
        WearableListView list = (WearableListView) activity.findViewById(R.id.mainList);
        // Row 1 starts ResultsActivity with the "history" flag, and row 2 starts it with the
        // "bookmarks" flag.
        tapRow(list, 1);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getBooleanExtra("history", false));
        tapRow(list, 2);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("bookmarks", false));
    }

    @Test
    public void searchResultsFromThePhoneOpenTheResultsScreen() {
        launch();
        // The phone's JSON is passed on unchanged, after gunzip, as the "results" extra.
        String json = "{\"responseData\":{\"results\":[]}}";
        PairedPhone.send("/result", gzip(json));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(json, intent.getStringExtra("results"));
    }

    @Test
    public void pageFromThePhoneIsStoredAndOpensTheBrowser() {
        launch();
        // Opens an address first, then consumes that start, so the check below sees only the start
        // that the page causes.
        activity.openAndDetect("example.com");
        opened(activity);
        PairedPhone.send("/html", gzip("<p>Hello</p>"));
        // The page is stored under "html" in the default preferences, and the browser opens again
        // with the address already given.
        assertEquals("<p>Hello</p>",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("html", null));
        assertEquals("http://example.com", opened(activity));
    }

    @Test
    public void buttonsNameTheReachableNodesWithACapability() {
        // Node "a" has both capabilities and node "b" has only the first. Toasts list the names of
        // the matching nodes.
        PairedPhone.connect("a", "Garden", "capability_1", "capability_2");
        PairedPhone.connect("b", "Kitchen", "capability_1");
        launch();
        activity.findViewById(R.id.capability_2_btn).performClick();
        assertEquals("Connected: Garden", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.capabilities_1_and_2_btn).performClick();
        String both = ShadowToast.getTextOfLatestToast();
        // The combined button lists both nodes, even though Kitchen lacks capability_2, and their
        // order is not fixed.
        assertTrue(both, both.equals("Connected: Garden, Kitchen") || both.equals("Connected: Kitchen, Garden"));

        // Once "a" is gone, no node has capability_2.
        PairedPhone.disconnect("a");
        activity.findViewById(R.id.capability_2_btn).performClick();
        assertEquals(activity.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decompressGivesNullForBytesThatAreNotGzip() {
        assertEquals("page", MainActivity.decompressString(gzip("page")));
        // Plain bytes that are not gzip make decompress return null rather than throw.
        assertNull(MainActivity.decompress("page".getBytes()));
    }
}
