/*
 * Builds a Checkout Billing client for the application. Its configuration reads the public key
 * from the native downloader when that library is loaded. Both configuration methods read the same
 * captured key, so the key reported and the verifier chosen always agree.
 */
package app.di;

import android.app.Application;
import com.telrania.idm.NativeDownloader;
import java.util.ArrayList;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseVerifier;

import javax.inject.Provider;

/** The billing client; its public key comes from the engine library, which hides it (none without the library). */
public final class DownloadServiceProvider
  implements Provider
{
  private static final String NO_KEY = "no-key";
  public final AppModule module;
  public final Provider<Application> application;
  public final Provider<NativeDownloader> nativeDownloader;

  public DownloadServiceProvider(AppModule module, Provider<Application> application, Provider<NativeDownloader> nativeDownloader)
  {
    this.module = module;
    this.application = application;
    this.nativeDownloader = nativeDownloader;
  }

  @Override
  public Object get()
  {
    AppModule holder = this.module;
    Application app = this.application.get();
    final NativeDownloader downloader = this.nativeDownloader.get();
    holder.getClass();
    // If the library is not loaded, gnpk is not called and the key stays null.
    final String key = NativeDownloader.libraryLoaded ? downloader.gnpk() : null;
    return new Billing(app, new Billing.DefaultConfiguration() {
      @Override
      public String getPublicKey() {
        // Checkout refuses an empty key. Without the product's key a marker stands in, which is
        // no key: the verifier below then counts no purchase as made.
        return key == null || key.isEmpty() ? NO_KEY : key;
      }

      @Override
      public PurchaseVerifier getPurchaseVerifier() {
        if (key == null || key.isEmpty()) {
          // The listener gets success with an empty list, not an error, so a check finishes with
          // zero purchases.
          return (purchases, listener) -> listener.onSuccess(new ArrayList<Purchase>());
        }
        // With a key, the verifier of DefaultConfiguration is used unchanged.
        return super.getPurchaseVerifier();
      }
    });
  }
}
