package app.download.util;

import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class RepositoryFactory
  implements Provider<HeadInfoFetcher>
{
  public final Provider<OkHttpClient> clientProvider;
  public final Provider<AppSettings> analyticsProvider;
  
  public RepositoryFactory(Provider<OkHttpClient> clientProvider, Provider<AppSettings> analyticsProvider)
  {
    this.clientProvider = clientProvider;
    this.analyticsProvider = analyticsProvider;
  }
  
  @Override
  public HeadInfoFetcher get()
  {
    OkHttpClient client = this.clientProvider.get();
    AppSettings settings = this.analyticsProvider.get();
    return new HeadInfoFetcher(client, settings);
  }
}
