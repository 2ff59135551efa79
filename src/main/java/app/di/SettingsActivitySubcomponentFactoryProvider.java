/*
 * Serves as a javax.inject provider whose get() builds a new
 * SettingsActivityNewSubcomponentFactory each time, as an inner instance of the stored
 * AppComponent.
 */
package app.di;

import javax.inject.Provider;

public class SettingsActivitySubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public SettingsActivitySubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new SettingsActivityNewSubcomponentFactory(null);
  }
}
