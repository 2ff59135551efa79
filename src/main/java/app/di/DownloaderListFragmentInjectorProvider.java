/*
 * Each get creates a new DownloaderListFragmentSubcomponentFactory inside the
 * MainActivitySubcomponentImpl given at construction, passing null; nothing is cached.
 */
package app.di;

import javax.inject.Provider;

public class DownloaderListFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.MainActivitySubcomponentImpl subcomponent;
  
  public DownloaderListFragmentInjectorProvider(AppComponent.MainActivitySubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new DownloaderListFragmentSubcomponentFactory(null);
  }
}
