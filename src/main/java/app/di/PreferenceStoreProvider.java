package app.di;

import android.content.SharedPreferences;
import app.download.util.PreferenceStore;

import javax.inject.Provider;

/** The settings file for the download engine. */
public final class PreferenceStoreProvider
  implements Provider
{
  public final Holder module;
  public final Provider<SharedPreferences> preferences;

  public PreferenceStoreProvider(Holder module, Provider<SharedPreferences> preferences)
  {
    this.module = module;
    this.preferences = preferences;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    SharedPreferences prefs = this.preferences.get();
    holder.getClass();
    return new PreferenceStore(prefs);
  }
}
