package app.di;

import android.app.Application;

import app.download.util.AppSettings;
import app.download.util.ConnectivityChecker;

public final class ServiceFactory
  implements s.a.a
{
  public final Holder module;
  public final s.a.a<Application> application;
  public final s.a.a<AppSettings> analytics;
  
  public ServiceFactory(Holder module, s.a.a<Application> application, s.a.a<AppSettings> analytics)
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
