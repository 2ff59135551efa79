package app.di;

/** The application module of AppComponent: the providers that take it build the app-wide objects. */
public final class AppModule {
}
