/*
 * Stand-in for the consent SDK's application component (the SDK is not served here): its task
 * runner and the consent preferences, where "consent_status" is kept.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

import tasks.TaskRunner;

public final class AppComponent {

    public static final String PREFERENCES = "consent_preferences";

    public final TaskRunner taskRunner = new TaskRunner();
    public final SharedPreferences preferences;

    public AppComponent(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
