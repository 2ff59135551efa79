package app.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Provider;

/** The remote settings. */
public final class FirebaseRemoteConfigProvider
  implements Provider
{
  public final Holder module;

  public FirebaseRemoteConfigProvider(Holder module)
  {
    this.module = module;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    holder.getClass();
    return FirebaseRemoteConfig.getInstance();
  }
}
