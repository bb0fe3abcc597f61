/*
 * Stand-in for the consent SDK's consent information (the SDK is not served here): the page of
 * the consent form and the address it is loaded under.
 */
package consent;

public final class ConsentInfo {

    public final String baseUrl;
    public final String html;

    public ConsentInfo(String baseUrl, String html) {
        this.baseUrl = baseUrl;
        this.html = html;
    }
}
