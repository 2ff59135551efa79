/*
 * Returns the default FirebaseRemoteConfig instance; the AppModule field takes no part beyond the
 * getClass() call, which throws when it is null.
 */
package app.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Provider;

/** The remote settings. */
public final class FirebaseRemoteConfigProvider
  implements Provider
{
  public final AppModule module;

  public FirebaseRemoteConfigProvider(AppModule module)
  {
    this.module = module;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    module.getClass();
    return FirebaseRemoteConfig.getInstance();
  }
}
