/*
 * Checks that a server certificate names the host being connected to. verify takes the leaf
 * certificate from the session and hands it to verifyHostname, which compares an IP literal
 * against IP subject-alternative-name entries and any other host against DNS entries, the latter
 * allowing one leading wildcard label. subjectAltNamesOfType does the extraction for both, and
 * allSubjectAltNames lists IP entries before DNS ones.
 */
package app.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class OkHostnameVerifier implements HostnameVerifier {
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    @Override // javax.net.ssl.HostnameVerifier
    public boolean verify(String host, SSLSession session) {
        try {
            // Only the first peer certificate is checked; a session with no verified peer throws
            // SSLPeerUnverifiedException, an SSLException, and yields false.
            return verifyHostname(host, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        List<String> ipAddresses = subjectAltNamesOfType(certificate, 7);
        List<String> dnsNames = subjectAltNamesOfType(certificate, 2);
        ArrayList<String> result = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    // Type 7 is an IP address entry, type 2 a DNS name entry.
    public static List<String> subjectAltNamesOfType(X509Certificate certificate, int type) {
        ArrayList<String> result = new ArrayList<>();
        try {
            // Each entry is a list whose first element is the numeric type and second the value; a
            // certificate without the extension yields null here, and an unparseable one yields an
            // empty list below.
            Collection subjectAlternativeNames = certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            Iterator it = subjectAlternativeNames.iterator();
            while (it.hasNext()) {
                List entry = (List) it.next();
                if (!(entry == null || entry.size() < 2)) {
                    Integer num = (Integer) entry.get(0);
                    if (num != null && num == type) {
                        String name = (String) entry.get(1);
                        if (name != null) {
                            result.add(name);
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    public boolean verifyHostname(String host, X509Certificate certificate) {
        if (okhttp3.internal.Util.canParseAsIpAddress(host)) {
            List<String> ipAddresses = subjectAltNamesOfType(certificate, 7);
            int size = ipAddresses.size();
            for (int i = 0; i < size; i++) {
                // IP literals match only by exact text, ignoring case, with no wildcard.
                if (host.equalsIgnoreCase(ipAddresses.get(i))) {
                    return true;
                }
            }
            return false;
        }
        String lowerCase = host.toLowerCase(Locale.US);
        Iterator<String> it = subjectAltNamesOfType(certificate, 2).iterator();
        while (it.hasNext()) {
            String pattern = it.next();
            // A malformed host or pattern, meaning empty, starting with a dot or ending in two
            // dots, just skips this pattern.
            if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..") || pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
                continue;
            }
            // Compare as absolute names ending with a dot.
            String absoluteHost = lowerCase;
            // With both ending in a dot, host "example.com" matches pattern "example.com.".
            if (!absoluteHost.endsWith(".")) {
                absoluteHost = absoluteHost + '.';
            }
            if (!pattern.endsWith(".")) {
                pattern = pattern + '.';
            }
            String lowerPattern = pattern.toLowerCase(Locale.US);
            if (!lowerPattern.contains("*")) {
                if (absoluteHost.equals(lowerPattern)) {
                    return true;
                }
                continue;
            }
            // Only a single leading "*." wildcard is accepted.
            if (!lowerPattern.startsWith("*.") || lowerPattern.indexOf('*', 1) != -1 || absoluteHost.length() < lowerPattern.length() || "*.".equals(lowerPattern)) {
                continue;
            }
            // Dropping the star leaves ".example.com.", which the host must end with.
            String suffix = lowerPattern.substring(1);
            if (!absoluteHost.endsWith(suffix)) {
                continue;
            }
            int prefixLength = absoluteHost.length() - suffix.length();
            if (prefixLength <= 0) {
                return true;
            }
            // The wildcard must not span more than one label.
            if (absoluteHost.lastIndexOf('.', prefixLength - 1) == -1) {
                return true;
            }
        }
        return false;
    }
}
