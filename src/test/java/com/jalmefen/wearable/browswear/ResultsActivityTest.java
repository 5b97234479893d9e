package com.jalmefen.wearable.browswear;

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

    private WearableListView launch(String extra, String value) {
        Helpers.pairPhone(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class);
        if (value == null) {
            intent.putExtra(extra, true);
        } else {
            intent.putExtra(extra, value);
        }
        activity = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        return (WearableListView) activity.findViewById(R.id.list);
    }

    private Database database() {
        return new Database(RuntimeEnvironment.getApplication());
    }

    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserMainActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void historyListsVisitedAddressesNewestFirstAndOpensOne() throws InterruptedException {
        database().insertUrl("http://a.example");
        Thread.sleep(5);
        database().insertUrl("https://b.example/page");
        WearableListView list = launch("history", null);
        assertEquals(Arrays.asList("b.example/page", "a.example", "Clear history"), rows(list));
        tapRow(list, 1);
        assertEquals("http://a.example", opened());
    }

    @Test
    public void clearHistoryRowEmptiesHistory() {
        database().insertUrl("http://a.example");
        WearableListView list = launch("history", null);
        tapRow(list, 1);
        assertNull(database().getHistory(20));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyHistoryTellsThereAreNoItemsAndCloses() {
        launch("history", null);
        assertEquals(activity.getString(R.string.noItems), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarksArePremiumOnly() {
        database().addBookmark("http://a.example");
        launch("bookmarks", null);
        assertEquals(activity.getString(R.string.premiumFeature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private WearableListView launchPremiumBookmarks() {
        Helpers.pairPhone(true);
        activity = Robolectric.buildActivity(ResultsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class).putExtra("bookmarks", true))
                .setup().get();
        return (WearableListView) activity.findViewById(R.id.list);
    }

    @Test
    public void premiumBookmarksAreListedInAddressOrderAndOpen() {
        database().addBookmark("http://b.example");
        database().addBookmark("http://a.example");
        WearableListView list = launchPremiumBookmarks();
        assertEquals(Arrays.asList("a.example", "b.example"), rows(list));
        tapRow(list, 1);
        assertEquals("http://b.example", opened());
    }

    @Test
    public void noBookmarksTellsThereAreNoItems() {
        launchPremiumBookmarks();
        assertEquals(activity.getString(R.string.noItems), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchResultsShowRenderedTitlesAndOpenTheirAddress() {
        WearableListView list = launch("results", "{\"responseData\":{\"results\":["
                + "{\"title\":\"<b>Watch</b> news\",\"url\":\"http://news.example/w\"},"
                + "{\"title\":\"Straps &amp; bands\",\"url\":\"http://straps.example\"}]}}");
        assertEquals(Arrays.asList("Watch news", "Straps & bands"), rows(list));
        tapRow(list, 1);
        assertEquals("http://straps.example", opened());
    }
}
