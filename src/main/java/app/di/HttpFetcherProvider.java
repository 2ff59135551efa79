/*
 * Wraps the OkHttpClient from its injected provider in a new HttpFetcher on every get(), so each
 * fetcher uses whatever client that provider hands out.
 */
package app.di;

import app.media.sniff.HttpFetcher;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

/** Suspend-style HTTP requests over the client. */
public final class HttpFetcherProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<OkHttpClient> client;

  public HttpFetcherProvider(AppModule module, Provider<OkHttpClient> client)
  {
    this.module = module;
    this.client = client;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    OkHttpClient httpClient = this.client.get();
    // The client is fetched first; a null module then throws NullPointerException here.
    module.getClass();
    return new HttpFetcher(httpClient);
  }
}
