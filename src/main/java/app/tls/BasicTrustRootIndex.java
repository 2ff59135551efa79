/*
 * Indexes a fixed set of trusted certificates by subject name, so an issuer is found with one map
 * lookup plus signature checks. The constructor fills the map once and findIssuer only reads it;
 * equals and hashCode compare the map's contents.
 */
package app.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class BasicTrustRootIndex implements TrustRootIndex {
    /**
     * Certificates given twice collapse into one set entry, and each set keeps insertion order.
     */
    public final Map<X500Principal, Set<X509Certificate>> certsBySubject;

    public BasicTrustRootIndex(X509Certificate... certificates) {
        this.certsBySubject = new LinkedHashMap<>();
        for (X509Certificate certificate : certificates) {
            X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
            Set<X509Certificate> set = this.certsBySubject.get(subjectX500Principal);
            if (set == null) {
                set = new LinkedHashSet<>(1);
                this.certsBySubject.put(subjectX500Principal, set);
            }
            set.add(certificate);
        }
    }

    @Override
    public X509Certificate findIssuer(X509Certificate certificate) {
        // An empty index or an unknown issuer name returns null without any signature check.
        Set<X509Certificate> set = this.certsBySubject.get(certificate.getIssuerX500Principal());
        if (set == null) {
            return null;
        }
        // The first candidate whose key verifies the signature wins; any exception from verify
        // just moves on to the next, and null means none verified.
        for (X509Certificate candidate : set) {
            PublicKey publicKey = candidate.getPublicKey();
            try {
                certificate.verify(publicKey);
                return candidate;
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof BasicTrustRootIndex) && ((BasicTrustRootIndex) obj).certsBySubject.equals(this.certsBySubject);
    }

    @Override
    public int hashCode() {
        return this.certsBySubject.hashCode();
    }
}
