package app.download2;

import app.download.util.AppSettings;
import app.download.util.HeadInfoFetcher;

public final class ViewModelFactory
  implements s.a.a
{
  public final s.a.a<AppSettings> analyticsProvider;
  public final s.a.a<HeadInfoFetcher> repositoryProvider;
  
  public ViewModelFactory(s.a.a<AppSettings> analyticsProvider, s.a.a<HeadInfoFetcher> repositoryProvider)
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
