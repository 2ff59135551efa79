package app.di;

import app.download.util.StringArrayCache;

import javax.inject.Provider;

/** The per-host credential cache. */
public final class StringArrayCacheProvider
  implements Provider
{
  public final Holder module;

  public StringArrayCacheProvider(Holder module)
  {
    this.module = module;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    holder.getClass();
    return new StringArrayCache();
  }
}
