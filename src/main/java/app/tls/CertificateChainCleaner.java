/*
 * Rebuilds a server certificate chain from the leaf upward. Each pass of clean extends result by
 * one link: the trust index's issuer for the last certificate when it has one, otherwise the
 * presented certificate that signed it, moved out of queue. It returns at a self-signed trusted
 * certificate, or when no signer is left after some trusted certificate was added; otherwise it
 * throws.
 */
package app.tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainCleaner extends okhttp3.internal.tls.CertificateChainCleaner {
    public final TrustRootIndex rootIndex;
 
    public CertificateChainCleaner(TrustRootIndex rootIndex) {
        this.rootIndex = rootIndex;
    }
 
    @Override
    public List<Certificate> clean(List<? extends Certificate> list, String host) throws SSLPeerUnverifiedException {
        ArrayDeque<Certificate> queue = new ArrayDeque<>(list);
        List<Certificate> result = new ArrayList<>();
        // The first certificate is taken as the leaf; an empty list makes removeFirst throw
        // NoSuchElementException.
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;
        // Walk up the chain for at most 9 links.
        for (int i = 0; i < 9; i++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate trustedCert = this.rootIndex.findIssuer(toVerify);
            if (trustedCert != null) {
                // Skips appending when the leaf itself is the trusted certificate, so it is not
                // listed twice.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                // A self-signed trusted certificate ends the chain.
                if (signedBy(trustedCert, trustedCert)) {
                    return result;
                }
                foundTrustedCertificate = true;
            } else {
                Iterator<Certificate> it = queue.iterator();
                while (true) {
                    if (it.hasNext()) {
                        X509Certificate signingCert = (X509Certificate) it.next();
                        if (signedBy(toVerify, signingCert)) {
                            // Removing the signer keeps it from matching again. Example: presented
                            // [leaf, intermediate, extra] with only a self-signed root trusted
                            // gives [leaf, intermediate, root]; extra is never added.
                            it.remove();
                            result.add(signingCert);
                            break;
                        }
                    } else if (foundTrustedCertificate) {
                        return result;
                    } else {
                        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                    }
                }
            }
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    public final boolean signedBy(X509Certificate certificate, X509Certificate issuer) {
        // The name check rejects a mismatched issuer before the signature is verified.
        if (!certificate.getIssuerDN().equals(issuer.getSubjectDN())) {
            return false;
        }
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows the trust index, so cleaners over equal indexes compare equal.
        return obj == this || ((obj instanceof CertificateChainCleaner) && ((CertificateChainCleaner) obj).rootIndex.equals(this.rootIndex));
    }
 
    @Override
    public int hashCode() {
        return this.rootIndex.hashCode();
    }
}
