/*
 * Stand-in for the consent SDK's form source (the SDK is not served here): the consent
 * information of the last request, and the builder of forms.
 */
package consent;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public final class ConsentFormSource {

    public final AtomicReference<ConsentInfo> infoRef = new AtomicReference<>();
    public final Supplier<ConsentFormBuilder> builderProvider;

    ConsentFormSource(ComponentProvider provider) {
        this.builderProvider = () -> new ConsentFormBuilder(provider);
    }
}
