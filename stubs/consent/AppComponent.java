/*
 * Stand-in for the consent SDK's application component (the SDK is not served here): its task
 * runner and the consent preferences ({@code a.b}), where "consent_status" is kept.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

import tasks.TaskRunner;

public final class AppComponent {

    public static final String PREFERENCES = "consent_preferences";

    public final TaskRunner taskRunner = new TaskRunner();
    public final Store a;

    public AppComponent(Context context) {
        this.a = new Store(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
    }

    public static final class Store {
        public final SharedPreferences b;

        Store(SharedPreferences preferences) {
            this.b = preferences;
        }
    }
}
