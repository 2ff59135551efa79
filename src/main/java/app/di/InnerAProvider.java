package app.di;

public class InnerAProvider
  implements s.a.a<Object>
{
  public final AppComponent.MainActivitySubcomponent subcomponent;
  
  public InnerAProvider(AppComponent.MainActivitySubcomponent subcomponent)
  {
    this.subcomponent = subcomponent;
  }
  
  @Override
  public Object get()
  {
    return this.subcomponent.new InnerA(null);
  }
}
