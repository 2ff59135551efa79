/*
 * Opens the Room database file idm.db against the injected Application and registers the
 * migrations that IdmDb exposes, so an older file is upgraded when it is opened.
 */
package app.di;

import android.app.Application;

import androidx.room.Room;

import com.telrania.idm.database.IdmDb;

import javax.inject.Provider;

/** The program's database, opened with its migrations. */
public final class IdmDbProvider
  implements Provider
{
  public final DatabaseModule module;
  public final Provider<Application> application;

  public IdmDbProvider(DatabaseModule module, Provider<Application> application)
  {
    this.module = module;
    this.application = application;
  }

  @Override
  public Object get()
  {
    DatabaseModule module = this.module;
    Application app = this.application.get();
    module.getClass();
    // Each get() builds a new database instance; Room refuses to open a file whose stored schema
    // has no registered migration path to the current one.
    return Room.databaseBuilder(app, IdmDb.class, "idm.db")
        .addMigrations(IdmDb.MIGRATION_1_2, IdmDb.MIGRATION_2_3, IdmDb.MIGRATION_3_4, IdmDb.MIGRATION_4_5)
        .build();
  }
}
