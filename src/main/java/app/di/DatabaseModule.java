package app.di;

/**
 * The database module of AppComponent: the providers that take it build the database, its DAOs
 * and the stores over them.
 */
public final class DatabaseModule {
}
