package app.di;

import android.webkit.CookieManager;
import app.download.util.WebViewCookieManager;

import javax.inject.Provider;

/** The cookie jar shared with the web view. */
public final class SslContextProvider
  implements Provider
{
  public final Holder module;

  public SslContextProvider(Holder module)
  {
    this.module = module;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    holder.getClass();
    WebViewCookieManager cookies = new WebViewCookieManager();
    cookies.webViewCookieManager = CookieManager.getInstance();
    return cookies;
  }
}
