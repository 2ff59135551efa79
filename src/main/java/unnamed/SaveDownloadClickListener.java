/*
 * Saves the add-download form for AddEditDownloadActivity. Both modes copy the suggested name and
 * the open-list switch from the screen into the shared DownloadHeadInfo before it is used, so the
 * task sees the edited values. Mode 1 marks HTML as allowed and starts the download task while
 * leaving the activity open; mode 0 marks the download to start and then closes the screen. Other
 * modes throw a NullPointerException.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.google.android.material.textfield.TextInputEditText;
import com.telrania.idm.R;
import com.telrania.idm.activities.AddEditDownloadActivity;
import com.telrania.idm.activities.BrowserActivityNew;
import com.telrania.idm.entity.DownloadHeadInfo;

import app.download.CaptureData;
import app.event.OpenUrlEvent;

public final class SaveDownloadClickListener implements View.OnClickListener {
    public final AddEditDownloadActivity activity;
    public final CaptureData captureData;
    public final DownloadHeadInfo info;
    public final String parentUrl;
    public final int mode;

    public SaveDownloadClickListener(int mode, AddEditDownloadActivity activity, DownloadHeadInfo info, String parentUrl, CaptureData captureData) {
        this.mode = mode;
        this.activity = activity;
        this.info = info;
        this.parentUrl = parentUrl;
        this.captureData = captureData;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            this.info.setName(String.valueOf(((TextInputEditText) this.activity.findViewById(R.id.suggestedNameEditText)).getText()));
            this.info.setOpenDownloadList(((Switch) this.activity.findViewById(R.id.openDlListSwitch)).isChecked());
            this.info.setAllowHtml(true);
            // Mode 1 returns here, so startDownload is not set and the activity is not finished.
            AddEditDownloadActivity.startDownloadTask(this.activity, this.info, this.parentUrl, this.captureData);
            return;
        }
        this.info.setName(String.valueOf(((TextInputEditText) this.activity.findViewById(R.id.suggestedNameEditText)).getText()));
        this.info.setOpenDownloadList(((Switch) this.activity.findViewById(R.id.openDlListSwitch)).isChecked());
        this.info.setStartDownload(true);
        // With isOpenBrowser set, the URL goes out as an OpenUrlEvent and a new
        // browser opens on it instead of the download. Mode 0 always finishes the
        // activity afterwards.
        if (!this.info.isOpenBrowser()) {
            AddEditDownloadActivity.startDownloadTask(this.activity, this.info, this.parentUrl, this.captureData);
        } else {
            // Posting sticky keeps the event held by EventBus, so the browser activity started
            // next can still receive it when it registers later.
            EventBus.getDefault().postSticky(new OpenUrlEvent(this.info.getUrl(), null));
            this.activity.startActivity(new Intent(this.activity, BrowserActivityNew.class));
        }
        this.activity.finish();
    }
}
