/*
 * Each get creates a new AddDownloadFragmentSubcomponentFactory tied to the
 * AddEditDownloadActivityNewSubcomponentImpl given at construction, passing null; no instance is
 * reused between calls.
 */
package app.di;

import javax.inject.Provider;

public class AddDownloadFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.AddEditDownloadActivityNewSubcomponentImpl subcomponent;
  
  public AddDownloadFragmentInjectorProvider(AppComponent.AddEditDownloadActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new AddDownloadFragmentSubcomponentFactory(null);
  }
}
