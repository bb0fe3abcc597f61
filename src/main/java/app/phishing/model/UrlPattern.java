/*
 * A serializable value object that ties a domain to a pattern string, a brand name and a category,
 * and is carried inside UrlCheckResult.
 */
package app.phishing.model;

import java.io.Serializable;

public final class UrlPattern implements Serializable {

    public String domain;
    public String pattern;
    public String brandName;
    public String category;
    public boolean secure;

    public UrlPattern(String domain, String pattern, String brandName, String category) {
        this.domain = domain;
        this.pattern = pattern;
        this.brandName = brandName;
        this.category = category;
        // Every new pattern starts out secure, and callers that read a stored flag overwrite it
        // afterwards.
        this.secure = true;
    }

    @Override
    public final String toString() {
        // Only the domain and brand name are printed.
        return "UrlPattern{domain='" + this.domain + "', brandName='" + this.brandName + "'}";
    }

}
