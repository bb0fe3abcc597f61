package app.phishing.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Checked URL record - stores information about a checked URL and whether it is bookmarked
 */
public final class BookmarkedUrl implements Serializable {

    public long id;                     // Database ID
    public String url;                  // The URL that was checked
    public String domain;               // The domain of the URL
    public int resultType;              // Safe, suspicious, or phishing
    public String explanation;          // Explanation for the result
    public boolean bookmarked;          // Whether the URL is bookmarked
    public Date checkDate;              // When the URL was checked

    /**
     * Used when rebuilding from JSON; checkDate defaults to now but the decoder overwrites it with
     * the stored date.
     */
    public BookmarkedUrl() {
        this.checkDate = new Date();
    }

    /**
     * A new record is never bookmarked and is stamped with the current time; id stays 0 until
     * assigned elsewhere.
     */
    public BookmarkedUrl(String url, String domain, int resultType, String explanation) {
        this.url = url;
        this.domain = domain;
        this.resultType = resultType;
        this.explanation = explanation;
        this.bookmarked = false;
        this.checkDate = new Date();
    }
}
