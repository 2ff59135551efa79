/*
 * Creates a new NativeDownloader from the Application and the PreferenceStore that its providers
 * return; both are fetched before the module null check.
 */
package app.di;

import android.app.Application;
import app.download.util.PreferenceStore;
import com.telrania.idm.NativeDownloader;

import javax.inject.Provider;

/** The download engine. */
public final class NativeDownloaderProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<Application> application;
  public final Provider<PreferenceStore> preferences;

  public NativeDownloaderProvider(AppModule module, Provider<Application> application, Provider<PreferenceStore> preferences)
  {
    this.module = module;
    this.application = application;
    this.preferences = preferences;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    Application app = this.application.get();
    PreferenceStore store = this.preferences.get();
    module.getClass();
    // Every get() constructs another engine; nothing in this class keeps the first one, so any
    // sharing has to come from whoever holds this provider.
    return new NativeDownloader(app, store);
  }
}
