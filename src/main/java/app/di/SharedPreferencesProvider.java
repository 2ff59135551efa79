package app.di;

import android.app.Application;
import androidx.preference.PreferenceManager;

import javax.inject.Provider;

/** The app's default settings file. */
public final class SharedPreferencesProvider
  implements Provider
{
  public final Holder module;
  public final Provider<Application> application;

  public SharedPreferencesProvider(Holder module, Provider<Application> application)
  {
    this.module = module;
    this.application = application;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    Application app = this.application.get();
    holder.getClass();
    return PreferenceManager.getDefaultSharedPreferences(app);
  }
}
