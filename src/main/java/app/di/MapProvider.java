package app.di;

import java.util.concurrent.ConcurrentHashMap;

public final class MapProvider
  implements s.a.a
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
