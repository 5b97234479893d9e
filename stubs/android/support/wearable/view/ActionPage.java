// Stand-in for the Wearable Support Library's ActionPage (not served by any registry here): a tappable page that
// shows an image above a label.
package android.support.wearable.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionPage extends LinearLayout {
    private final ImageView image;
    private final TextView label;

    public ActionPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(image);
        addView(label);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }
}
