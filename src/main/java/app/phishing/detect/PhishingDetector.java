package app.phishing.detect;

import android.database.Cursor;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.phishing.model.UrlCheckResult;
import app.phishing.model.UrlPattern;
import app.urls.db.SafeLinkDbHelper;
import security.CertificateParser;
import util.UrlUtils;

/**
 * Main phishing detection engine
 */
public final class PhishingDetector {

    // Common legitimate TLDs
    public static final HashSet commonTlds = new HashSet<>(Arrays.asList(
            "com", "org", "net", "edu", "gov", "mil", "io", "co", "info"));

    // Suspicious keywords that might indicate phishing
    public static final HashSet suspiciousWords = new HashSet<>(Arrays.asList(
            "secure", "account", "login", "signin", "verify", "support",
            "update", "confirm", "banking", "recovery", "authorize", "password",
            "authenticate"));

    // Suspicious URL patterns
    public static final HashSet suspiciousPatterns = new HashSet<>(Arrays.asList(
            ".*\\.tk$", ".*\\.ga$", ".*\\.cf$", ".*\\.ml$", ".*\\.gq$",
            ".*-secure-.*", ".*-login-.*", ".*-verify-.*", ".*-account-.*",
            ".*-banking-.*", ".*-signin-.*"));

    // Common brands that might be targeted in phishing attacks
    public static final HashMap brandDomains;

    public final SafeLinkDbHelper database;
    public final boolean sslCheckEnabled;

    static {
        brandDomains = new HashMap<>();
        brandDomains.put("paypal", "paypal.com");
        brandDomains.put("apple", "apple.com");
        brandDomains.put("google", "google.com");
        brandDomains.put("facebook", "facebook.com");
        brandDomains.put("instagram", "instagram.com");
        brandDomains.put("twitter", "twitter.com");
        brandDomains.put("amazon", "amazon.com");
        brandDomains.put("microsoft", "microsoft.com");
        brandDomains.put("netflix", "netflix.com");
        brandDomains.put("bankofamerica", "bankofamerica.com");
        brandDomains.put("chase", "chase.com");
        brandDomains.put("wellsfargo", "wellsfargo.com");
        brandDomains.put("citibank", "citibank.com");
        brandDomains.put("linkedin", "linkedin.com");
    }
    /**
     * Create a new PhishingDetector
     *
     * @param database        Database for checking against known patterns
     * @param sslCheckEnabled Whether to perform SSL certificate validation
     */
    public PhishingDetector(SafeLinkDbHelper database, boolean sslCheckEnabled) {
        this.database = database;
        this.sslCheckEnabled = sslCheckEnabled;
    }

