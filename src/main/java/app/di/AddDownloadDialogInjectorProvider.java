/*
 * Each get makes a fresh AddDownloadDialogSubcomponentFactory as an inner object of the given
 * MainActivitySubcomponentImpl, with null passed in; nothing is reused.
 */
package app.di;

import javax.inject.Provider;

public class AddDownloadDialogInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.MainActivitySubcomponentImpl subcomponent;
  
  public AddDownloadDialogInjectorProvider(AppComponent.MainActivitySubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new AddDownloadDialogSubcomponentFactory(null);
  }
}
