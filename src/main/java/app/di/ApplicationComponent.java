/*
 * A Builder takes the Application and builds the component; inject then supplies a
 * DownloadManagerApplication's dependencies.
 */
package app.di;

import android.app.Application;

import com.telrania.idm.DownloadManagerApplication;

/** The application's component, as the application uses it. */
public interface ApplicationComponent {
  void inject(DownloadManagerApplication application);

  /** Builds the component for one application. */
  interface Builder {
    Builder application(Application application);

    ApplicationComponent build();
  }
}
