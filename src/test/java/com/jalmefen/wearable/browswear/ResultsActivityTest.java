/*
 * Robolectric tests of ResultsActivity, one list screen for history, bookmarks or search results,
 * chosen by the extra it is started with. Each test writes to Database or passes JSON, launches
 * with the phone's premium flag, and checks the rows, the toast, whether the activity is finishing
 * and which address a tapped row opens.
 */
package com.jalmefen.wearable.browswear;

import static com.jalmefen.wearable.browswear.Helpers.opened;
import static com.jalmefen.wearable.browswear.Helpers.rows;
import static com.jalmefen.wearable.browswear.Helpers.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.wearable.view.WearableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {
    private ResultsActivity activity;

    /**
     * A null value sends the extra as the boolean flag true; otherwise the string itself is sent,
     * which search results need.
     */
    private WearableListView launch(boolean premium, String extra, String value) {
        Helpers.pairPhone(premium);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class);
        if (value == null) {
            intent.putExtra(extra, true);
        } else {
            intent.putExtra(extra, value);
        }
        activity = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        return (WearableListView) activity.findViewById(R.id.list);
    }

    /**
     * Each call opens the same application database, so rows written before launch are what the
     * activity reads.
     */
    private Database database() {
        return new Database(RuntimeEnvironment.getApplication());
    }

    @Test
    public void historyListsVisitedAddressesNewestFirstAndOpensOne() throws InterruptedException {
        // The pause makes b newer. Rows show the address without its scheme, with b first and a
        // "Clear history" row last, while a tap opens the full address.
        database().insertUrl("http://a.example");
        Thread.sleep(5);
        database().insertUrl("https://b.example/page");
        WearableListView list = launch(false, "history", null);
        assertEquals(Arrays.asList("b.example/page", "a.example", "Clear history"), rows(list));
        tapRow(list, 1);
        assertEquals("http://a.example", opened(activity));
    }

    @Test
    public void clearHistoryRowEmptiesHistory() {
        database().insertUrl("http://a.example");
        WearableListView list = launch(false, "history", null);
        // With one entry, row 1 is "Clear history"; after the tap, getHistory returns null rather
        // than an empty array, and the screen closes.
        tapRow(list, 1);
        assertNull(database().getHistory(20));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyHistoryTellsThereAreNoItemsAndCloses() {
        launch(false, "history", null);
        assertEquals(activity.getString(R.string.noItems), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarksArePremiumOnly() {
        database().addBookmark("http://a.example");
        // Without premium, the screen shows the premium toast and closes even though a bookmark
        // exists.
        launch(false, "bookmarks", null);
        assertEquals(activity.getString(R.string.premiumFeature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumBookmarksAreListedInAddressOrderAndOpen() {
        // Inserted as b then a but listed a then b; no clear row follows, and row 1 opens b.
        database().addBookmark("http://b.example");
        database().addBookmark("http://a.example");
        WearableListView list = launch(true, "bookmarks", null);
        assertEquals(Arrays.asList("a.example", "b.example"), rows(list));
        tapRow(list, 1);
        assertEquals("http://b.example", opened(activity));
    }

    @Test
    public void noBookmarksTellsThereAreNoItems() {
        launch(true, "bookmarks", null);
        assertEquals(activity.getString(R.string.noItems), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchResultsShowRenderedTitlesAndOpenTheirAddress() {
        // Titles are HTML: the bold tags are dropped and &amp; becomes "&".
        WearableListView list = launch(false, "results", "{\"responseData\":{\"results\":["
                + "{\"title\":\"<b>Watch</b> news\",\"url\":\"http://news.example/w\"},"
                + "{\"title\":\"Straps &amp; bands\",\"url\":\"http://straps.example\"}]}}");
        assertEquals(Arrays.asList("Watch news", "Straps & bands"), rows(list));
        tapRow(list, 1);
        assertEquals("http://straps.example", opened(activity));
    }
}
