/*
 * Stand-in for the consent SDK's form builder (the SDK is not served here): the component
 * provider and the consent information a form is built from.
 */
package consent;

public final class ConsentFormBuilder {

    public final ComponentProvider provider;
    public ConsentInfo info;

    public ConsentFormBuilder(ComponentProvider provider) {
        this.provider = provider;
    }
}
