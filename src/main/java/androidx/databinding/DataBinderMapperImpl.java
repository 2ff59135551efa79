/*
 * Routes DataBindingUtil's binding lookups to the app package's mapper, which the constructor
 * merges in once.
 */
package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: the app's bindings, written by hand as no
 * data-binding compiler runs here.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.telrania.idm.DataBinderMapperImpl());
  }
}
