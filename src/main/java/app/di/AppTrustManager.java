/*
 * Forwards every certificate check to the platform's default X509 trust manager, so chains are
 * judged as the system would judge them. The constructor finds that manager once.
 */
package app.di;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** The platform's own certificate checks, for the app's HTTP client. */
public final class AppTrustManager implements X509TrustManager {
  private final X509TrustManager platform;

  public AppTrustManager() throws Exception {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the system's default trusted certificates.
    factory.init((KeyStore) null);
    X509TrustManager found = null;
    // If several X509 managers come back, the loop keeps the last one it sees.
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        found = (X509TrustManager) manager;
      }
    }
    // Construction fails outright here, so platform is never null afterwards.
    if (found == null) {
      throw new IllegalStateException("No X509TrustManager");
    }
    platform = found;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platform.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platform.checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return platform.getAcceptedIssuers();
  }
}
