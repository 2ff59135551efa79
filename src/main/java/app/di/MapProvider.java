package app.di;

import javax.inject.Provider;

import java.util.concurrent.ConcurrentHashMap;

public final class MapProvider
  implements Provider
{
  public final Holder module;
  
  public MapProvider(Holder module)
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
