/*
 * Holds the result of a certificate check as public flags plus issuer, expiry date and error text,
 * and turns them into one readable line. describe() checks valid first; only a valid certificate
 * gets the trust, issuer, expiry, self-signed and wildcard parts. The expiry countdown comes from
 * getDaysRemaining.
 */
package app.phishing.detect;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Comprehensive SSL certificate information
 */
public final class CertificateInfo {

    // Basic certificate info
    public boolean valid = false;
    public boolean trusted = false;
    public boolean expired = false;
    public boolean selfSigned = false;
    public boolean wildcard = false;

    public String issuer;           // Certificate issuer
    public Date expiryDate;         // Certificate expiry date
    public String errorMessage;     // Error message if invalid

    /**
     * Creates a user-friendly description of the certificate state
     */
    public String describe() {
        if (!valid) {
            return errorMessage != null ?
                    "Invalid certificate: " + errorMessage :
                    "Invalid certificate";
        }

        StringBuilder result = new StringBuilder();
        result.append(trusted ? "Trusted certificate " : "Certificate ");

        if (issuer != null) {
            result.append("issued by ").append(issuer).append(" ");
        }

        if (expired) {
            result.append("(EXPIRED) ");
        } else if (expiryDate != null) {
            // Calculate days remaining until expiration
            long daysRemaining = getDaysRemaining();
            // Only an expiry that is close is shown: with 12 days left the text gains "(expires in
            // 12 days)", and with 45 days left nothing is added.
            if (daysRemaining < 30) {
                result.append("(expires in ").append(daysRemaining).append(" days) ");
            }
        }

        if (selfSigned) {
            result.append("(SELF-SIGNED) ");
        }

        if (wildcard) {
            result.append("(wildcard) ");
        }

        // Each part ends with a space, so trim removes the last one.
        return result.toString().trim();
    }

    /**
     * Calculates days remaining until certificate expiration
     */
    private long getDaysRemaining() {
        if (expiryDate == null) return -1;
        long diff = expiryDate.getTime() - System.currentTimeMillis();
        // toDays truncates toward zero, so 36 hours left gives 1, and a date less than a day in
        // the past gives 0, not a negative number.
        return TimeUnit.MILLISECONDS.toDays(diff);
    }
}
