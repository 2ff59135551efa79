/*
 * Builds a new OkHttpClient on each get, with the web view's cookies as its cookie jar and the
 * given Authenticator answering challenges. TLS settings change only when both the socket factory
 * and the trust managers are supplied; otherwise OkHttp's defaults stay.
 */
package app.di;

import app.download.util.WebViewCookieManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import okhttp3.Authenticator;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

/** The HTTP client of the head checks, the extractors and the add screens. */
public final class ClientProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<WebViewCookieManager> cookies;
  public final Provider<SSLSocketFactory> socketFactory;
  public final Provider<TrustManager[]> trustManagers;
  public final Provider<Authenticator> authenticator;

  public ClientProvider(AppModule module, Provider<WebViewCookieManager> cookies, Provider<SSLSocketFactory> socketFactory, Provider<TrustManager[]> trustManagers, Provider<Authenticator> authenticator)
  {
    this.module = module;
    this.cookies = cookies;
    this.socketFactory = socketFactory;
    this.trustManagers = trustManagers;
    this.authenticator = authenticator;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    WebViewCookieManager cookieJar = this.cookies.get();
    SSLSocketFactory factory = this.socketFactory.get();
    TrustManager[] managers = this.trustManagers.get();
    Authenticator auth = this.authenticator.get();
    module.getClass();
    OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(cookieJar).authenticator(auth);
    if (factory != null && managers != null) {
      // Only the first trust manager is used and cast, so the array must be non-empty and start
      // with an X509TrustManager, or this throws.
      builder.sslSocketFactory(factory, (X509TrustManager) managers[0]);
    }
    return builder.build();
  }
}
