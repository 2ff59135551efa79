/*
 * Supplies the FirebaseAnalytics instance for the Application that its injected provider returns;
 * in this class the AppModule serves only for a null check.
 */
package app.di;

import android.app.Application;
import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Provider;

/** Firebase Analytics for the app. */
public final class FirebaseAnalyticsProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<Application> application;

  public FirebaseAnalyticsProvider(AppModule module, Provider<Application> application)
  {
    this.module = module;
    this.application = application;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    Application app = this.application.get();
    // getClass() throws NullPointerException when module is null, so a missing module fails before
    // the analytics instance is fetched.
    module.getClass();
    return FirebaseAnalytics.getInstance(app);
  }
}
