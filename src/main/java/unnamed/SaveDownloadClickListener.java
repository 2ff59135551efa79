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

/**
 * Mode 0 confirms the download and mode 1 the alternate choice. Both first copy the name field and
 * the open-list switch into info.
 */
public final class SaveDownloadClickListener implements View.OnClickListener {
    public final Object activity;
    public final Object callback;
    public final Object info;
    public final Object name;
    public final int mode;

    public SaveDownloadClickListener(int mode, Object activity, Object info, Object name, Object callback) {
        this.mode = mode;
        this.activity = activity;
        this.info = info;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                // Any other mode throws a NullPointerException.
                throw null;
            }
            ((DownloadHeadInfo) this.info).setName(String.valueOf(((TextInputEditText) ((AddEditDownloadActivity) this.activity).findViewById(R.id.suggestedNameEditText)).getText()));
            ((DownloadHeadInfo) this.info).setOpenDownloadList(((Switch) ((AddEditDownloadActivity) this.activity).findViewById(R.id.openDlListSwitch)).isChecked());
            ((DownloadHeadInfo) this.info).setAllowHtml(true);
            // Mode 1 starts the task and leaves the activity open.
            AddEditDownloadActivity.startDownloadTask((AddEditDownloadActivity) this.activity, (DownloadHeadInfo) this.info, (String) this.name, (CaptureData) this.callback);
            return;
        }
        ((DownloadHeadInfo) this.info).setName(String.valueOf(((TextInputEditText) ((AddEditDownloadActivity) this.activity).findViewById(R.id.suggestedNameEditText)).getText()));
        ((DownloadHeadInfo) this.info).setOpenDownloadList(((Switch) ((AddEditDownloadActivity) this.activity).findViewById(R.id.openDlListSwitch)).isChecked());
        ((DownloadHeadInfo) this.info).setStartDownload(true);
        // With isOpenBrowser set, the URL goes out as an OpenUrlEvent and a new
        // browser opens on it instead of the download. Mode 0 always finishes the
        // activity afterwards.
        if (!((DownloadHeadInfo) this.info).isOpenBrowser()) {
            AddEditDownloadActivity.startDownloadTask((AddEditDownloadActivity) this.activity, (DownloadHeadInfo) this.info, (String) this.name, (CaptureData) this.callback);
        } else {
            EventBus.getDefault().postSticky(new OpenUrlEvent(((DownloadHeadInfo) this.info).getUrl(), null));
            ((AddEditDownloadActivity) this.activity).startActivity(new Intent((AddEditDownloadActivity) this.activity, BrowserActivityNew.class));
        }
        ((AddEditDownloadActivity) this.activity).finish();
    }
}