    /**
     * Checks a URL for phishing indicators
     *
     * @param url The URL to check
     * @return Result of the security analysis
     */
    public UrlCheckResult checkUrl(String url) {
        // The result is built before validation so every exit, including the catch, returns an
        // object holding the original URL.
        UrlCheckResult result = new UrlCheckResult(url);
        Log.d("PhishingDetector", "Starting URL check for: " + url);

        try {
            // Basic validation
            if (url == null || url.isEmpty()) {
                Log.d("PhishingDetector", "URL is null or empty");
                result.resultType = UrlCheckResult.TYPE_ERROR;
                result.explanation = "The URL is empty or null.";
                return result;
            }

            // Ensure URL has a protocol
            Log.d("PhishingDetector", "Ensuring protocol for URL: " + url);
            String fullUrl = UrlUtils.ensureProtocol(url);
            Log.d("PhishingDetector", "Protocol ensured: " + fullUrl);

            // Validate the URL format
            boolean valid;
            // A blank URL after adding a protocol counts as invalid without trying the validators,
            // and any validator exception also counts as invalid.
            if (fullUrl != null && !fullUrl.trim().isEmpty()) {
                try {
                    valid = URLUtil.isValidUrl(fullUrl) && Patterns.WEB_URL.matcher(fullUrl).matches();
                } catch (Exception ex) {
                    Log.e("UrlValidator", "Error validating URL: " + fullUrl, ex);
                    valid = false;
                }
            } else {
                valid = false;
            }

            if (!valid) {
                Log.d("PhishingDetector", "URL is invalid: " + fullUrl);
                result.resultType = UrlCheckResult.TYPE_ERROR;
                result.explanation = "The URL is not properly formatted.";
                return result;
            }

            // Clean the URL
            Log.d("PhishingDetector", "Removing tracking parameters from: " + fullUrl);
            String cleanedUrl = UrlUtils.removeTrackingParameters(fullUrl);
            Log.d("PhishingDetector", "Cleaned URL: " + cleanedUrl);
            result.cleanedUrl = cleanedUrl;

            // Extract domain
            Log.d("PhishingDetector", "Extracting domain from: " + cleanedUrl);
            String domain = UrlUtils.extractDomain(cleanedUrl);
            Log.d("PhishingDetector", "Extracted domain: " + domain);
            result.domain = domain;

            // Check against verified URL patterns in database
            Log.d("PhishingDetector", "Checking for patterns matching domain: " + domain);
            List matchingPatterns = database.getPatternsByDomain(domain);
            Log.d("PhishingDetector", "Found " + matchingPatterns.size() + " matching patterns");

            // A database match for the domain wins outright: the heuristic score is skipped and
            // the result is safe unless the certificate check downgrades it.
            if (!matchingPatterns.isEmpty()) {
                // URL matches a legitimate pattern
                result.resultType = UrlCheckResult.TYPE_SAFE;
                result.matchedPattern = (UrlPattern) matchingPatterns.get(0);
                result.explanation = "This URL matches a verified legitimate pattern for " +
                        ((UrlPattern) matchingPatterns.get(0)).brandName;

                // Validate SSL if enabled
                if (sslCheckEnabled && cleanedUrl.startsWith("https://")) {
                    validateCertificate(result, cleanedUrl);
                }

                return result;
            }

            // Perform local phishing detection
            int suspiciousScore = computeHeuristicScore(cleanedUrl, domain);

            // SSL Certificate Validation (if enabled and URL is HTTPS)
            if (sslCheckEnabled && cleanedUrl.startsWith("https://")) {
                suspiciousScore = adjustScoreForCertificate(suspiciousScore, cleanedUrl, result);
            }

            // Thresholds: 70 and above is phishing, 40 to 69 suspicious, below 40 safe; for
            // example 15 for http plus 25 for a brand name gives 40, suspicious.
            if (suspiciousScore >= 70) {
                // High probability of phishing
                result.resultType = UrlCheckResult.TYPE_PHISHING;
                result.explanation = buildPhishingWarning(suspiciousScore, cleanedUrl, domain);
                findSimilarPatterns(result, domain);
            } else if (suspiciousScore >= 40) {
                // Suspicious
                result.resultType = UrlCheckResult.TYPE_SUSPICIOUS;
                result.explanation = buildSuspiciousWarning(suspiciousScore, cleanedUrl, domain);
                findSimilarPatterns(result, domain);
            } else {
                // Probably safe but not in our verified database
                result.resultType = UrlCheckResult.TYPE_SAFE;
                result.explanation = "This URL doesn't match any known phishing patterns, but we don't have it in our verified database. " +
                        "Always be cautious when entering sensitive information.";
            }

        } catch (Exception e) {
            Log.e("PhishingDetector", "Error in checkUrl for: " + url, e);
            result.resultType = UrlCheckResult.TYPE_ERROR;
            result.explanation = "Error analyzing URL: " + (e.getMessage() != null ? e.getMessage() : "Unknown error");
        }

        return result;
    }

    /**
     * Validates SSL certificate for a given URL and updates the UrlCheckResult accordingly.
     *
     * @param result The UrlCheckResult to update with certificate information.
     * @param url    The URL for which the certificate is being validated.
     */
    public static void validateCertificate(UrlCheckResult result, String url) {
        // Only appends to the explanation and can raise safe to suspicious; it never lowers a
        // rating, and a failure leaves the result unchanged.
        try {
            CertificateInfo certInfo = CertificateParser.getCertificateInfo(url); // Retrieve certificate info

            // The expired and self-signed checks apply only to certificates already judged valid.
            if (certInfo.valid) {
                result.sslValid = true;
                result.sslInfo = certInfo.describe();

                // Enhance explanation based on certificate validity
                if (certInfo.trusted) {
                    result.explanation += " This site has a valid SSL certificate issued by " + certInfo.issuer + ".";
                }

                // Check for any warnings related to the certificate, such as expiration or self-signed certificates.
                if (certInfo.expired || certInfo.selfSigned) {
                    result.explanation += " Warning: This site has certificate issues: " + certInfo.describe();

                    // Flag as suspicious if issues are found and the original classification was safe
                    if (result.resultType == UrlCheckResult.TYPE_SAFE &&
                            (certInfo.expired || certInfo.selfSigned)) {
                        result.resultType = UrlCheckResult.TYPE_SUSPICIOUS;
                    }
                }
            } else {
                result.sslValid = false;
                result.sslInfo = certInfo.errorMessage;
                result.explanation += " Warning: This site has SSL certificate problems: " + certInfo.errorMessage;

                // Flag as suspicious if there is an invalid certificate
                if (result.resultType == UrlCheckResult.TYPE_SAFE) {
                    result.resultType = UrlCheckResult.TYPE_SUSPICIOUS;
                }
            }
        } catch (Exception e) {
            Log.e("PhishingDetector", "Certificate validation failed: " + e.getMessage(), e);
        }
    }

