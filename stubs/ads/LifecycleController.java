/*
 * Stand-in for the ad SDK's banner view (the SDK is not served here): a plain view that loads
 * nothing, measures as a banner does (its container's width, 50dp high) and only follows its
 * screen's pause, resume and destroy.
 */
package ads;

import android.content.Context;
import android.view.View;

public final class LifecycleController extends View {

    public boolean paused;
    public boolean destroyed;

    public LifecycleController(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
