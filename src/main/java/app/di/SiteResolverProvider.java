/*
 * Combines the HttpFetcher and the Labels table from their providers into a new SiteResolver on
 * every get(), so the resolver fetches pages with that fetcher and matches hosts through that
 * table.
 */
package app.di;

import app.extractor.resolve.SiteResolver;
import app.media.sniff.HttpFetcher;
import app.media.sniff.Labels;

import javax.inject.Provider;

/** Finds and runs the extractor for a page. */
public final class SiteResolverProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<HttpFetcher> fetcher;
  public final Provider<Labels> labels;

  public SiteResolverProvider(AppModule module, Provider<HttpFetcher> fetcher, Provider<Labels> labels)
  {
    this.module = module;
    this.fetcher = fetcher;
    this.labels = labels;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    HttpFetcher httpFetcher = this.fetcher.get();
    Labels table = this.labels.get();
    module.getClass();
    // Both dependencies are fetched before the null check on module, so a failing Labels provider
    // surfaces before module is checked.
    return new SiteResolver(httpFetcher, table);
  }
}
