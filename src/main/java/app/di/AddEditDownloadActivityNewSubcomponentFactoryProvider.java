/*
 * Each get returns a new AddEditDownloadActivityNewSubcomponentFactory built inside the stored
 * AppComponent, with null as its only argument.
 */
package app.di;

import javax.inject.Provider;

public class AddEditDownloadActivityNewSubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public AddEditDownloadActivityNewSubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new AddEditDownloadActivityNewSubcomponentFactory(null);
  }
}
