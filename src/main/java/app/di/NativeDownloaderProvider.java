package app.di;

import android.app.Application;
import app.download.util.PreferenceStore;
import com.telrania.idm.NativeDownloader;

import javax.inject.Provider;

/** The download engine. */
public final class NativeDownloaderProvider
  implements Provider
{
  public final Holder module;
  public final Provider<Application> application;
  public final Provider<PreferenceStore> preferences;

  public NativeDownloaderProvider(Holder module, Provider<Application> application, Provider<PreferenceStore> preferences)
  {
    this.module = module;
    this.application = application;
    this.preferences = preferences;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    Application app = this.application.get();
    PreferenceStore store = this.preferences.get();
    holder.getClass();
    return new NativeDownloader(app, store);
  }
}
