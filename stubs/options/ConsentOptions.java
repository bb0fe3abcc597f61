/*
 * Stand-in for the consent SDK's request parameters (the SDK is not served here).
 */
package options;

public final class ConsentOptions {

    public boolean enabled;

    public ConsentOptions() {
    }

    public ConsentOptions(ConsentOptions other) {
        this.enabled = other.enabled;
    }
}
