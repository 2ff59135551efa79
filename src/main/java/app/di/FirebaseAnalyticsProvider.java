package app.di;

import android.app.Application;
import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Provider;

/** Firebase Analytics for the app. */
public final class FirebaseAnalyticsProvider
  implements Provider
{
  public final Holder module;
  public final Provider<Application> application;

  public FirebaseAnalyticsProvider(Holder module, Provider<Application> application)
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
    return FirebaseAnalytics.getInstance(app);
  }
}
