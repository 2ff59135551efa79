package app.download.util;

import u.w_2;

public final class RepositoryFactory
  implements s.a.a
{
  public final s.a.a<w_2> clientProvider;
  public final s.a.a<AppSettings> analyticsProvider;
  
  public RepositoryFactory(s.a.a<w_2> clientProvider, s.a.a<AppSettings> analyticsProvider)
  {
    this.clientProvider = clientProvider;
    this.analyticsProvider = analyticsProvider;
  }
  
  @Override
  public Object get()
  {
    w_2 client = this.clientProvider.get();
    AppSettings settings = this.analyticsProvider.get();
    return new HeadInfoFetcher(client, settings);
  }
}
