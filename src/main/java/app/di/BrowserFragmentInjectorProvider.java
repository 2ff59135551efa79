/*
 * Each get creates a new BrowserFragmentSubcomponentFactory inside the
 * BrowserActivityNewSubcomponentImpl, passing null; no instance is kept.
 */
package app.di;

import javax.inject.Provider;

public class BrowserFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.BrowserActivityNewSubcomponentImpl subcomponent;
  
  public BrowserFragmentInjectorProvider(AppComponent.BrowserActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new BrowserFragmentSubcomponentFactory(null);
  }
}
