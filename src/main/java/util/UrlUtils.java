package util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import java.util.Locale;

/**
 * URL helpers for the checker, and the window-insets hook every screen installs on its root view.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * A URL without a scheme is taken as https, so its certificate is checked too.
     */
    public static String ensureProtocol(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.contains("://") ? trimmed : "https://" + trimmed;
    }

    /**
     * Drops utm_* and the click-id parameters from the query; the rest of the URL is kept as is.
     */
    public static String removeTrackingParameters(String url) {
        // The url must not be null. "a?utm_source=x&id=5#top" gives "a?id=5#top"; "a?utm_source=x"
        // gives "a", with the '?' dropped.
        int query = url.indexOf('?');
        if (query < 0) {
            return url;
        }
        // The fragment is looked for only after the '?', and is appended unchanged.
        int fragment = url.indexOf('#', query);
        String tail = fragment < 0 ? "" : url.substring(fragment);
        String params = url.substring(query + 1, fragment < 0 ? url.length() : fragment);
        StringBuilder kept = new StringBuilder();
        for (String param : params.split("&")) {
            // Only the name before the first '=' is compared, in lower case, so "UTM_Source" is
            // dropped too.
            String name = param.split("=", 2)[0].toLowerCase(Locale.ROOT);
            // Empty pieces from "&&" or a trailing '&' are dropped as well.
            if (param.isEmpty() || name.startsWith("utm_") || name.equals("fbclid") || name.equals("gclid")
                    || name.equals("dclid") || name.equals("msclkid") || name.equals("mc_eid")) {
                continue;
            }
            kept.append(kept.length() == 0 ? "" : "&").append(param);
        }
        return url.substring(0, query) + (kept.length() == 0 ? "" : "?" + kept) + tail;
    }

    /**
     * The host in lower case without a leading "www.", as the verified patterns store it:
     * "https://www.paypal.com/signin" gives "paypal.com".
     */
    public static String extractDomain(String url) {
        // Without "://" the whole string is taken as host and path.
        String rest = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String host = rest.substring(0, end);
        // Drops user info; with no '@' lastIndexOf gives -1 and the host is kept whole.
        host = host.substring(host.lastIndexOf('@') + 1);
        int port = host.lastIndexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * Installs the listener on the screen's root view, the first child of the content frame.
     */
    public static void applyInsets(Activity activity, OnApplyWindowInsetsListener listener) {
        // Call after setContentView: the root is the content frame's first child.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewCompat.setOnApplyWindowInsetsListener(root, listener);
    }
}
