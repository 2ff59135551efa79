package app.di;

import android.app.Application;

import com.telrania.idm.DownloadManagerApplication;

/** The application's component, as the application uses it. */
public interface Marker {
  void inject(DownloadManagerApplication application);

  /** Builds the component for one application. */
  interface Tag {
    Tag application(Application application);

    Marker build();
  }
}
