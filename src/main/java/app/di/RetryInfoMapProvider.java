/*
 * Hands out a new, empty ConcurrentHashMap, which accepts concurrent reads and writes, on every
 * get(); the AppModule is only null-checked.
 */
package app.di;

import javax.inject.Provider;

import java.util.concurrent.ConcurrentHashMap;

public final class RetryInfoMapProvider
  implements Provider
{
  public final AppModule module;
  
  public RetryInfoMapProvider(AppModule module)
  {
    this.module = module;
  }
  
  @Override
  public Object get()
  {
    this.module.getClass();
    return new ConcurrentHashMap<>();
  }
}
