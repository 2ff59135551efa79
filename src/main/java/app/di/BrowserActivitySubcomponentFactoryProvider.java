/*
 * Each get returns a new BrowserActivityNewSubcomponentFactory built inside the stored
 * AppComponent, with null as its argument.
 */
package app.di;

import javax.inject.Provider;

public class BrowserActivitySubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public BrowserActivitySubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new BrowserActivityNewSubcomponentFactory(null);
  }
}
