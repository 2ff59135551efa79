package app.di;

public class InnerCProvider
  implements s.a.a<Object>
{
  public final AppComponent.MainActivitySubcomponent subcomponent;
  
  public InnerCProvider(AppComponent.MainActivitySubcomponent subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new InnerC(null);
  }
}
