/*
 * Maps layout resource ids and view tags to data binding classes for a single layout,
 * add_download_fragment_new. getDataBinder turns the resource id into a local id through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and builds AddDownloadFragmentNewBinding.
 * getLayoutId works the other way, from a tag to the resource id. collectDependencies adds the
 * base adapters mapper from the data binding library.
 */
package com.telrania.idm;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telrania.idm.databinding.AddDownloadFragmentNewBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
   * "not a layout of this mapper".
   */
  private static final int LAYOUT_ADDDOWNLOADFRAGMENTNEW = 1;

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_download_fragment_new, LAYOUT_ADDDOWNLOADFRAGMENTNEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Any resource id missing from the lookup gives 0, and the method returns null without reading
    // the tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ADDDOWNLOADFRAGMENTNEW: {
          // Only this exact tag is accepted. A tag such as "layout/add_download_fragment_new_1"
          // reaches the exception below.
          if ("layout/add_download_fragment_new_0".equals(tag)) {
            return new AddDownloadFragmentNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for add_download_fragment_new is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Any other tag, null included, gives 0, because equals on the literal returns false for null.
    return "layout/add_download_fragment_new_0".equals(tag) ? R.layout.add_download_fragment_new : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
