/*
 * Each get makes a new WebViewCookieManager around the platform's process-wide CookieManager, so
 * every instance reads and writes the web view's cookie store.
 */
package app.di;

import android.webkit.CookieManager;
import app.download.util.WebViewCookieManager;

import javax.inject.Provider;

/** The cookie jar shared with the web view. */
public final class CookieManagerProvider
  implements Provider
{
  public final AppModule module;

  public CookieManagerProvider(AppModule module)
  {
    this.module = module;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    module.getClass();
    WebViewCookieManager cookies = new WebViewCookieManager();
    cookies.webViewCookieManager = CookieManager.getInstance();
    return cookies;
  }
}
