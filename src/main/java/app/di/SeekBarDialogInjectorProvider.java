/*
 * Each get() creates a new SeekBarDialogSubcomponentFactory as an inner instance of the stored
 * MainActivitySubcomponentImpl, binding it to that subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class SeekBarDialogInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.MainActivitySubcomponentImpl subcomponent;
  
  public SeekBarDialogInjectorProvider(AppComponent.MainActivitySubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new SeekBarDialogSubcomponentFactory(null);
  }
}
