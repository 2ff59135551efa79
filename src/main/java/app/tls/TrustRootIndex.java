/*
 * Finds the trusted certificate that issued a given one, or null.
 */
package app.tls;

import java.security.cert.X509Certificate;

public interface TrustRootIndex {
    X509Certificate findIssuer(X509Certificate certificate);
}
