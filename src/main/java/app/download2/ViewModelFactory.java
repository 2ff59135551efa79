package app.download2;

import javax.inject.Provider;

import app.download.util.AppSettings;
import app.download.util.HeadInfoFetcher;

public final class ViewModelFactory
  implements Provider
{
  public final Provider<AppSettings> analyticsProvider;
  public final Provider<HeadInfoFetcher> repositoryProvider;
  
  public ViewModelFactory(Provider<AppSettings> analyticsProvider, Provider<HeadInfoFetcher> repositoryProvider)
  {
    this.analyticsProvider = analyticsProvider;
    this.repositoryProvider = repositoryProvider;
  }
  
  @Override
  public Object get()
  {
    AppSettings settings = this.analyticsProvider.get();
    HeadInfoFetcher fetcher = this.repositoryProvider.get();
    return new DownloadViewModel(settings, fetcher);
  }
}
