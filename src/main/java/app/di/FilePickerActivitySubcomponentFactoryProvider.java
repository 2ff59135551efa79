/*
 * Serves as a javax.inject provider whose get() creates a new
 * FilePickerActivitySubcomponentFactory on each call, tied as an inner instance to the held
 * AppComponent.
 */
package app.di;

import javax.inject.Provider;

public class FilePickerActivitySubcomponentFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public FilePickerActivitySubcomponentFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new FilePickerActivitySubcomponentFactory(null);
  }
}
