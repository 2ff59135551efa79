/*
 * Serves as a javax.inject provider whose get() builds a new DownloaderServiceSubcomponentFactory
 * on every call, as an inner instance of the stored AppComponent.
 */
package app.di;

import javax.inject.Provider;

public class DownloaderServiceSubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public DownloaderServiceSubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new DownloaderServiceSubcomponentFactory(null);
  }
}
