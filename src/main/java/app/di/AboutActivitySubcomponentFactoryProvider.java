/*
 * Each get builds a new AboutActivityNewSubcomponentFactory inside the given AppComponent, passing
 * null to its constructor; nothing is cached.
 */
package app.di;

import javax.inject.Provider;

public class AboutActivitySubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public AboutActivitySubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new AboutActivityNewSubcomponentFactory(null);
  }
}
