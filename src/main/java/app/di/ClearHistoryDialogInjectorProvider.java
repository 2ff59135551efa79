/*
 * Each get creates a new ClearHistoryDialogSubcomponentFactory inside the
 * BrowserActivityNewSubcomponentImpl, so the dialog is injected from that subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class ClearHistoryDialogInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.BrowserActivityNewSubcomponentImpl subcomponent;
  
  public ClearHistoryDialogInjectorProvider(AppComponent.BrowserActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new ClearHistoryDialogSubcomponentFactory(null);
  }
}
