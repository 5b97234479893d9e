/*
 * Robolectric tests drive BrowserMainActivity against PairedPhone, a simulated phone connection
 * that records every message the watch sends. open() pairs a fresh phone, syncs any settings,
 * starts the activity with a "url" extra, and waits until the activity has sent that address on
 * "/url". load() then plays the phone's gzipped "/html" reply and waits for the "/image" request
 * that follows a rendered page. The helpers read the result through the list adapter, the pager
 * and the toasts. close() runs after every test so that no activity is left running into the next
 * one.
 */
package com.jalmefen.wearable.browswear;

import static com.jalmefen.wearable.browswear.Helpers.gzip;
import static com.jalmefen.wearable.browswear.Helpers.sent;
import static com.jalmefen.wearable.browswear.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.GridViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PairedPhone;
import com.jalmefen.wearable.browswear.fragments.BrowserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BrowserMainActivityTest {
    /**
     * Default page address: relative links and image addresses resolve against it, and the
     * empty-page error quotes it.
     */
    private static final String URL = "http://example.com";
    private ActivityController<BrowserMainActivity> controller;
    private BrowserMainActivity activity;

    private void open(DataMap settings) throws InterruptedException {
        open(settings, URL);
    }

    /**
     * Pairing resets PairedPhone, so the counts from sent() see only this test's messages;
     * settings are synced before the activity is built so that it can read them at startup.
     */
    private void open(DataMap settings, String url) throws InterruptedException {
        Helpers.pairPhone(false);
        if (settings != null) {
            PairedPhone.sync(settings);
        }
        controller = Robolectric.buildActivity(BrowserMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserMainActivity.class).putExtra("url", url));
        activity = controller.setup().get();
        // The request goes out from the app's worker thread, so this polls until exactly one
        // "/url" message carries this address.
        waitFor(() -> sent("/url", url) == 1);
    }

    /** Closes the browser, so that its redraw thread ends and lays out no stale views in a later test. */
    @After
    public void close() {
        // Skips activities that a test has already destroyed itself, and tests that never called
        // open().
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The phone sends the page; the browser shows it and then asks for its images. */
    private void load(String html) throws InterruptedException {
        PairedPhone.send("/html", gzip(html));
        // A null data argument matches an "/image" message with any payload; the first one shows
        // the page has been parsed.
        waitFor(() -> sent("/image", null) == 1);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.textList);
    }

    /**
     * Builds a new view for each row by calling getView with no recycled view, so text and size
     * come straight from the adapter and not from what the ListView has laid out.
     */
    private List<TextView> paragraphs() {
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            views.add((TextView) list().getAdapter().getView(i, null, list()));
        }
        return views;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : paragraphs()) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the payload of the first "/image" message after parsing and re-serializing it as
     * JSON, or null if none was sent; callers strip the escaped slashes before comparing.
     */
    private String imageRequest() throws Exception {
        for (PairedPhone.Message message : PairedPhone.received()) {
            if (message.path.equals("/image")) {
                return new JSONArray(new String(message.data)).toString();
            }
        }
        return null;
    }

    @Test
    public void openingAPageRecordsItAndAsksThePhoneForIt() throws InterruptedException {
        open(null);
        // History holds exactly the opened address, and the first message went to the node
        // "phone".
        assertEquals(Arrays.asList(URL), Arrays.asList(new Database(activity).getHistory(20)));
        assertEquals("phone", PairedPhone.received().get(0).nodeId);
        GridViewPager pager = (GridViewPager) activity.findViewById(R.id.pager);
        // The pager holds two columns, starts on the page column (0, 0), and shows that page's
        // first child.
        assertEquals(2, pager.getChildCount());
        assertEquals(new Point(0, 0), pager.getCurrentItem());
        assertEquals(View.VISIBLE, ((ViewGroup) pager.getChildAt(0)).getChildAt(0).getVisibility());
    }

    @Test
    public void pageShowsItsParagraphsAtTheSyncedFontSizeAndAsksForItsImages() throws Exception {
        DataMap settings = new DataMap();
        settings.putString("fontSize", "20");
        open(settings);
        // The title, style, script and whitespace-only paragraph produce no text; the link keeps
        // only its label, and the image becomes one object-replacement character.
        load("<html><head><title>Title</title><style>p{}</style></head><body>"
                + "<p>First <a href=\"/about\">about</a></p><script>var x;</script>"
                + "<p>Second <img src=\"pic.png\"></p>\n<p>\n</p></body></html>");
        assertEquals(Arrays.asList("First about", "Second \uFFFC"), texts());
        // The synced value "20" is a string and is read as scaled pixels, so the expected size is
        // converted with the device's display metrics.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                activity.getResources().getDisplayMetrics());
        assertEquals(size, paragraphs().get(0).getTextSize(), 0.01f);
        assertEquals("[\"http://example.com/pic.png\"]", imageRequest().replace("\\/", "/"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    /**
     * Clicks the first clickable span that covers the label's first character in paragraph 0. It
     * returns the "url" extra of the activity that click started, or null if the click started
     * none; reading the started activity consumes it, so each call sees only its own click.
     */
    private String click(String label) throws InterruptedException {
        TextView view = paragraphs().get(0);
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(label);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        spans[0].onClick(view);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("url");
    }

    @Test
    public void linksOpenTheirAbsoluteAddressExceptAnchorsAndTheRoot() throws Exception {
        open(null);
        // "//cdn.example/x" takes the page's http scheme, while "/y" and "z" both land on
        // example.com because the page sits at the root. The "#top" and "/" links start nothing.
        load("<p><a href=\"//cdn.example/x\">cdn</a> <a href=\"/y\">root</a> <a href=\"z\">here</a> "
                + "<a href=\"https://other.example/\">other</a> <a href=\"#top\">top</a> <a href=\"/\">home</a></p>");
        assertEquals("http://cdn.example/x", click("cdn"));
        assertEquals("http://example.com/y", click("root"));
        assertEquals("http://example.com/z", click("here"));
        assertEquals("https://other.example/", click("other"));
        assertNull(click("top"));
        assertNull(click("home"));
    }

    @Test
    public void relativeAddressesResolveAgainstThePagesFolder() throws Exception {
        // The folder of /docs/page.html is /docs/, so "next.html" becomes /docs/next.html and
        // "pic.png" becomes /docs/pic.png.
        open(null, "http://example.com/docs/page.html");
        load("<p><a href=\"next.html\">next</a> <img src=\"pic.png\"></p>");
        assertEquals("http://example.com/docs/next.html", click("next"));
        assertEquals("[\"http://example.com/docs/pic.png\"]", imageRequest().replace("\\/", "/"));
    }

    /**
     * Counts threads that did not exist in the snapshot and have any stack frame whose class name
     * starts with BrowserFragment, which includes its nested classes.
     */
    private int newRedrawThreads(Set<Thread> before) {
        int count = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (before.contains(thread.getKey())) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(BrowserFragment.class.getName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void onlyTheShownPageKeepsRedrawingUntilTheBrowserCloses() throws InterruptedException {
        // Snapshot taken before opening, so threads left by the runner or earlier tests are not
        // counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        open(null);
        load("<p>One</p>");
        PairedPhone.send("/html", gzip("<p>Two</p>"));
        // A second "/image" request means the second page has replaced the first.
        waitFor(() -> sent("/image", null) == 2);
        // Waits until at most one thread remains, then requires exactly one: the first page's
        // thread has to stop while the shown page's thread keeps running.
        waitFor(() -> newRedrawThreads(before) <= 1);
        assertEquals(1, newRedrawThreads(before));
        controller.pause().stop().destroy();
        waitFor(() -> newRedrawThreads(before) == 0);
        assertEquals(0, newRedrawThreads(before));
    }

    @Test
    public void emptyPageShowsTheErrorWithTheAddress() throws InterruptedException {
        open(null);
        // An empty page yields a single paragraph, the error message followed by the address.
        load("");
        assertEquals(Arrays.asList("Nothing could be loaded from " + URL), texts());
    }

    @Test
    public void imagesFromThePhoneFillEveryPlaceholderShrunkToTheList() throws Exception {
        open(null);
        // a.png appears twice and b.png once; only a.png is answered, so the b.png placeholder
        // keeps an empty Rect.
        load("<p><img src=\"/a.png\"> <img src=\"/b.png\"> <img src=\"/a.png\"></p>");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is 64x32, but the declared size is 640x320. The bounds follow the declared
        // 2:1 shape shrunk to the list width, so a 320-wide list gives 320x160 for each a.png
        // placeholder.
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject image = new JSONObject().put("url", URL + "/a.png").put("width", 640).put("height", 320)
                .put("data", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        PairedPhone.send("/image", gzip(new JSONArray().put(image).toString()));

        int width = list().getWidth();
        // The list must be narrower than 640 so that the shrinking is actually exercised.
        assertTrue(width > 0 && width < 640);
        List<Rect> bounds = new ArrayList<>();
        for (ImageSpan span : ((Spanned) paragraphs().get(0).getText()).getSpans(0, 10, ImageSpan.class)) {
            bounds.add(span.getDrawable().getBounds());
        }
        assertEquals(Arrays.asList(new Rect(0, 0, width, width / 2), new Rect(), new Rect(0, 0, width, width / 2)),
                bounds);
    }

    /**
     * A swipe from x=300 to x=20 within 50 ms moves the pager to column 1. The helper returns that
     * column's page, which label() and image() read as an ImageView at index 0 and a TextView at
     * index 1.
     */
    private ViewGroup bookmarkPage(GridViewPager pager) {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 100, 0));
        assertEquals(new Point(1, 0), pager.getCurrentItem());
        return (ViewGroup) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
    }

    /**
     * Idling the main looper runs the work the click posted before the latest toast is read.
     */
    private String tap(ViewGroup page) {
        page.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String label(ViewGroup page) {
        return ((TextView) page.getChildAt(1)).getText().toString();
    }

    private int image(ViewGroup page) {
        // Robolectric's shadow gives the resource id that the icon drawable was created from.
        return shadowOf(((android.widget.ImageView) page.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void premiumBookmarkActionAddsAndRemovesThePage() throws InterruptedException {
        // open() pairs a non-premium phone, then the synced premium flag turns premium on.
        open(Helpers.premium());
        GridViewPager pager = (GridViewPager) activity.findViewById(R.id.pager);
        ViewGroup page = bookmarkPage(pager);
        assertEquals("Add bookmark", label(page));
        assertEquals(R.drawable.ic_favorite_white_48dp, image(page));

        assertEquals(activity.getString(R.string.bookmarkAdded), tap(page));
        assertTrue(new Database(activity).hasBookmark(URL));
        // Adding a bookmark returns the pager to the page column and flips the label and icon to
        // their remove versions.
        assertEquals(new Point(0, 0), pager.getCurrentItem());
        assertEquals("Remove bookmark", label(page));
        assertEquals(R.drawable.ic_favorite_remove_white_48dp, image(page));

        assertEquals(activity.getString(R.string.bookmarkRemoved), tap(page));
        assertFalse(new Database(activity).hasBookmark(URL));
        assertEquals("Add bookmark", label(page));
    }

    @Test
    public void bookmarkActionIsPremiumOnly() throws InterruptedException {
        open(null);
        ViewGroup page = bookmarkPage((GridViewPager) activity.findViewById(R.id.pager));
        // Without premium, the tap only shows the premium toast: nothing is stored and the label
        // stays the same.
        assertEquals(activity.getString(R.string.premiumFeature), tap(page));
        assertFalse(new Database(activity).hasBookmark(URL));
        assertEquals("Add bookmark", label(page));
    }

    @Test
    public void unreachablePhoneShowsTheConnectionError() throws InterruptedException {
        open(null);
        // Reports a failed Play Services connection to the activity directly.
        activity.onConnectionFailed(new ConnectionResult(7));
        // After the failure the activity sends an "/image" request with an empty JSON array;
        // waiting for it means the error page has been built.
        waitFor(() -> sent("/image", "[]") == 1);
        assertEquals(Arrays.asList(activity.getString(R.string.errorSmartphoneConnection)), texts());
    }
}
