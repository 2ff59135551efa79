/*
 * Each get returns a new AddEditDownloadActivitySubcomponentFactory, the factory without New in
 * its name, created inside the stored AppComponent with null.
 */
package app.di;

import javax.inject.Provider;

public class AddEditDownloadActivitySubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public AddEditDownloadActivitySubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new AddEditDownloadActivitySubcomponentFactory(null);
  }
}
