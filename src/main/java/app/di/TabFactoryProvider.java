/*
 * Gathers the five parts that a browser tab needs and hands them to a new TabFactory on each
 * get(). The same HttpFetcher and SiteResolver providers feed this factory, and SiteResolver's
 * provider also builds on an HttpFetcher. Whether the tab and the resolver share one fetcher
 * depends on what these providers return, since this class only forwards them.
 */
package app.di;

import app.adblock.UrlFilter;
import app.blocklist.view.TabFactory;
import app.download.util.AppSettings;
import app.download.util.StringArrayCache;
import app.extractor.resolve.SiteResolver;
import app.media.sniff.HttpFetcher;

import javax.inject.Provider;

/** Builds the browser's tabs. */
public final class TabFactoryProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<UrlFilter> urlFilter;
  public final Provider<StringArrayCache> credentials;
  public final Provider<HttpFetcher> fetcher;
  public final Provider<AppSettings> settings;
  public final Provider<SiteResolver> resolver;

  public TabFactoryProvider(AppModule module, Provider<UrlFilter> urlFilter, Provider<StringArrayCache> credentials, Provider<HttpFetcher> fetcher, Provider<AppSettings> settings, Provider<SiteResolver> resolver)
  {
    this.module = module;
    this.urlFilter = urlFilter;
    this.credentials = credentials;
    this.fetcher = fetcher;
    this.settings = settings;
    this.resolver = resolver;
  }

  @Override
  public Object get()
  {
    // The dependencies are fetched in constructor-argument order, so an exception from an earlier
    // provider stops the later ones from being asked.
    AppModule module = this.module;
    UrlFilter filter = this.urlFilter.get();
    StringArrayCache cache = this.credentials.get();
    HttpFetcher httpFetcher = this.fetcher.get();
    AppSettings appSettings = this.settings.get();
    SiteResolver siteResolver = this.resolver.get();
    module.getClass();
    // The argument order must match TabFactory's constructor, which takes the filter, the
    // credential cache, the fetcher, the settings and the resolver.
    return new TabFactory(filter, cache, httpFetcher, appSettings, siteResolver);
  }
}
