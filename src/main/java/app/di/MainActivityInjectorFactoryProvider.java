package app.di;

import javax.inject.Provider;

public class MainActivityInjectorFactoryProvider
  implements Provider<Object>
{
  public final AppComponent component;
  
  public MainActivityInjectorFactoryProvider(AppComponent component)
  {
    this.component = component;
  }
  
  @Override
  public Object get()
  {
    return this.component.new SimpleActivitySubcomponentFactory(null);
  }
}
