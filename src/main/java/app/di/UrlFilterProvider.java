/*
 * Builds a new AdBlocker from the injected Application on every get() and returns it where a
 * UrlFilter is wanted; the AppModule is only null-checked.
 */
package app.di;

import android.app.Application;
import app.adblock.AdBlocker;

import javax.inject.Provider;

/** The browser's ad-block filter. */
public final class UrlFilterProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<Application> application;

  public UrlFilterProvider(AppModule module, Provider<Application> application)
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
    // No instance is kept, so any setup AdBlocker does in its constructor runs again on each call.
    return new AdBlocker(app);
  }
}
