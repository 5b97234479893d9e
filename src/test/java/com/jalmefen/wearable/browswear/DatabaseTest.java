/*
 * Tests Database on Robolectric's application context: history stores each address once, newest
 * first and cut to the requested count, while bookmarks ignore duplicates, come back sorted by
 * address and can be removed.
 */
package com.jalmefen.wearable.browswear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Database database = new Database(RuntimeEnvironment.getApplication());

    @Test
    public void historyKeepsEachAddressOnceNewestFirstUpToTheLimit() throws InterruptedException {
        // Inserts addresses 0 to 21; the 2 ms pause gives each insert a distinct, later time,
        // which newest-first ordering depends on.
        for (int i = 0; i < 22; i++) {
            database.insertUrl("http://" + i + ".example");
            Thread.sleep(2);
        }
        // Re-inserting 5 moves it to the front instead of adding a second row.
        database.insertUrl("http://5.example");
        // Newest first, the order is 5, then 21 down to 6 (16 entries), then 4, 3 and 2, which
        // makes 20. Addresses 1 and 0 fall past the limit.
        String[] history = database.getHistory(20);
        assertEquals(20, history.length);
        assertEquals("http://5.example", history[0]);
        assertEquals("http://21.example", history[1]);
        assertEquals("http://2.example", history[19]);
    }

    @Test
    public void bookmarksComeInAddressOrderAndCanBeRemoved() {
        database.addBookmark("http://c.example");
        database.addBookmark("http://a.example");
        database.addBookmark("http://b.example");
        // The second "a" is ignored, so three bookmarks remain, in address order rather than
        // insert order.
        database.addBookmark("http://a.example");
        assertArrayEquals(new String[]{"http://a.example", "http://b.example", "http://c.example"},
                database.getBookmarks());
        database.removeBookmark("http://b.example");
        assertFalse(database.hasBookmark("http://b.example"));
        assertTrue(database.hasBookmark("http://c.example"));
        assertEquals(2, database.getBookmarks().length);
    }
}
