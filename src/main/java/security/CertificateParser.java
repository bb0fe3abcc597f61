/*
 * Opens a TLS connection to a URL's host and fills a CertificateInfo with what the server's
 * certificate shows. The handshake trust manager only records the chain and authentication type.
 * isTrusted then runs the platform's default trust check on that recorded chain, so a chain that
 * fails the check is still read and described. The issuer and wildcard checks read names through
 * attribute, a small parser of RFC 2253 distinguished names.
 */
package security;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.phishing.detect.CertificateInfo;

/**
 * Fetches the certificate a URL's host presents over TLS and describes it.
 */
public final class CertificateParser {

    /**
     * Bounds both the TCP connect and each socket read, the handshake included, so one call waits
     * at most a few multiples of ten seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private CertificateParser() {
    }

    /**
     * Connects to the URL's host and port (443 by default). {@code trusted} is the verdict of the
     * platform's default trust manager on the chain; the chain is read whatever that verdict is.
     * When no connection or handshake can be had, {@code valid} stays false and
     * {@code errorMessage} says why.
     */
    public static CertificateInfo getCertificateInfo(String url) {
        CertificateInfo info = new CertificateInfo();
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null) {
                info.errorMessage = "No host in " + url;
                return info;
            }
            int port = uri.getPort() > 0 ? uri.getPort() : 443;
            ChainRecorder recorder = new ChainRecorder();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{recorder}, null);
            X509Certificate[] chain;
            try (Socket plain = new Socket()) {
                plain.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                plain.setSoTimeout(TIMEOUT_MS);
                // The TLS socket is layered over the socket already connected with a timeout;
                // passing true makes closing it close the plain socket too.
                try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true)) {
                    socket.startHandshake();
                    chain = recorder.chain;
                }
            }
            if (chain == null || chain.length == 0) {
                info.errorMessage = "The server presented no certificate";
                return info;
            }
            X509Certificate leaf = chain[0];
            // valid only means a chain was read; whether it is trusted, expired or self-signed is
            // kept in the fields set next.
            info.valid = true;
            info.trusted = isTrusted(chain, recorder.authType);
            info.expiryDate = leaf.getNotAfter();
            info.expired = leaf.getNotAfter().before(new Date());
            // Only the names are compared; a leaf whose issuer and subject match counts as
            // self-signed without its signature being checked.
            info.selfSigned = leaf.getIssuerX500Principal().equals(leaf.getSubjectX500Principal());
            info.wildcard = isWildcard(leaf);
            info.issuer = issuerName(leaf);
        } catch (Exception e) {
            info.valid = false;
            // For example a refused connection gives "ConnectException: " followed by the
            // exception's message, or just the class name when the message is null.
            info.errorMessage = e.getClass().getSimpleName() + (e.getMessage() != null ? ": " + e.getMessage() : "");
        }
        return info;
    }

    private static boolean isTrusted(X509Certificate[] chain, String authType) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static boolean isWildcard(X509Certificate certificate) throws Exception {
        if (commonName(certificate.getSubjectX500Principal().getName()).startsWith("*.")) {
            return true;
        }
        Collection<List<?>> names = certificate.getSubjectAlternativeNames();
        if (names != null) {
            for (List<?> name : names) {
                // In a subject alternative name entry, tag 2 marks a DNS name, so only DNS names
                // starting with "*." count.
                if (Integer.valueOf(2).equals(name.get(0)) && String.valueOf(name.get(1)).startsWith("*.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The issuer's organisation, else its common name, else its whole name.
     */
    private static String issuerName(X509Certificate certificate) {
        String name = certificate.getIssuerX500Principal().getName();
        String organisation = attribute(name, "O");
        if (!organisation.isEmpty()) {
            return organisation;
        }
        String common = commonName(name);
        return common.isEmpty() ? name : common;
    }

    private static String commonName(String name) {
        return attribute(name, "CN");
    }

    /**
     * The value of the first attribute of the given type in an RFC 2253 name, unescaped.
     */
    private static String attribute(String name, String type) {
        StringBuilder part = new StringBuilder();
        for (int i = 0; i <= name.length(); i++) {
            // A virtual comma past the end closes the last attribute, so it is checked like the
            // others.
            char c = i < name.length() ? name.charAt(i) : ',';
            // A backslash keeps the next character literally, so "O=Foo\, Bar" yields "Foo, Bar"
            // and its comma does not split the attribute.
            if (c == '\\' && i + 1 < name.length()) {
                part.append(name.charAt(++i));
            } else if (c == ',' || c == '+') {
                int equals = part.indexOf("=");
                // For "CN=Demo CA,O=Demo Org" and type "O", the first part's type is CN, so it is
                // dropped; the second part returns "Demo Org". A '+' splits the attributes of a
                // multi-valued name the same way.
                if (equals > 0 && part.substring(0, equals).trim().equalsIgnoreCase(type)) {
                    return part.substring(equals + 1).trim();
                }
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        return "";
    }

    /**
     * Takes whatever chain the server presents, so that it can be read; trust is judged apart.
     */
    private static final class ChainRecorder implements X509TrustManager {
        X509Certificate[] chain;
        String authType;

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Client certificates are not checked here");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            // Recording without throwing lets the handshake finish for any chain, so its details
            // can be read even when it would not be trusted.
            this.chain = chain;
            this.authType = authType;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // No accepted issuers are named, since only server chains are handled here.
            return new X509Certificate[0];
        }
    }
}
