/*
 * Draws a wrapped drawable and forwards bounds, alpha and colour filter to it, with every call
 * doing nothing when that drawable is null. The wrapped drawable's redraw and scheduling requests
 * come back through the callback methods and are raised as this drawable's own, so the view
 * holding the wrapper redraws.
 */
package graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws the one it wraps, and passes that one's invalidations on as its own.
 */
public class BaseDrawable extends Drawable implements Drawable.Callback {

    public Drawable wrappedDrawable;
    /**
     * The callback is this drawable itself, the same one the constructor registers on the wrapped
     * drawable.
     */
    public final Drawable.Callback callback = this;

    public BaseDrawable(Drawable drawable) {
        this.wrappedDrawable = drawable;
        if (drawable != null) {
            // Registering as the callback routes the wrapped drawable's invalidations through
            // invalidateDrawable below.
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrappedDrawable != null) {
            wrappedDrawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // With nothing wrapped, the wrapper draws nothing, so it reports itself as fully
        // transparent.
        return wrappedDrawable != null ? wrappedDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The source drawable is ignored; any request from the wrapped one redraws the whole
        // wrapper.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
