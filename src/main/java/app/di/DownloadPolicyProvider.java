package app.di;

import app.extractor.resolve.SiteResolver;
import app.media.sniff.HttpFetcher;
import app.media.sniff.Labels;

import javax.inject.Provider;

/** Finds and runs the extractor for a page. */
public final class DownloadPolicyProvider
  implements Provider
{
  public final Holder module;
  public final Provider<HttpFetcher> fetcher;
  public final Provider<Labels> labels;

  public DownloadPolicyProvider(Holder module, Provider<HttpFetcher> fetcher, Provider<Labels> labels)
  {
    this.module = module;
    this.fetcher = fetcher;
    this.labels = labels;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    HttpFetcher httpFetcher = this.fetcher.get();
    Labels table = this.labels.get();
    holder.getClass();
    return new SiteResolver(httpFetcher, table);
  }
}
