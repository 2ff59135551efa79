/*
 * Reads the class-to-provider map from its injected provider at each get() and wraps it in a new
 * ModelFactory, which looks view models up in that map.
 */
package app.di;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import javax.inject.Provider;

public final class ModelFactoryProvider
  implements Provider
{
  public final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creators;

  public ModelFactoryProvider(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creators)
  {
    this.creators = creators;
  }

  @Override
  public Object get()
  {
    return new ModelFactory(this.creators.get());
  }
}
