/*
 * Supplies a new SimpleActivitySubcomponentFactory on each get call, built as an inner object of
 * the held AppComponent.
 */
package app.di;

import javax.inject.Provider;

public class SimpleActivitySubcomponentFactoryProvider
  implements Provider<Object>
{
  /**
   * Every factory that get makes belongs to this outer instance.
   */
  public final AppComponent component;
  
  public SimpleActivitySubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new SimpleActivitySubcomponentFactory(null);
  }
}
