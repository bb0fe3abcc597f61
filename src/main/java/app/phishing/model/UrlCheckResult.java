package app.phishing.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * URL check result - stores information about the results of a URL check
 */
public final class UrlCheckResult implements Serializable {

    /**
     * Result codes; the values are compared directly by callers and passed through the resultType
     * fields here and in BookmarkedUrl.
     */
    public static final int TYPE_SAFE = 1;
    public static final int TYPE_SUSPICIOUS = 2;
    public static final int TYPE_PHISHING = 3;
    public static final int TYPE_ERROR = 4;

    public final String originalUrl;    // The original URL that was checked
    public String cleanedUrl;           // The URL after removing tracking parameters
    public String domain;               // The domain extracted from the URL
    public int resultType;              // SAFE, SUSPICIOUS, PHISHING, or ERROR
    public UrlPattern matchedPattern;   // The pattern that matched (if any)
    public String explanation;          // Explanation for the result type
    public List similarPatterns;    // Similar patterns (for other result types)
    public boolean sslValid;            // Whether the URL has a valid SSL certificate
    public String sslInfo;              // Details about the SSL certificate

    /**
     * Starts with an empty similar-pattern list and an empty SSL info string, so readers never see
     * null for either; resultType stays 0 until a check assigns one.
     */
    public UrlCheckResult(String originalUrl) {
        this.originalUrl = originalUrl;
        this.similarPatterns = new ArrayList();
        this.sslValid = false;
        this.sslInfo = "";
    }

}
