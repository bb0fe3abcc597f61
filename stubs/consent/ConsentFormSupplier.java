/*
 * Stand-in for the consent SDK's form factory (the SDK is not served here): each get() makes a
 * new form for the consent information.
 */
package consent;

import java.util.function.Supplier;

public final class ConsentFormSupplier implements Supplier<ConsentForm> {

    public final ComponentProvider provider;
    public final ConsentInfo info;

    public ConsentFormSupplier(ComponentProvider provider, ConsentInfo info) {
        this.provider = provider;
        this.info = info;
    }

    @Override
    public ConsentForm get() {
        ConsentForm form = new ConsentForm(provider, info);
        form.webViewProvider = new WebViewProvider(form);
        return form;
    }
}
