/*
 * Lets a drawable be recreated from constant state in two modes chosen by the constructor. In mode
 * 0 each newDrawable call builds a fresh WrapperDrawable around a drawable made from the wrapped
 * ConstantState. In mode 1 the no-argument newDrawable hands back the stored BaseDrawable itself,
 * and the other methods fall back to the base ConstantState behavior or report no changing
 * configurations.
 */
package app.drawable.wrap;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import graphics.BaseDrawable;

/**
 * ConstantState with support for wrapping drawables
 */
public final class WrappedConstantState extends Drawable.ConstantState {
    // 0: wraps another ConstantState; 1: holds a drawable that is handed out as is
    public int mode;
    public final Object wrappedState;
    
    public WrappedConstantState(Drawable.ConstantState state) {
        this.mode = 0;
        this.wrappedState = state;
    }
    
    public WrappedConstantState(BaseDrawable drawable) {
        this.mode = 1;
        this.wrappedState = drawable;
    }
    
    /**
     * The extra int is ignored; this behaves exactly like the one-argument constructor and sets
     * mode 1.
     */
    public WrappedConstantState(BaseDrawable drawable, int extra) {
        this(drawable);
    }
    
    @Override
    public boolean canApplyTheme() {
        if (mode != 0) {
            return super.canApplyTheme();
        }
        return ((Drawable.ConstantState) wrappedState).canApplyTheme();
    }
    
    @Override
    public int getChangingConfigurations() {
        if (mode != 0) {
            return 0;
        }
        return ((Drawable.ConstantState) wrappedState).getChangingConfigurations();
    }
    
    @Override
    public Drawable newDrawable() {
        if (mode != 0) {
            // Every call in mode 1 returns the same instance, so all callers share its state
            // rather than each getting a new drawable.
            return (BaseDrawable) wrappedState;
        }
        WrapperDrawable drawable = new WrapperDrawable(null);
        drawable.wrappedDrawable = ((Drawable.ConstantState) wrappedState).newDrawable();
        // Hooks the inner drawable to the wrapper's callback object; each of the three newDrawable
        // overloads repeats this wiring.
        drawable.wrappedDrawable.setCallback(drawable.callback);
        return drawable;
    }
    
    @Override
    public Drawable newDrawable(Resources resources) {
        if (mode != 0) {
            return super.newDrawable(resources);
        }
        WrapperDrawable drawable = new WrapperDrawable(null);
        drawable.wrappedDrawable = ((Drawable.ConstantState) wrappedState).newDrawable(resources);
        drawable.wrappedDrawable.setCallback(drawable.callback);
        return drawable;
    }
    
    @Override
    public Drawable newDrawable(Resources resources, Resources.Theme theme) {
        if (mode != 0) {
            return super.newDrawable(resources, theme);
        }
        WrapperDrawable drawable = new WrapperDrawable(null);
        drawable.wrappedDrawable = ((Drawable.ConstantState) wrappedState).newDrawable(resources, theme);
        drawable.wrappedDrawable.setCallback(drawable.callback);
        return drawable;
    }
}
