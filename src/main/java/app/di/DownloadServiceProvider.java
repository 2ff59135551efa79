package app.di;

import android.app.Application;
import com.telrania.idm.NativeDownloader;
import org.solovyev.android.checkout.Billing;

import javax.inject.Provider;

/** The billing client; its public key comes from the engine library, which hides it. */
public final class DownloadServiceProvider
  implements Provider
{
  public final Holder module;
  public final Provider<Application> application;
  public final Provider<NativeDownloader> nativeDownloader;

  public DownloadServiceProvider(Holder module, Provider<Application> application, Provider<NativeDownloader> nativeDownloader)
  {
    this.module = module;
    this.application = application;
    this.nativeDownloader = nativeDownloader;
  }

  @Override
  public Object get()
  {
    Holder holder = this.module;
    Application app = this.application.get();
    final NativeDownloader downloader = this.nativeDownloader.get();
    holder.getClass();
    return new Billing(app, new Billing.DefaultConfiguration() {
      @Override
      public String getPublicKey() {
        return downloader.gnpk();
      }
    });
  }
}
