/*
 * Each get makes a new BookmarksFragmentSubcomponentFactory inside the
 * BrowserActivityNewSubcomponentImpl given at construction, passing null; nothing is cached.
 */
package app.di;

import javax.inject.Provider;

public class BookmarksFragmentInjectorProvider
  implements Provider<Object>
{
  public final AppComponent.BrowserActivityNewSubcomponentImpl subcomponent;
  
  public BookmarksFragmentInjectorProvider(AppComponent.BrowserActivityNewSubcomponentImpl subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new BookmarksFragmentSubcomponentFactory(null);
  }
}