    /**
     * Determines if a URL is suspicious by calculating a confidence score based on various heuristics.
     *
     * @param url The full URL to analyze.
     * @param domain The domain extracted from the URL.
     * @return A confidence score representing the likelihood that the URL is a phishing attempt.
     */
    public static int computeHeuristicScore(String url, String domain) {
        int score = 0;

        // 1. Protocol Security: Check if the URL uses HTTP instead of HTTPS
        if (url.startsWith("http://")) {
            score += 15;
        }

        // 2. Uncommon TLDs: Check for unexpected top-level domains
        String tld = domain.substring(domain.lastIndexOf(".") + 1);
        if (!commonTlds.contains(tld.toLowerCase())) {
            score += 10;
        }

        // 3. IP Address Usage: Detect if a raw IP address is used instead of a domain name
        if (domain.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            score += 30;
        }

        // 4. Excessive Subdomains: More than 2 subdomain levels may indicate phishing
        int subdomainCount = domain.split("\\.").length - 1;
        if (subdomainCount > 2) {
            score += 10;
        }

        // 5. Hyphenated Domains: May be used to mimic trusted domains
        if (domain.contains("-")) {
            score += 5;
        }

        // 6. Brand Impersonation: Checks for domains that resemble popular brands but are not official
        for (String brand : (Set<String>) brandDomains.keySet()) {
            if (domain.contains(brand) && !domain.equals(brandDomains.get(brand))
                    && !domain.endsWith("." + brandDomains.get(brand))) {
                score += 25;
                break;
            }
        }

        // 7. Character Substitution: Checks if letters are replaced with similar numbers to trick users
        if (domain.matches(".*[0-9].*")) {
            // The substitution bonus can stack with the plain brand bonus above.
            for (String brand : (Set<String>) brandDomains.keySet()) {
                String normalizedDomain = domain.replace('0', 'o')
                        .replace('1', 'l')
                        .replace('3', 'e')
                        .replace('5', 's');
                if (normalizedDomain.contains(brand) && !domain.endsWith("." + brandDomains.get(brand))) {
                    score += 40;
                    break;
                }
            }
        }

        // 8. Suspicious Keywords: Check if URL contains words commonly used in phishing
        for (String word : (HashSet<String>) suspiciousWords) {
            // Each keyword found adds 5, checked across the whole URL including path and query.
            if (url.toLowerCase().contains(word)) {
                score += 5;
            }
        }

        // 9. Suspicious URL Patterns: Check if the domain matches any known phishing patterns
        for (String pattern : (HashSet<String>) suspiciousPatterns) {
            // Only the first matching pattern counts.
            if (domain.matches(pattern)) {
                score += 25;
                break;
            }
        }

        // 10. Length Anomalies: Extremely long domains may indicate an attempt to disguise malicious intent
        if (domain.length() > 30) {
            score += 10;
        }

        // Ensure score is capped at 100
        return Math.min(score, 100);
    }

    /**
     * Adjusts the phishing detection score based on SSL certificate validation results.
     *
     * @param baseScore The initial score calculated from heuristic analysis.
     * @param url The URL being analyzed.
     * @param result The result object to store certificate validation details.
     * @return An updated phishing score after considering the SSL certificate validation.
     */
    public static int adjustScoreForCertificate(int baseScore, String url, UrlCheckResult result) {
        // Invalid certificates add 30, a failed lookup adds 5; a valid trusted, unexpired,
        // non-self-signed one subtracts 15, with the result clamped to 0–100.
        int score = baseScore;

        try {
            // Retrieve SSL certificate information
            CertificateInfo certInfo = CertificateParser.getCertificateInfo(url);

            if (certInfo.valid) {
                result.sslValid = true;
                result.sslInfo = certInfo.describe();

                // Penalize for additional suspicious certificate properties
                if (certInfo.expired) score += 25;
                if (certInfo.selfSigned) score += 20;
                // An untrusted certificate adds 15 on top of any self-signed penalty, so a valid
                // self-signed one adds 35 in total.
                if (!certInfo.trusted) score += 15;
                if (certInfo.wildcard) score += 5;

                // Bonus for valid trusted certificate
                if (certInfo.valid && certInfo.trusted &&
                        !certInfo.expired && !certInfo.selfSigned) {
                    score -= 15; // Reduce suspicion for a properly validated certificate
                }
            } else {
                result.sslValid = false;
                result.sslInfo = certInfo.errorMessage;
                score += 30; // Heavy penalty for invalid SSL certificate
            }
        } catch (Exception e) {
            // Log SSL processing errors and slightly increase suspicion
            Log.e("PhishingDetector", "Certificate score adjustment failed: " + e.getMessage(), e);
            score += 5; // Minor increase in suspicion if certificate validation fails
        }

        // Ensure score remains within the valid range (0-100)
        return Math.max(0, Math.min(100, score));
    }

