/*
 * Each get returns a new DownloaderIntroSubcomponentFactory built inside the stored AppComponent,
 * with null as its argument.
 */
package app.di;

import javax.inject.Provider;

public class DownloaderIntroSubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public DownloaderIntroSubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new DownloaderIntroSubcomponentFactory(null);
  }
}
