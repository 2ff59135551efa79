/*
 * Returns the default SharedPreferences file for the Application that its provider supplies; the
 * AppModule takes part only through the getClass() null check.
 */
package app.di;

import android.app.Application;
import androidx.preference.PreferenceManager;

import javax.inject.Provider;

/** The app's default settings file. */
public final class SharedPreferencesProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<Application> application;

  public SharedPreferencesProvider(AppModule module, Provider<Application> application)
  {
    this.module = module;
    this.application = application;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    Application app = this.application.get();
    module.getClass();
    // Android caches preferences per file name within a process, so repeated calls return the same
    // object even though this provider caches nothing itself.
    return PreferenceManager.getDefaultSharedPreferences(app);
  }
}
