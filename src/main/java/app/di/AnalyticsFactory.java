package app.di;

import android.app.Application;
import android.content.SharedPreferences;

import app.download.util.AppSettings;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsFactory
  implements s.a.a
{
  public final Holder module;
  public final s.a.a<Application> application;
  public final s.a.a<SharedPreferences> preferences;
  public final s.a.a<FirebaseAnalytics> analytics;
  
  public AnalyticsFactory(Holder module, s.a.a<Application> application, s.a.a<SharedPreferences> preferences, s.a.a<FirebaseAnalytics> analytics)
  {
    this.module = module;
    this.application = application;
    this.preferences = preferences;
    this.analytics = analytics;
  }
  
  @Override
  public Object get()
  {
    Holder holder = this.module;
    Application app = this.application.get();
    SharedPreferences prefs = this.preferences.get();
    FirebaseAnalytics firebaseAnalytics = this.analytics.get();
    holder.getClass();
    return new AppSettings(app, prefs, firebaseAnalytics);
  }
}
