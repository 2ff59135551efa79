package app.di;

import javax.inject.Provider;

import android.app.Application;

import app.download.util.AppSettings;
import app.download.util.ConnectivityChecker;

public final class ServiceFactory
  implements Provider
{
  public final Holder module;
  public final Provider<Application> application;
  public final Provider<AppSettings> analytics;
  
  public ServiceFactory(Holder module, Provider<Application> application, Provider<AppSettings> analytics)
  {
    this.module = module;
    this.application = application;
    this.analytics = analytics;
  }
  
  @Override
  public Object get()
  {
    Holder holder = this.module;
    Application app = this.application.get();
    AppSettings settings = this.analytics.get();
    holder.getClass();
    return new ConnectivityChecker(app, settings);
  }
}
