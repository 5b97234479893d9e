/*
 * Checks that DelayedDrawable sizes an image from the width and height given to setImage, keeps
 * that size when the list is wide enough, and otherwise scales it down to the list width at the
 * same aspect ratio.
 */
package com.jalmefen.wearable.browswear;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DelayedDrawableTest {

    /**
     * A plain View laid out at the given width, 400 tall, serves as the list. The declared size
     * 200x50 is passed with the bytes, and the resulting bounds are returned.
     */
    private Rect shown(int listWidth, byte[] png) {
        View list = new View(RuntimeEnvironment.getApplication());
        list.layout(0, 0, listWidth, 400);
        DelayedDrawable image = new DelayedDrawable("http://example.com/a.png", list);
        image.setImage(png, 200, 50);
        return image.getBounds();
    }

    @Test
    public void imageKeepsItsSizeInAWideListAndShrinksInANarrowOneKeepingItsShape() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The real bitmap is 40x10, but the bounds follow the declared 200x50. In the 300-wide
        // list this stays 200x50; in the 100-wide list it is scaled by 100/200 to 100x25.
        Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(new Rect(0, 0, 200, 50), shown(300, png.toByteArray()));
        assertEquals(new Rect(0, 0, 100, 25), shown(100, png.toByteArray()));
    }
}
