/*
 * Stand-in for the consent SDK's form error under its other name (the SDK is not served here).
 */
package y2;

import consent.ConsentFormError;

public final class i0_2 extends ConsentFormError {

    public i0_2(String message, int code) {
        super(message, code);
    }

    public ConsentFormError a() {
        return toError();
    }
}
