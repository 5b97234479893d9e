/*
 * Provides a Drawable placeholder tied to an image URL, which draws nothing until setImage
 * supplies the decoded bytes. Callers match a loaded image to its drawable with represents or
 * getUrl, then call setImage, which decodes the bytes and sets the bounds from the given maximum
 * size and the parent view's width. draw, getOpacity and the intrinsic sizes all depend on whether
 * a bitmap has been decoded yet.
 */
package com.jalmefen.wearable.browswear;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DelayedDrawable extends Drawable {
        private Bitmap bitmap;
        private final String url;
        private final View parent;
        public DelayedDrawable (String url, View parent){
            this.url=url;
            this.parent=parent;
        }
        public boolean represents(String url){
            return this.url.equals(url);
        }
        /**
         * If decoding fails the bitmap stays null and the bounds are left unchanged, so nothing is
         * drawn.
         */
        public void setImage(byte[] data,int maxWidth, int maxHeight) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            if (bitmap!=null){
                int w= maxWidth,h= maxHeight;
                // shrink to the parent's width, keeping the aspect ratio
                if (parent.getWidth()<w){
                    w=parent.getWidth();
                    h=(int)(w/(bitmap.getWidth()/(float)bitmap.getHeight()));
                }
                setBounds(0,0,w,h);
            }
        }
        @Override
        public void draw(Canvas canvas) {
            if (bitmap!=null){
                Paint p = new Paint();
                p.setFilterBitmap(true);
                // Scales the whole bitmap into the bounds that setImage set, with filtering to
                // smooth the scaling.
                canvas.drawBitmap(bitmap,null,getBounds(),p);
            }
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reports opaque only for a decoded bitmap that has no alpha channel, and translucent
            // in every other case, including before loading.
            if (bitmap!=null && !bitmap.hasAlpha())
                return PixelFormat.OPAQUE;
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            if (bitmap!=null) return bitmap.getWidth();
            return super.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            if (bitmap!=null) return bitmap.getHeight();
            return super.getIntrinsicHeight();
        }

    public String getUrl() {
        return url;
    }
}
