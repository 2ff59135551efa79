/*
 * Each get creates a new BrowserTabFragmentSubcomponentFactory inside the
 * BrowserActivityNewSubcomponentImpl, passing null; nothing is reused.
 */
package app.di;

import javax.inject.Provider;

public class BrowserTabFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.BrowserActivityNewSubcomponentImpl subcomponent;
  
  public BrowserTabFragmentInjectorProvider(AppComponent.BrowserActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new BrowserTabFragmentSubcomponentFactory(null);
  }
}
