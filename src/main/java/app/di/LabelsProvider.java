/*
 * Builds a Labels table from the value of downloader.s(), fetching the engine from its provider
 * first, so creating Labels always needs an engine instance.
 */
package app.di;

import app.media.sniff.Labels;
import com.telrania.idm.NativeDownloader;

import javax.inject.Provider;

/** The host-to-extractor table, from the strings the engine library holds. */
public final class LabelsProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<NativeDownloader> nativeDownloader;

  public LabelsProvider(AppModule module, Provider<NativeDownloader> nativeDownloader)
  {
    this.module = module;
    this.nativeDownloader = nativeDownloader;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    NativeDownloader downloader = this.nativeDownloader.get();
    module.getClass();
    // Each call builds a new Labels; a null downloader from the provider fails here with
    // NullPointerException.
    return new Labels(downloader.s());
  }
}
