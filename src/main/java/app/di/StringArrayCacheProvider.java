/*
 * Returns a new, empty StringArrayCache on every get(); the AppModule takes part only through
 * getClass(), which throws when it is null.
 */
package app.di;

import app.download.util.StringArrayCache;

import javax.inject.Provider;

/** The per-host credential cache. */
public final class StringArrayCacheProvider
  implements Provider
{
  public final AppModule module;

  public StringArrayCacheProvider(AppModule module)
  {
    this.module = module;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    module.getClass();
    return new StringArrayCache();
  }
}
