/*
 * Builds a new AppSettings on every get from the Application, SharedPreferences and
 * FirebaseAnalytics, each fetched from its provider at that moment, in that order.
 */
package app.di;

import javax.inject.Provider;

import android.app.Application;
import android.content.SharedPreferences;

import app.download.util.AppSettings;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AppSettingsProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<Application> application;
  public final Provider<SharedPreferences> preferences;
  public final Provider<FirebaseAnalytics> analytics;
  
  public AppSettingsProvider(AppModule module, Provider<Application> application, Provider<SharedPreferences> preferences, Provider<FirebaseAnalytics> analytics)
  {
    this.module = module;
    this.application = application;
    this.preferences = preferences;
    this.analytics = analytics;
  }
  
  @Override
  public Object get()
  {
    AppModule module = this.module;
    Application app = this.application.get();
    SharedPreferences prefs = this.preferences.get();
    FirebaseAnalytics firebaseAnalytics = this.analytics.get();
    // getClass serves only to throw a NullPointerException when no module was given; its result is
    // discarded, and the module adds nothing else.
    module.getClass();
    return new AppSettings(app, prefs, firebaseAnalytics);
  }
}
