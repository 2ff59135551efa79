/*
 * Creates a new DownloadViewModel on every get, taking AppSettings first and then a
 * HeadInfoFetcher from their providers. The raw Provider type is implemented, so get returns
 * Object and callers must cast the result.
 */
package app.download2;

import javax.inject.Provider;

import app.download.util.AppSettings;
import app.download.util.HeadInfoFetcher;

public final class DownloadViewModelProvider
  implements Provider
{
  public final Provider<AppSettings> settingsProvider;
  public final Provider<HeadInfoFetcher> headInfoFetcherProvider;
  
  public DownloadViewModelProvider(Provider<AppSettings> settingsProvider, Provider<HeadInfoFetcher> headInfoFetcherProvider)
  {
    this.settingsProvider = settingsProvider;
    this.headInfoFetcherProvider = headInfoFetcherProvider;
  }
  
  @Override
  public Object get()
  {
    AppSettings settings = this.settingsProvider.get();
    HeadInfoFetcher fetcher = this.headInfoFetcherProvider.get();
    return new DownloadViewModel(settings, fetcher);
  }
}
