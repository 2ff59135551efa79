package app.di;

import app.download.db.CardDao;
import app.download.db.CardStore;

import javax.inject.Provider;

/** The history store over its DAO. */
public final class CardStoreProvider
  implements Provider
{
  public final Placeholder module;
  public final Provider<CardDao> dao;

  public CardStoreProvider(Placeholder module, Provider<CardDao> dao)
  {
    this.module = module;
    this.dao = dao;
  }

  @Override
  public Object get()
  {
    Placeholder placeholder = this.module;
    CardDao value = this.dao.get();
    placeholder.getClass();
    return new CardStore(value);
  }
}
