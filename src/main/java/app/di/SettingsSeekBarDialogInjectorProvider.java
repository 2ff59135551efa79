/*
 * Each get() builds a SeekBarDialogSubcomponentFactory inside SettingsActivityNewSubcomponentImpl,
 * a different inner class from the one under MainActivitySubcomponentImpl despite the shared name.
 */
package app.di;

import javax.inject.Provider;

public class SettingsSeekBarDialogInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.SettingsActivityNewSubcomponentImpl subcomponent;
  
  public SettingsSeekBarDialogInjectorProvider(AppComponent.SettingsActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new SeekBarDialogSubcomponentFactory(null);
  }
}
