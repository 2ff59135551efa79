package app.di;

import app.media.sniff.HttpFetcher;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

/** Suspend-style HTTP requests over the client. */
public final class HttpFetcherProvider
  implements Provider
{
  public final Holder module;
  public final Provider<OkHttpClient> client;

  public HttpFetcherProvider(Holder module, Provider<OkHttpClient> client)
  {
    this.module = module;
    this.client = client;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    OkHttpClient httpClient = this.client.get();
    holder.getClass();
    return new HttpFetcher(httpClient);
  }
}
