/*
 * Decodes a raw resource as a Movie; if that fails or gives no size, it decodes the resource as a
 * Bitmap instead. Measuring uses the intrinsic size of whichever was loaded, and drawing stretches
 * it to the view bounds. For a Movie, each draw picks the frame from the time elapsed since the
 * first draw and requests another draw, so the animation loops while the view is drawn.
 */
package com.talsanex.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF resource (android.graphics.Movie), scaled to the view. A resource that is
 * not a GIF is shown as a still image.
 */
public class GifView extends View {

    private Movie movie;
    private Bitmap still;
    private long start;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);   // Movie draws only on a software canvas
    }

    public void setMovieResource(int resId) {
        // Cleared first, so a failed decode cannot leave the previous resource's movie in place.
        movie = null;
        try {
            InputStream in = getResources().openRawResource(resId);
            movie = Movie.decodeStream(in);
            in.close();
        } catch (Exception | LinkageError e) {
            // no GIF decoder here: fall back to the still image
        }
        // A zero size would make onDraw's scale factors infinite, so such a movie is treated as
        // absent.
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
        still = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        // Resetting start makes the new movie begin at its first frame on the next draw.
        start = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = movie != null ? movie.width() : still != null ? still.getWidth() : 0;
        int h = movie != null ? movie.height() : still != null ? still.getHeight() : 0;
        // resolveSize lets an exact or at-most size from the parent override the intrinsic size.
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (still != null) {
            canvas.drawBitmap(still, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else if (movie != null) {
            long now = SystemClock.uptimeMillis();
            // 0 means not started, and the first draw records the start time.
            if (start == 0) {
                start = now;
            }
            // A zero duration, as with a single frame, uses 1000 ms so the modulo never divides by
            // zero.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            // Elapsed time wraps within the duration: 2500 ms into a 1000 ms movie shows the frame
            // at 500 ms.
            movie.setTime((int) ((now - start) % duration));
            canvas.save();
            // Scales the movie's intrinsic size to the view bounds, so a 100 px wide movie in a
            // 300 px view is drawn three times wider.
            canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
            invalidate();   // next frame
        }
    }
}
