/*
 * Checks that DataLayerListenerService ignores a gzipped "/html" message from the phone but turns
 * a gzipped "/url" message into a start of BrowserMainActivity carrying that address.
 */
package com.jalmefen.wearable.browswear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

    /** Play Services starts the declared service and hands it the phone's message. */
    @Test
    public void addressFromThePhoneOpensTheBrowserInANewTask() {
        DataLayerListenerService service = Robolectric.setupService(DataLayerListenerService.class);
        service.onMessageReceived(new MessageEvent("/html", Helpers.gzip("<p>page</p>")));
        // A page message on its own starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        service.onMessageReceived(new MessageEvent("/url", Helpers.gzip("http://example.com")));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://example.com", intent.getStringExtra("url"));
        // The service starts the activity from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
