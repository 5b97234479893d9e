package com.jalmefen.wearable.browswear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PairedPhone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/** What the tests share: the phone's gzip, waiting for worker threads, and the rows of a WearableListView. */
final class Helpers {
    private Helpers() {
    }

    /** A new pairing with one phone node; premium only when a test asks for it. */
    static void pairPhone(boolean premium) {
        PairedPhone.reset();
        PairedPhone.connect("phone", "Phone");
        if (premium) {
            PairedPhone.sync(premium());
        }
    }

    static DataMap premium() {
        DataMap settings = new DataMap();
        settings.putBoolean("premium", true);
        return settings;
    }

    static byte[] gzip(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            // UTF-8 is named so the bytes do not depend on the platform charset.
            zip.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail here; this only turns the checked exception
            // into a test failure.
            throw new AssertionError(e);
        }
        // Read only after try-with-resources has closed the stream, which writes the gzip trailer.
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds, for the app's worker threads; fails after about 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms give the limit of about 10 s. Idling each round runs UI work the
        // worker threads posted.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so posted UI work is done before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Counts messages the phone got on the path. Null data matches any payload; otherwise the
     * payload must equal the text as decoded with the platform charset.
     */
    static int sent(String path, String data) {
        int count = 0;
        for (PairedPhone.Message message : PairedPhone.received()) {
            if (message.path.equals(path) && (data == null || data.equals(new String(message.data)))) {
                count++;
            }
        }
        return count;
    }

    /** The address of the browser that the activity opened last. */
    static String opened(Activity activity) {
        // Each started intent is taken once, so repeated calls check successive launches. If
        // nothing was started this fails on the null intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserMainActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    static List<String> rows(WearableListView list) {
        // Reads only the rows laid out in the list's first child.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static void tapRow(WearableListView list, int row) {
        ((ViewGroup) list.getChildAt(0)).getChildAt(row).performClick();
        // Click handlers post to the main looper, so it is idled before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
