/*
 * Each get() creates a new HistoryListFragmentSubcomponentFactory as an inner instance of the
 * stored BrowserActivityNewSubcomponentImpl, so the factory belongs to that subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class HistoryListFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.BrowserActivityNewSubcomponentImpl subcomponent;
  
  public HistoryListFragmentInjectorProvider(AppComponent.BrowserActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new HistoryListFragmentSubcomponentFactory(null);
  }
}
