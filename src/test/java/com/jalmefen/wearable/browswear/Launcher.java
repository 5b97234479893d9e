package com.jalmefen.wearable.browswear;

import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric, the watch's host here, with one phone connected, and prints the menu it shows.
 * Left out of the test run; the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // The same single, non-premium phone the tests use.
        PairedPhone.reset();
        PairedPhone.connect("phone", "Phone");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WearableListView list = (WearableListView) activity.findViewById(R.id.mainList);
        // Only the rows laid out in the list's first child are printed.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(((TextView) rows.getChildAt(i)).getText());
        }
    }
}
