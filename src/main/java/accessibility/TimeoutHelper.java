/*
 * Asks the accessibility service how long a message bar showing icons and text should stay up,
 * starting from the caller's duration in milliseconds; this needs API level 29.
 */
package accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.RequiresApi;

/**
 * The accessibility service's recommended display time for a message bar.
 */
public final class TimeoutHelper {

    private TimeoutHelper() {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static int recommendedTimeout(AccessibilityManager manager, int duration) {
        // The flags tell the service that the bar shows both icons and text; the result is the
        // duration given or a longer one that the user's accessibility settings ask for.
        return manager.getRecommendedTimeoutMillis(duration,
                AccessibilityManager.FLAG_CONTENT_ICONS | AccessibilityManager.FLAG_CONTENT_TEXT);
    }
}
