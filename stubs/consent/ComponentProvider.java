/*
 * Stand-in for the consent SDK's component provider (the SDK is not served here): one per
 * application, handing out its app component and its form source.
 */
package consent;

import android.app.Application;
import android.content.Context;

import java.util.function.Supplier;

public final class ComponentProvider {

    private static ComponentProvider instance;

    public final Application application;
    public final Supplier<AppComponent> appComponentProvider;
    public final Supplier<ConsentFormSource> formSourceProvider;

    private ComponentProvider(Application application) {
        this.application = application;
        AppComponent appComponent = new AppComponent(application);
        ConsentFormSource formSource = new ConsentFormSource(this);
        this.appComponentProvider = () -> appComponent;
        this.formSourceProvider = () -> formSource;
    }

    public static synchronized ComponentProvider from(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ComponentProvider(application);
        }
        return instance;
    }
}
