/*
 * Each get() creates a new RemoveAdsFragmentSubcomponentFactory as an inner instance of the stored
 * MainActivitySubcomponentImpl, binding it to that subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class RemoveAdsFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.MainActivitySubcomponentImpl subcomponent;
  
  public RemoveAdsFragmentInjectorProvider(AppComponent.MainActivitySubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new RemoveAdsFragmentSubcomponentFactory(null);
  }
}
