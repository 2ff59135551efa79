/*
 * Builds a new HeadInfoFetcher on every get. It takes the OkHttpClient and then the AppSettings
 * from their providers at that moment, so whether instances are shared depends only on the
 * providers it was given.
 */
package app.download.util;

import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class HeadInfoFetcherProvider
  implements Provider<HeadInfoFetcher>
{
  public final Provider<OkHttpClient> clientProvider;
  public final Provider<AppSettings> settingsProvider;
  
  public HeadInfoFetcherProvider(Provider<OkHttpClient> clientProvider, Provider<AppSettings> settingsProvider)
  {
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
  }
  
  @Override
  public HeadInfoFetcher get()
  {
    OkHttpClient client = this.clientProvider.get();
    AppSettings settings = this.settingsProvider.get();
    return new HeadInfoFetcher(client, settings);
  }
}
