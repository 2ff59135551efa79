/*
 * Each get() creates a new StoragePermissionFragmentSubcomponentFactory as an inner instance of
 * the stored MainActivitySubcomponentImpl, so the factory belongs to that subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class StoragePermissionFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.MainActivitySubcomponentImpl subcomponent;
  
  public StoragePermissionFragmentInjectorProvider(AppComponent.MainActivitySubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new StoragePermissionFragmentSubcomponentFactory(null);
  }
}
