/*
 * Wraps the SharedPreferences from its injected provider in a new PreferenceStore on every get();
 * the AppModule serves only for a null check.
 */
package app.di;

import android.content.SharedPreferences;
import app.download.util.PreferenceStore;

import javax.inject.Provider;

/** The settings file for the download engine. */
public final class PreferenceStoreProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<SharedPreferences> preferences;

  public PreferenceStoreProvider(AppModule module, Provider<SharedPreferences> preferences)
  {
    this.module = module;
    this.preferences = preferences;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    SharedPreferences prefs = this.preferences.get();
    module.getClass();
    // A new wrapper is made on each call, but each wrapper sees whatever preferences object the
    // provider gives.
    return new PreferenceStore(prefs);
  }
}