    /**
     * Identifies and stores similar phishing or suspicious URL patterns.
     *
     * This method searches for known genuine domain patterns that closely resemble
     * the input domain, helping to flag potential phishing attempts.
     *
     * @param result The result object to store similar patterns.
     * @param domain The domain being analyzed.
     */
    public final void findSimilarPatterns(UrlCheckResult result, String domain) {
        // Check if the domain mimics a known brand but is not the official domain
        for (String brand : (Set<String>) brandDomains.keySet()) {
            if (domain.contains(brand) && !domain.equals(brandDomains.get(brand))
                    && !domain.endsWith("." + brandDomains.get(brand))) {
                List patterns = database.getPatternsByDomain((String) brandDomains.get(brand));
                if (!patterns.isEmpty()) {
                    result.similarPatterns = patterns; // Store similar patterns for analysis
                    return;
                }
            }
        }

        // Look up patterns whose domain starts with the same three characters
        ArrayList patterns = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT * FROM url_patterns WHERE domain LIKE ?",
                new String[]{domain.length() >= 3 ? domain.substring(0, 3) + "%" : domain.concat("%")});
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The id column is read and discarded; this checks that the column exists.
                    cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    UrlPattern pattern = new UrlPattern(
                            cursor.getString(cursor.getColumnIndexOrThrow("domain")),
                            cursor.getString(cursor.getColumnIndexOrThrow("pattern")),
                            cursor.getString(cursor.getColumnIndexOrThrow("brand_name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("category")));
                    pattern.secure = cursor.getInt(cursor.getColumnIndexOrThrow("is_secure")) == 1;
                    patterns.add(pattern);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("UrlDatabaseHelper", "Error while getting similar URL patterns", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Keep at most three similar patterns
        if (!patterns.isEmpty()) {
            result.similarPatterns = patterns.size() > 3 ? patterns.subList(0, 3) : patterns;
        }
    }

    /**
     * Builds a detailed warning message for URLs flagged as phishing.
     *
     * @param suspiciousScore The calculated phishing likelihood score.
     * @param url The suspicious URL.
     * @param domain The domain of the URL.
     * @return A detailed phishing warning message.
     */
    public static String buildPhishingWarning(int suspiciousScore, String url, String domain) {
        StringBuilder explanation = new StringBuilder();

        explanation.append("This URL has a high probability (").append(suspiciousScore)
                .append("%) of being a phishing attempt. ");

        if (url.startsWith("http://")) {
            explanation.append("It uses an insecure HTTP connection. ");
        }

        // Repeats the TLD rule from the score, so the message lists only some of the causes that
        // raised it.
        String tld = domain.substring(domain.lastIndexOf(".") + 1);
        if (!commonTlds.contains(tld.toLowerCase())) {
            explanation.append("It uses an uncommon top-level domain (.")
                    .append(tld).append("). ");
        }

        // Check if the domain uses an IP address instead of a name
        if (domain.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            explanation.append("It uses a numeric IP address instead of a domain name. ");
        }

        // Check for brand imitation
        for (String brand : (Set<String>) brandDomains.keySet()) {
            if (domain.contains(brand) && !domain.equals(brandDomains.get(brand))
                    && !domain.endsWith("." + brandDomains.get(brand))) {
                explanation.append("It appears to imitate ").append(brand)
                        .append(" but is not using their official domain (")
                        .append((String) brandDomains.get(brand)).append("). ");
                break;
            }
        }

        explanation.append("DO NOT enter any personal information or credentials on this site.");

        return explanation.toString();
    }

    /**
     * Builds a detailed warning message for URLs flagged as suspicious.
     *
     * @param suspiciousScore The calculated phishing likelihood score.
     * @param url The suspicious URL.
     * @param domain The domain of the URL.
     * @return A detailed warning message for suspicious URLs.
     */
    public static String buildSuspiciousWarning(int suspiciousScore, String url, String domain) {
        StringBuilder explanation = new StringBuilder();

        explanation.append("This URL has some suspicious characteristics (")
                .append(suspiciousScore).append("% suspicious score). ");

        if (url.startsWith("http://")) {
            explanation.append("It uses an insecure HTTP connection. ");
        }

        // Count the number of subdomains in the domain
        int subdomainCount = domain.split("\\.").length - 1;
        if (subdomainCount > 2) {
            explanation.append("It has an unusual number of subdomains. ");
        }

        // Check for brand imitation
        for (String brand : (Set<String>) brandDomains.keySet()) {
            if (domain.contains(brand) && !domain.equals(brandDomains.get(brand))
                    && !domain.endsWith("." + brandDomains.get(brand))) {
                explanation.append("It contains the name \"")
                        .append(brand).append("\" but is not using their official domain. ");
                break;
            }
        }

        explanation.append("Exercise caution before entering any personal information or credentials.");

        return explanation.toString();
    }

}
