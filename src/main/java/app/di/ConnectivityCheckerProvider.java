/*
 * Builds a new ConnectivityChecker on each get from the Application and AppSettings, both fetched
 * from their providers at that moment.
 */
package app.di;

import javax.inject.Provider;

import android.app.Application;

import app.download.util.AppSettings;
import app.download.util.ConnectivityChecker;

public final class ConnectivityCheckerProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<Application> application;
  public final Provider<AppSettings> settings;
  
  public ConnectivityCheckerProvider(AppModule module, Provider<Application> application, Provider<AppSettings> settings)
  {
    this.module = module;
    this.application = application;
    this.settings = settings;
  }
  
  @Override
  public Object get()
  {
    AppModule module = this.module;
    Application app = this.application.get();
    AppSettings settings = this.settings.get();
    // getClass only makes a missing module fail with a NullPointerException before the checker is
    // built.
    module.getClass();
    return new ConnectivityChecker(app, settings);
  }
}
