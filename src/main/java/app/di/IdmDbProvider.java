package app.di;

import android.app.Application;

import androidx.room.Room;

import com.telrania.idm.database.IdmDb;

import javax.inject.Provider;

/** The program's database, opened with its migrations. */
public final class IdmDbProvider
  implements Provider
{
  public final Placeholder module;
  public final Provider<Application> application;

  public IdmDbProvider(Placeholder module, Provider<Application> application)
  {
    this.module = module;
    this.application = application;
  }

  @Override
  public Object get()
  {
    Placeholder placeholder = this.module;
    Application app = this.application.get();
    placeholder.getClass();
    return Room.databaseBuilder(app, IdmDb.class, "idm.db")
        .addMigrations(IdmDb.MIGRATION_1_2, IdmDb.MIGRATION_2_3, IdmDb.MIGRATION_3_4, IdmDb.MIGRATION_4_5)
        .build();
  }
}
