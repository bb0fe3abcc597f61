/*
 * Stand-in for the consent SDK's form error (the SDK is not served here): a message and a code.
 */
package consent;

public class ConsentFormError {

    public final String message;
    public final int code;

    public ConsentFormError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    /**
     * The error as the app's failure listener receives it.
     */
    public ConsentFormError toError() {
        return this;
    }
}
