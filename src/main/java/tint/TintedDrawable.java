package tint;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import graphics.BaseDrawable;

/**
 * A wrapper that keeps a tint list and the state set it is drawn in.
 */
public final class TintedDrawable extends BaseDrawable {

    public final State state = new State();

    public TintedDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so the view passes each state change down to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // Stored before the null check, so the state set is kept even without a wrapped drawable.
        state.stateSet = stateSet;
        return wrappedDrawable != null && wrappedDrawable.setState(stateSet);
    }

    public static final class State {
        public ColorStateList tintList;
        /**
         * Empty, not null, until the first state change.
         */
        public int[] stateSet = new int[0];
    }
}
