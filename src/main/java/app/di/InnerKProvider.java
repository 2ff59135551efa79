package app.di;

public class InnerKProvider
  implements s.a.a<Object>
{
  public final AppComponent.MainActivitySubcomponent subcomponent;
  
  public InnerKProvider(AppComponent.MainActivitySubcomponent subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new InnerK(null);
  }
}
