package app.di;

import app.download.db.RecordDao;
import app.download.db.RecordStore;

import javax.inject.Provider;

/** The bookmark store over its DAO. */
public final class RecordStoreProvider
  implements Provider
{
  public final Placeholder module;
  public final Provider<RecordDao> dao;

  public RecordStoreProvider(Placeholder module, Provider<RecordDao> dao)
  {
    this.module = module;
    this.dao = dao;
  }

  @Override
  public Object get()
  {
    Placeholder placeholder = this.module;
    RecordDao value = this.dao.get();
    placeholder.getClass();
    return new RecordStore(value);
  }
}
