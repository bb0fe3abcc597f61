package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a screen's root view by the system bars, so no content lies under them.
 */
public final class EdgeToEdgeListener implements OnApplyWindowInsetsListener {

    /**
     * The screen that installs it (1 history, 2 main, 3 result); the padding is the same for all.
     */
    public EdgeToEdgeListener(int screen) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Replaces any padding the root view had, on all four sides.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // Insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
