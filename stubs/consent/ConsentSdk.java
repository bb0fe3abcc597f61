/*
 * Stand-in for the consent SDK's main-thread handler (the SDK is not served here).
 */
package consent;

import android.os.Handler;
import android.os.Looper;

public final class ConsentSdk {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConsentSdk() {
    }
}
