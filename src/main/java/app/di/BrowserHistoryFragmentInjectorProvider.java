/*
 * Each get makes a new BrowserHistoryFragmentSubcomponentFactory inside the
 * BrowserActivityNewSubcomponentImpl given at construction, passing null; nothing is reused.
 */
package app.di;

import javax.inject.Provider;

public class BrowserHistoryFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.BrowserActivityNewSubcomponentImpl subcomponent;
  
  public BrowserHistoryFragmentInjectorProvider(AppComponent.BrowserActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new BrowserHistoryFragmentSubcomponentFactory(null);
  }
}
