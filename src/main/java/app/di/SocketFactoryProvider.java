/*
 * Builds an SSLSocketFactory from the trust managers of a separate provider, asking for them on
 * every get call and initializing a new SSL context with those managers and a fresh SecureRandom,
 * so no context is shared between calls.
 */
package app.di;

import javax.inject.Provider;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class SocketFactoryProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<TrustManager[]> trustManagers;
  
  public SocketFactoryProvider(AppModule module, Provider<TrustManager[]> trustManagers)
  {
    this.module = module;
    this.trustManagers = trustManagers;
  }
  
  // Returns null when no trust managers are available or the context cannot be set up
  @Override
  public Object get()
  {
    AppModule module = this.module;
    TrustManager[] managers = this.trustManagers.get();
    // Throws NullPointerException here when module is null, before any SSL work starts.
    module.getClass();
    SSLSocketFactory factory = null;
    // A null array, as the trust-manager provider returns on failure, skips setup and yields null.
    if (managers != null)
    {
      try
      {
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, managers, new SecureRandom());
        factory = context.getSocketFactory();
      }
      catch (Exception e)
      {
        // Failures are only printed, so callers must handle a null factory.
        e.printStackTrace();
      }
    }
    return factory;
  }
}
