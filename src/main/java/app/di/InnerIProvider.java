package app.di;

public class InnerIProvider
  implements s.a.a<Object>
{
  public final AppComponent.MainActivitySubcomponent subcomponent;
  
  public InnerIProvider(AppComponent.MainActivitySubcomponent subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new InnerI(null);
  }
}
