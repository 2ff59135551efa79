/*
 * Serves as a javax.inject provider whose get() builds a new MainActivitySubcomponentFactory each
 * time, as an inner instance of the stored AppComponent.
 */
package app.di;

import javax.inject.Provider;

public class MainActivitySubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public MainActivitySubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new MainActivitySubcomponentFactory(null);
  }
}
