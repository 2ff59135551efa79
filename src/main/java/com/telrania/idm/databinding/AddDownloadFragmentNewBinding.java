/*
 * Keeps the add-download form and a DownloadViewModel in step. The views are found once in the
 * constructor. bind runs whenever the view model or the lifecycle owner is set, and does nothing
 * until both exist; after that it observes each LiveData and pushes the values into the views. The
 * file name flows both ways: edits are written to fileName and fileName updates rewrite the field,
 * and each side skips equal text so the two never loop. The generated-binding hooks are empty, so
 * every update travels through the observers.
 */
package com.telrania.idm.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.telrania.idm.R;

import java.util.Objects;

import app.download2.DownloadViewModel;

/**
 * Binds add_download_fragment_new to its DownloadViewModel, written by hand as no data-binding
 * compiler runs here: the URL, the file name (both ways), size, status text, button labels,
 * progress and the two switches follow the view model while the lifecycle owner is active.
 */
public class AddDownloadFragmentNewBinding extends ViewDataBinding {
  public final TextView urlText;
  public final EditText nameText;
  public final TextView sizeText;
  public final ProgressBar loadingProgress;
  public final TextView statusText;
  public final CheckBox titleAsTextCheckBox;
  public final Switch openDlListSwitch;
  public final Button cancelButton;
  public final Button startButton;
  /**
   * This stays null until setViewModel is called. The text watcher reads it at edit time, so it
   * always writes to the current view model.
   */
  private DownloadViewModel viewModel;

  public AddDownloadFragmentNewBinding(DataBindingComponent component, View root) {
    super(component, root, 0);
    urlText = root.findViewById(R.id.urlText);
    nameText = root.findViewById(R.id.nameText);
    sizeText = root.findViewById(R.id.sizeText);
    loadingProgress = root.findViewById(R.id.loadingProgress);
    statusText = root.findViewById(R.id.statusText);
    titleAsTextCheckBox = root.findViewById(R.id.titleAsTextCheckBox);
    openDlListSwitch = root.findViewById(R.id.openDlListSwitch);
    cancelButton = root.findViewById(R.id.cancelButton);
    startButton = root.findViewById(R.id.startButton);
    root.setTag(null);
    nameText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The equality check ends the round trip with the observer in bind: that observer's
        // setText fires this watcher again, which then finds the value already equal and stops.
        if (viewModel != null && !Objects.equals(viewModel.getFileName().getValue(), s.toString())) {
          // setValue must run on the main thread, which is where text watcher callbacks run.
          viewModel.getFileName().setValue(s.toString());
        }
      }
    });
  }

  public DownloadViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(DownloadViewModel viewModel) {
    this.viewModel = viewModel;
    // Calling setViewModel again binds the new model. observe removes the owner's old observers
    // first, so no duplicates build up.
    bind();
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner owner) {
    super.setLifecycleOwner(owner);
    // super runs first so that getLifecycleOwner inside bind returns the new owner.
    bind();
  }

  private void bind() {
    LifecycleOwner owner = getLifecycleOwner();
    if (viewModel == null || owner == null) {
      return;
    }
    // observe drops null emissions, so a LiveData that emits null leaves its view unchanged.
    observe(owner, viewModel.getUrl(), value -> urlText.setText(value));
    observe(owner, viewModel.getFileName(), value -> {
      if (!Objects.equals(nameText.getText().toString(), value)) {
        nameText.setText(value);
      }
    });
    observe(owner, viewModel.getSizeText(), value -> sizeText.setText(value));
    observe(owner, viewModel.getEmptyText(), value -> statusText.setText(value));
    observe(owner, viewModel.getCancelLabel(), value -> cancelButton.setText(value));
    observe(owner, viewModel.getStartLabel(), value -> startButton.setText(value));
    observe(owner, viewModel.getLoading(), value -> loadingProgress.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE));
    observe(owner, viewModel.getReady(), value -> startButton.setEnabled(Boolean.TRUE.equals(value)));
    // actionEnabled controls whether the title checkbox is shown, while useTitleAsFileName
    // controls whether it is checked.
    observe(owner, viewModel.getActionEnabled(), value -> titleAsTextCheckBox.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE));
    observe(owner, viewModel.getUseTitleAsFileName(), value -> titleAsTextCheckBox.setChecked(Boolean.TRUE.equals(value)));
    observe(owner, viewModel.getOpenDownloadList(), value -> openDlListSwitch.setChecked(Boolean.TRUE.equals(value)));
  }

  private static <T> void observe(LifecycleOwner owner, LiveData<T> data, Observer<T> view) {
    // This removes every observer that owner has on data, including any added outside this class.
    // As a result a repeated bind leaves exactly one observer.
    data.removeObservers(owner);
    // LiveData delivers values only while the owner is at least started, and removes the observer
    // when the owner is destroyed.
    data.observe(owner, value -> {
      if (value != null) {
        view.onChanged(value);
      }
    });
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public boolean hasPendingBindings() {
    // This always returns false, and executeBindings and invalidateAll are empty, so
    // executePendingBindings has nothing to run.
    return false;
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Every variable id is rejected, so setting a layout variable by id has no effect. Only
    // setViewModel connects a model.
    return false;
  }
}
