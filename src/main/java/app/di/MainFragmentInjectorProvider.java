/*
 * Each get() creates a new MainFragmentSubcomponentFactory as an inner instance of the stored
 * MainActivitySubcomponentImpl, so the factory belongs to that activity subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class MainFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.MainActivitySubcomponentImpl subcomponent;
  
  public MainFragmentInjectorProvider(AppComponent.MainActivitySubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new MainFragmentSubcomponentFactory(null);
  }
}
