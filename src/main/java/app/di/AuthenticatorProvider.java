/*
 * Each get builds an OkHttp Authenticator. It looks up a user name and password for the challenged
 * request's host and retries with a Basic Authorization header.
 */
package app.di;

import app.download.util.StringArrayCache;
import okhttp3.Authenticator;
import okhttp3.Credentials;

import javax.inject.Provider;

/** Answers an HTTP authentication challenge with the credentials cached for the host. */
public final class AuthenticatorProvider
  implements Provider
{
  public final AppModule module;
  public final Provider<StringArrayCache> credentials;

  public AuthenticatorProvider(AppModule module, Provider<StringArrayCache> credentials)
  {
    this.module = module;
    this.credentials = credentials;
  }

  @Override
  public Object get()
  {
    AppModule module = this.module;
    final StringArrayCache cache = this.credentials.get();
    module.getClass();
    return (Authenticator) (route, response) -> {
      String[] credential = cache.getCached(response.request().url().host());
      // Returning null gives up in three cases: no cached entry, an entry that is not exactly two
      // strings, or a request already sent with Authorization. The last case ends the retry loop
      // after wrong credentials.
      if (credential == null || credential.length != 2 || response.request().header("Authorization") != null) {
        return null;
      }
      return response.request().newBuilder()
          .header("Authorization", Credentials.basic(credential[0], credential[1]))
          .build();
    };
  }
}
