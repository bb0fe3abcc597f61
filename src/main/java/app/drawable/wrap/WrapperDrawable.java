package app.drawable.wrap;

import android.graphics.drawable.Drawable;

import graphics.BaseDrawable;

/**
 * A wrapper whose copies, made through its constant state, wrap fresh copies of the drawable.
 */
public final class WrapperDrawable extends BaseDrawable {

    public WrapperDrawable(Drawable drawable) {
        super(drawable);
    }

    /**
     * Returns null when nothing is wrapped or the wrapped drawable has no constant state, so
     * copies are then impossible.
     */
    @Override
    public Drawable.ConstantState getConstantState() {
        Drawable.ConstantState state = wrappedDrawable != null ? wrappedDrawable.getConstantState() : null;
        return state != null ? new WrappedConstantState(state) : null;
    }
}
