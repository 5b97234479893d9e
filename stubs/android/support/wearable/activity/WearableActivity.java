// Stand-in for the Wearable Support Library's WearableActivity (not served by any registry here). Ambient mode is
// the watch's: this records that the activity asked for it.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
    private boolean ambientEnabled;

    public final void setAmbientEnabled() {
        ambientEnabled = true;
    }

    public final boolean isAmbientEnabled() {
        return ambientEnabled;
    }
}
