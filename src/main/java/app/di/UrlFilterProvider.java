package app.di;

import android.app.Application;
import app.adblock.AdBlocker;

import javax.inject.Provider;

/** The browser's ad-block filter. */
public final class UrlFilterProvider
  implements Provider
{
  public final Holder module;
  public final Provider<Application> application;

  public UrlFilterProvider(Holder module, Provider<Application> application)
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
    return new AdBlocker(app);
  }
}
