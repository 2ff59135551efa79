package app.di;

public class InnerMProvider
  implements s.a.a<Object>
{
  public final AppComponent.MainActivitySubcomponent subcomponent;
  
  public InnerMProvider(AppComponent.MainActivitySubcomponent subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new InnerM(null);
  }
}
