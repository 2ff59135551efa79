/*
 * Each get() creates a new UpdateDownloadLinkFragmentSubcomponentFactory as an inner instance of
 * the stored MainActivitySubcomponentImpl, binding it to that subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class UpdateDownloadLinkFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.MainActivitySubcomponentImpl subcomponent;
  
  public UpdateDownloadLinkFragmentInjectorProvider(AppComponent.MainActivitySubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new UpdateDownloadLinkFragmentSubcomponentFactory(null);
  }
}
