package app.di;

import app.media.sniff.Labels;
import com.telrania.idm.NativeDownloader;

import javax.inject.Provider;

/** The host-to-extractor table, from the strings the engine library holds. */
public final class NativeDownloaderHelperProvider
  implements Provider
{
  public final Holder module;
  public final Provider<NativeDownloader> nativeDownloader;

  public NativeDownloaderHelperProvider(Holder module, Provider<NativeDownloader> nativeDownloader)
  {
    this.module = module;
    this.nativeDownloader = nativeDownloader;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    NativeDownloader downloader = this.nativeDownloader.get();
    holder.getClass();
    return new Labels(downloader.s());
  }
}
