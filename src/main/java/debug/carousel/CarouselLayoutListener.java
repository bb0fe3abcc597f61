/*
 * Watches a view's bounds and, when any of the four edges moved, posts DeferredStep(7, manager) to
 * the view's message queue so it runs after the current layout pass. Both kinds behave the same.
 */
package debug.carousel;

import android.view.View;
import app.listeners.DeferredStep;


public final class CarouselLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final CarouselLayoutManager manager;

    public CarouselLayoutListener(CarouselLayoutManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int i = this.kind;
        CarouselLayoutManager manager = this.manager;
        switch (i) {
            case 0:
                // Layout passes that leave the bounds unchanged post nothing, which stops the step
                // from repeating on every layout.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // post defers the step to the UI thread's queue instead of running it inside
                    // the layout callback.
                    v.post(new DeferredStep(7, manager));
                }
                break;
            default:
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    v.post(new DeferredStep(7, manager));
                }
                break;
        }
    }
}
