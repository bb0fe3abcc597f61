/*
 * Keeps an animated drawable's tint in step with a tinted wrapper while it runs. At start it fixes
 * one color resolved from the wrapper's current state set, and at end it restores the full color
 * state list so later state changes resolve again; with no tint list, both callbacks leave the
 * drawable alone.
 */
package app.drawable.wrap;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;
import tint.TintedDrawable;

/**
 * Class to handle tint application during animation callbacks
 */
public final class TintAnimationCallback extends Animatable2.AnimationCallback {
    public final TintedDrawable tintedDrawable;
    
    public TintAnimationCallback(TintedDrawable tintedDrawable) {
        this.tintedDrawable = tintedDrawable;
    }
    
    @Override
    public void onAnimationStart(Drawable drawable) {
        ColorStateList tintList = tintedDrawable.state.tintList;
        if (tintList != null) {
            // The list's default color is used when the current state set matches none of its
            // entries.
            DrawableCompat.setTint(drawable, tintList.getColorForState(
                    tintedDrawable.state.stateSet, tintList.getDefaultColor()));
        }
    }
    
    @Override
    public void onAnimationEnd(Drawable drawable) {
        ColorStateList tintList = tintedDrawable.state.tintList;
        if (tintList != null) {
            DrawableCompat.setTintList(drawable, tintList);
        }
    }
}
