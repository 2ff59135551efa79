package app.di;

import app.download.db.ListingDao;
import app.download.db.ListingSourceImpl;

import javax.inject.Provider;

/** The download records over their DAO. */
public final class ListingSourceProviderFactory
  implements Provider
{
  public final Placeholder module;
  public final Provider<ListingDao> dao;

  public ListingSourceProviderFactory(Placeholder module, Provider<ListingDao> dao)
  {
    this.module = module;
    this.dao = dao;
  }

  @Override
  public Object get()
  {
    Placeholder placeholder = this.module;
    ListingDao value = this.dao.get();
    placeholder.getClass();
    return new ListingSourceImpl(value);
  }
}
