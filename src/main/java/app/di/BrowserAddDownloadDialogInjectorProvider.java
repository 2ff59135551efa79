/*
 * Each get makes an AddDownloadDialogSubcomponentFactory inside the
 * BrowserActivityNewSubcomponentImpl, not the MainActivity one, so this dialog's factory belongs
 * to the browser activity's subcomponent.
 */
package app.di;

import javax.inject.Provider;

public class BrowserAddDownloadDialogInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.BrowserActivityNewSubcomponentImpl subcomponent;
  
  public BrowserAddDownloadDialogInjectorProvider(AppComponent.BrowserActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new AddDownloadDialogSubcomponentFactory(null);
  }
}
