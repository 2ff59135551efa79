/*
 * Supplies a one-element TrustManager array holding a new AppTrustManager, or null if building it
 * throws; SocketFactoryProvider consumes this array.
 */
package app.di;

import javax.inject.Provider;

import java.util.Objects;

import javax.net.ssl.TrustManager;

public final class TrustManagersProvider
  implements Provider
{
  public final AppModule module;
  
  public TrustManagersProvider(AppModule module)
  {
    this.module = module;
  }
  
  // Returns null when the trust managers cannot be created
  @Override
  public Object get()
  {
    // Fails fast when no module was given, although module is otherwise unused.
    Objects.requireNonNull(this.module);
    TrustManager[] managers;
    try
    {
      managers = new TrustManager[] { new AppTrustManager() };
    }
    catch (Exception e)
    {
      e.printStackTrace();
      managers = null;
    }
    return managers;
  }
}
