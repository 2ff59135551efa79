/*
 * Dialog button handler that deletes a batch of downloads through the activity's
 * DownloaderService. Both modes dismiss the dialog first, then post one DeleteDownloadTask per
 * item to the service's worker handler, queued in list order. The modes differ only in the boolean
 * given to each task: true for mode 1, false for mode 0.
 */
package unnamed;

import android.content.DialogInterface;

import com.telrania.idm.activities.MainActivity;
import com.telrania.idm.service.DownloaderService;

import java.util.List;

import app.download.DownloadItem;
import app.download.task.DeleteDownloadTask;

public final class ServiceActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final List<DownloadItem> downloads;
    public final int mode;

    public ServiceActionListener(int mode, MainActivity activity, List<DownloadItem> downloads) {
        this.mode = mode;
        this.activity = activity;
        this.downloads = downloads;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            dialogInterface.dismiss();
            DownloaderService downloaderService = this.activity.downloaderService;
            // With no service attached the dialog still closes but nothing is deleted.
            if (downloaderService != null) {
                for (DownloadItem downloadItem : this.downloads) {
                    downloaderService.workerHandler.post(new DeleteDownloadTask(downloaderService, downloadItem, true));
                }
            }
            return;
        }
        dialogInterface.dismiss();
        DownloaderService downloaderService = this.activity.downloaderService;
        if (downloaderService != null) {
            for (DownloadItem downloadItem : this.downloads) {
                downloaderService.workerHandler.post(new DeleteDownloadTask(downloaderService, downloadItem, false));
            }
        }
    }
}
