/*
 * Builds the app's object graph and injects activities, fragments, dialogs and the download
 * service from it. The constructor creates one provider per binding, in dependency order, and
 * hands each provider the providers it reads; most are wrapped in DoubleCheck so the first get()
 * creates the instance and later calls reuse it. The nested injector classes, being inner classes,
 * read those same provider fields, so every injected object shares the cached instances of one
 * component. Objects are injected through dagger.android: a Class-keyed map of factory providers
 * is wrapped in a DispatchingAndroidInjector, the application receives the root one from inject,
 * and several activity injectors build a wider map that adds their own fragment and dialog
 * entries. ComponentBuilder must be given an Application before build creates the component.
 */
package app.di;

import javax.inject.Provider;

import android.app.Application;
import android.content.SharedPreferences;

import app.activities.ThemedBaseActivity;
import app.activities.SimpleActivity;
import app.adblock.UrlFilter;
import app.blocklist.view.TabFactory;
import app.blocklist.view.TabsViewModel;
import app.blocklist.view.TabsViewModelProvider;
import app.browser.AddDownloadDialog;
import app.browser.AddDownloadFragment;
import app.browser.BookmarksFragment;
import app.browser.BrowserFragment;
import app.browser.BrowserTabFragment;
import app.browser.ClearHistoryDialog;
import app.browser.DownloaderListFragment;
import app.browser.MainFragment;
import app.browser.RemoveAdsFragment;
import app.browser.SeekBarDialog;
import app.browser.StoragePermissionFragment;
import app.browser.UpdateDownloadLinkFragment;
import app.download.RetryInfo;
import app.download.db.BookmarkViewModelProvider;
import app.download.db.BrowserHistoryDao;
import app.download.db.BrowserHistoryStore;
import app.download.db.BrowserHistoryViewModel;
import app.download.db.DownloadListViewModelProvider;
import app.download.db.DownloadItemDao;
import app.download.db.DownloadRepository;
import app.download.db.DownloadSource;
import app.download.db.DownloadListViewModel;
import app.download.db.BrowserHistoryViewModelProvider;
import app.download.db.BookmarkDao;
import app.download.db.BookmarkStore;
import app.download.db.BookmarkViewModel;
import app.download.util.AppSettings;
import app.download.util.ConnectivityChecker;
import app.download.util.HeadInfoFetcher;
import app.download.util.PreferenceStore;
import app.download.util.HeadInfoFetcherProvider;
import app.download.util.StringArrayCache;
import app.download.util.WebViewCookieManager;
import app.download2.DownloadViewModel;
import app.download2.DownloadViewModelProvider;
import app.extractor.resolve.SiteResolver;
import app.media.sniff.HttpFetcher;
import app.media.sniff.Labels;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telrania.idm.DownloadManagerApplication;
import com.telrania.idm.NativeDownloader;
import com.telrania.idm.activities.AboutActivityNew;
import com.telrania.idm.activities.AddEditDownloadActivity;
import com.telrania.idm.activities.AddEditDownloadActivityNew;
import com.telrania.idm.activities.BrowserActivityNew;
import com.telrania.idm.activities.DownloaderIntro;
import com.telrania.idm.activities.FilePickerActivity;
import com.telrania.idm.activities.MainActivity;
import com.telrania.idm.activities.SettingsActivityNew;
import com.telrania.idm.database.IdmDb;
import com.telrania.idm.fragments.BrowserHistoryFragment;
import com.telrania.idm.service.DownloaderService;

import androidx.lifecycle.ViewModel;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DaggerCollections;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;

import org.solovyev.android.checkout.Billing;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Root component. It holds one provider per application-wide binding, plus the factories for every
 * activity, service and fragment injected through dagger.android. Each provider field is named for
 * the binding it holds; credentialCache holds the StringArrayCache of sign-in credentials.
 */
public final class AppComponent implements ApplicationComponent {
    /**
     * Field initialisers run before the constructor body and receive this component. These ten
     * provider objects are the values of the root injector map, and every activity injector that
     * builds its own map reuses the same objects rather than making new ones.
     */
    public Provider<Object> mainActivitySubcomponentFactoryProvider = new MainActivitySubcomponentFactoryProvider(this);

    public Provider<Object> simpleActivitySubcomponentFactoryProvider = new SimpleActivitySubcomponentFactoryProvider(this);

    public Provider<Object> browserActivitySubcomponentFactoryProvider = new BrowserActivitySubcomponentFactoryProvider(this);

    public Provider<Object> settingsActivitySubcomponentFactoryProvider = new SettingsActivitySubcomponentFactoryProvider(this);

    public Provider<Object> filePickerActivitySubcomponentFactoryProvider = new FilePickerActivitySubcomponentFactoryProvider(this);

    public Provider<Object> aboutActivitySubcomponentFactoryProvider = new AboutActivitySubcomponentFactoryProvider(this);

    public Provider<Object> downloaderIntroSubcomponentFactoryProvider = new DownloaderIntroSubcomponentFactoryProvider(this);

    public Provider<Object> addEditDownloadActivitySubcomponentFactoryProvider = new AddEditDownloadActivitySubcomponentFactoryProvider(this);

    public Provider<Object> addEditDownloadActivityNewSubcomponentFactoryProvider = new AddEditDownloadActivityNewSubcomponentFactoryProvider(this);

    /**
     * Last of the ten root entries; together with the nine above it, this fixes the ten keys found
     * in dispatchingAndroidInjector and at the start of each extended activity map.
     */
    public Provider<Object> downloaderServiceSubcomponentFactoryProvider = new DownloaderServiceSubcomponentFactoryProvider(this);

    /**
     * Wraps the Application given to the builder; InstanceFactory returns that same object on
     * every get(), so no caching wrapper is needed.
     */
    public Provider<Application> application;

    /**
     * Cached; read by AppSettingsProvider and PreferenceStoreProvider, so it must be assigned
     * before either of them is built.
     */
    public Provider<SharedPreferences> sharedPreferences;

    /**
     * Cached; an input to AppSettingsProvider and injected directly into DownloaderService.
     */
    public Provider<FirebaseAnalytics> firebaseAnalytics;

    /**
     * Cached; injected into nearly every activity, fragment, dialog and the service, and an input
     * to the ConnectivityChecker, TabFactory, TabsViewModel, HeadInfoFetcher and DownloadViewModel
     * providers.
     */
    public Provider<AppSettings> settings;

    /**
     * Cached; assigned to DownloaderService, BrowserActivityNew and MainFragment, and fetched
     * without being stored during MainActivity injection.
     */
    public Provider<FirebaseRemoteConfig> firebaseRemoteConfig;

    /**
     * Cached; built from application and settings, injected into DownloaderService.
     */
    public Provider<ConnectivityChecker> connectivityChecker;

    /**
     * Cached; an input to AuthenticatorProvider and TabFactoryProvider, and injected into
     * MainActivity and AddEditDownloadActivity.
     */
    public Provider<StringArrayCache> credentialCache;

    /**
     * Cached; built from sharedPreferences; within this class its only reader is
     * NativeDownloaderProvider.
     */
    public Provider<PreferenceStore> preferenceStore;

    /**
     * Cached; read by DownloadServiceProvider and LabelsProvider, and injected into
     * DownloaderService.
     */
    public Provider<NativeDownloader> nativeDownloader;

    /**
     * Cached; filled from DownloadServiceProvider and injected into DownloaderService,
     * BrowserActivityNew, MainActivity and RemoveAdsFragment.
     */
    public Provider<Billing> billing;

    /**
     * Cached, so the three DAO providers and anything built from them all work against one
     * database object.
     */
    public Provider<IdmDb> idmDb;

    /**
     * Cached; feeds downloadSource and also the DownloadRepository that each DownloaderService
     * injection constructs.
     */
    public Provider<DownloadItemDao> downloadItemDao;

    public Provider<DownloadSource> downloadSource;

    /**
     * Uncached: each get() goes straight to DownloadListViewModelProvider. Reached by consumers
     * through the view-model map.
     */
    public Provider<DownloadListViewModel> downloadListViewModel;

    public Provider<BrowserHistoryDao> browserHistoryDao;

    /**
     * Cached; read by its view-model provider, by TabsViewModelProvider and by every
     * DownloaderService injection.
     */
    public Provider<BrowserHistoryStore> browserHistoryStore;

    public Provider<BrowserHistoryViewModel> browserHistoryViewModel;

    public Provider<BookmarkDao> bookmarkDao;

    /**
     * Cached; read by BookmarkViewModelProvider and TabsViewModelProvider.
     */
    public Provider<BookmarkStore> bookmarkStore;

    public Provider<BookmarkViewModel> bookmarkViewModel;

    /**
     * Cached; within this class only TabFactoryProvider reads it.
     */
    public Provider<UrlFilter> urlFilter;

    /**
     * This field and the three below hold plain providers with no caching; ClientProvider receives
     * the same objects, and its cached result is what consumers reach.
     */
    public Provider<WebViewCookieManager> cookieManager;

    public Provider<TrustManager[]> trustManagers;

    public Provider<SSLSocketFactory> sslSocketFactory;

    public Provider<Authenticator> authenticator;

    /**
     * Cached; the one client handed to HttpFetcherProvider, HeadInfoFetcherProvider and each
     * AddDownloadDialog.
     */
    public Provider<OkHttpClient> okHttpClient;

    /**
     * Cached; read by SiteResolverProvider and TabFactoryProvider and injected into
     * AddEditDownloadActivity.
     */
    public Provider<HttpFetcher> httpFetcher;

    public Provider<Labels> labels;

    /**
     * Cached; injected into DownloaderService and UpdateDownloadLinkFragment, and an input to
     * TabFactoryProvider.
     */
    public Provider<SiteResolver> siteResolver;

    /**
     * Cached; BrowserFragment and BrowserTabFragment both receive this one instance.
     */
    public Provider<TabFactory> tabFactory;

    /**
     * Uncached view-model provider, reached through the view-model map.
     */
    public Provider<TabsViewModel> tabsViewModel;

    public Provider<HeadInfoFetcher> headInfoFetcher;

    public Provider<DownloadViewModel> downloadViewModel;

    /**
     * Map factory keyed by view-model class whose values are the five view-model providers, not
     * view-model instances.
     */
    public Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;

    /**
     * Cached ModelFactory built over the view-model map; AddEditDownloadActivityNew,
     * BrowserActivityNew, BookmarksFragment, BrowserHistoryFragment and DownloaderListFragment all
     * receive the same instance.
     */
    public Provider<ModelFactory> viewModelFactory;

    /**
     * Cached, so DownloaderService and DownloaderListFragment receive the same ConcurrentHashMap
     * and can read and write it from different threads.
     */
    public Provider<ConcurrentHashMap<Long, RetryInfo>> downloadProgressMap;

    /**
     * Wires every binding in dependency order. Each provider object receives the current value of
     * the fields it reads, so a block placed before the field it needs would pass null into that
     * provider. Both module objects are shared by all their bindings; accessTag is ignored.
     */
    public AppComponent(AppModule appModule, DatabaseModule databaseModule, Application applicationParam, MainActivitySubcomponentFactoryProvider accessTag) {
        // A null Application fails here with NullPointerException, before any provider exists; the
        // builder checks earlier and gives its own message.
        Objects.requireNonNull(applicationParam, "instance cannot be null");
        Provider<Application> applicationFactory = InstanceFactory.create(applicationParam);
        this.application = applicationFactory;

        // Scoped bindings are wrapped in a caching provider unless already wrapped.
        Provider sharedPreferencesFactory = new SharedPreferencesProvider(appModule, applicationFactory);
        // DoubleCheck calls the wrapped factory on the first get() only and returns that instance
        // afterwards, with locking so concurrent first calls still produce one instance.
        this.sharedPreferences = DoubleCheck.provider(sharedPreferencesFactory);

        Provider firebaseAnalyticsFactory = new FirebaseAnalyticsProvider(appModule, this.application);
        this.firebaseAnalytics = DoubleCheck.provider(firebaseAnalyticsFactory);

        // settings reads sharedPreferences and firebaseAnalytics, so both blocks above
        // must stay before it. Most later bindings and every injector below read
        // settings.
        Provider settingsFactory = new AppSettingsProvider(
                appModule,
                this.application,
                this.sharedPreferences,
                this.firebaseAnalytics);
        this.settings = DoubleCheck.provider(settingsFactory);

        Provider remoteConfigFactory = new FirebaseRemoteConfigProvider(appModule);
        // This factory reads no other binding, so its place in the sequence is free as long as it
        // is assigned before any injector runs.
        this.firebaseRemoteConfig = DoubleCheck.provider(remoteConfigFactory);

        // The ConnectivityChecker needs settings from above.
        Provider connectivityFactory = new ConnectivityCheckerProvider(
                appModule,
                this.application,
                this.settings);
        this.connectivityChecker = DoubleCheck.provider(connectivityFactory);

        Provider stringArrayCacheFactory = new StringArrayCacheProvider(appModule);
        // Depends only on the module, but must precede AuthenticatorProvider and
        // TabFactoryProvider, which both read credentialCache.
        this.credentialCache = DoubleCheck.provider(stringArrayCacheFactory);

        // The PreferenceStore binding goes into preferenceStore. NativeDownloaderProvider takes it
        // next, so this block must stay before that one.
        Provider preferenceStoreFactory = new PreferenceStoreProvider(
                appModule,
                this.sharedPreferences);
        this.preferenceStore = DoubleCheck.provider(preferenceStoreFactory);

        Provider nativeDownloaderFactory = new NativeDownloaderProvider(
                appModule,
                this.application,
                this.preferenceStore);
        // Must precede DownloadServiceProvider and LabelsProvider, which both read
        // nativeDownloader.
        this.nativeDownloader = DoubleCheck.provider(nativeDownloaderFactory);

        Provider downloadServiceFactory = new DownloadServiceProvider(
                appModule,
                this.application,
                this.nativeDownloader);
        // The value this provider yields is stored in billing, typed Billing, and cached like its
        // neighbours.
        this.billing = DoubleCheck.provider(downloadServiceFactory);

        // Database-backed bindings take databaseModule, not appModule. idmDb must be assigned
        // before the three DAO providers that read it.
        Provider idmDbFactory = new IdmDbProvider(
                databaseModule,
                this.application);
        this.idmDb = DoubleCheck.provider(idmDbFactory);

        Provider downloadItemDaoFactory = new DownloadItemDaoProvider(
                databaseModule,
                this.idmDb);
        this.downloadItemDao = DoubleCheck.provider(downloadItemDaoFactory);

        Provider downloadSourceFactory = new DownloadSourceProvider(
                databaseModule,
                this.downloadItemDao);
        // Must precede DownloadListViewModelProvider, which reads downloadSource.
        this.downloadSource = DoubleCheck.provider(downloadSourceFactory);

        // Assigned directly, without the DoubleCheck wrapping used by its neighbours. The same applies to
        // browserHistoryViewModel and bookmarkViewModel. All three go into the view-model map near the end of the
        // constructor.
        this.downloadListViewModel = new DownloadListViewModelProvider(
                this.downloadSource);

        Provider historyDaoFactory = new BrowserHistoryDaoProvider(
                databaseModule,
                this.idmDb);
        // Reads the same cached idmDb as the download DAO, so both DAOs sit on one database
        // object.
        this.browserHistoryDao = DoubleCheck.provider(historyDaoFactory);

        Provider historyStoreFactory = new BrowserHistoryStoreProvider(
                databaseModule,
                this.browserHistoryDao);
        // Must precede BrowserHistoryViewModelProvider and TabsViewModelProvider, which both read
        // it.
        this.browserHistoryStore = DoubleCheck.provider(historyStoreFactory);

        this.browserHistoryViewModel = new BrowserHistoryViewModelProvider(
                this.browserHistoryStore);

        Provider bookmarkDaoFactory = new BookmarkDaoProvider(
                databaseModule,
                this.idmDb);
        this.bookmarkDao = DoubleCheck.provider(bookmarkDaoFactory);

        Provider bookmarkStoreFactory = new BookmarkStoreProvider(
                databaseModule,
                this.bookmarkDao);
        // Must precede BookmarkViewModelProvider and TabsViewModelProvider.
        this.bookmarkStore = DoubleCheck.provider(bookmarkStoreFactory);

        this.bookmarkViewModel = new BookmarkViewModelProvider(
                this.bookmarkStore);

        Provider urlFilterFactory = new UrlFilterProvider(
                appModule,
                this.application);
        // Read only by TabFactoryProvider further down.
        this.urlFilter = DoubleCheck.provider(urlFilterFactory);

        // These four network providers are also assigned without the DoubleCheck wrapping. The locals, not
        // the fields, are passed on. As a result, SocketFactoryProvider and ClientProvider receive
        // the same TrustManagersProvider object.
        CookieManagerProvider cookieManagerFactory = new CookieManagerProvider(appModule);
        this.cookieManager = cookieManagerFactory;

        TrustManagersProvider trustManagersFactory = new TrustManagersProvider(appModule);
        this.trustManagers = trustManagersFactory;

        SocketFactoryProvider socketFactoryProvider = new SocketFactoryProvider(
                appModule,
                trustManagersFactory);
        this.sslSocketFactory = socketFactoryProvider;

        // The cookie jar is built from the StringArrayCache binding held in credentialCache.
        AuthenticatorProvider authenticatorFactory = new AuthenticatorProvider(
                appModule,
                this.credentialCache);
        this.authenticator = authenticatorFactory;

        // Built from the four network providers above, then wrapped. AddDownloadDialog,
        // HttpFetcherProvider and HeadInfoFetcherProvider all go through this one okHttpClient provider.
        Provider clientFactory = new ClientProvider(
                appModule,
                cookieManagerFactory,
                socketFactoryProvider,
                trustManagersFactory,
                authenticatorFactory);
        this.okHttpClient = DoubleCheck.provider(clientFactory);

        Provider httpFetcherFactory = new HttpFetcherProvider(
                appModule,
                this.okHttpClient);
        // Must precede SiteResolverProvider and TabFactoryProvider, which both read httpFetcher.
        this.httpFetcher = DoubleCheck.provider(httpFetcherFactory);

        Provider labelsFactory = new LabelsProvider(
                appModule,
                this.nativeDownloader);
        // Built from nativeDownloader, which is why that block stays earlier in the constructor.
        this.labels = DoubleCheck.provider(labelsFactory);

        // siteResolver holds SiteResolver and needs both httpFetcher and
        // labels, so it must come after them.
        Provider siteResolverFactory = new SiteResolverProvider(
                appModule,
                this.httpFetcher,
                this.labels);
        this.siteResolver = DoubleCheck.provider(siteResolverFactory);

        // The TabFactory binding, stored in tabFactory, takes five earlier providers,
        // including siteResolver.
        Provider tabFactoryFactory = new TabFactoryProvider(
                appModule,
                this.urlFilter,
                this.credentialCache,
                this.httpFetcher,
                this.settings,
                this.siteResolver);
        this.tabFactory = DoubleCheck.provider(tabFactoryFactory);

        // Reads settings, tabFactory and both stores, so all four must already be assigned; left
        // uncached like the other view-model providers.
        this.tabsViewModel = new TabsViewModelProvider(
                this.settings,
                this.tabFactory,
                this.browserHistoryStore,
                this.bookmarkStore);

        // The same HeadInfoFetcherProvider object is stored in headInfoFetcher and handed to
        // DownloadViewModelProvider, so both refer to one provider.
        HeadInfoFetcherProvider headInfoFetcherFactory = new HeadInfoFetcherProvider(this.okHttpClient, this.settings);
        this.headInfoFetcher = headInfoFetcherFactory;

        // Also uncached; receives the local HeadInfoFetcherProvider rather than reading the
        // headInfoFetcher field.
        this.downloadViewModel = new DownloadViewModelProvider(this.settings, headInfoFetcherFactory);

        // The expected size of 5 matches the five puts below; LinkedHashMap keeps insertion order,
        // which the copy loop then follows.
        LinkedHashMap viewModelProviders = DaggerCollections.newLinkedHashMapWithExpectedSize(5);
        // Each view-model provider is checked for null, with the message "provider", before
        // becoming a map value; all five were assigned above, so these checks do not throw here.
        Objects.requireNonNull(this.downloadListViewModel, "provider");
        viewModelProviders.put(DownloadListViewModel.class, this.downloadListViewModel);
        Objects.requireNonNull(this.browserHistoryViewModel, "provider");
        viewModelProviders.put(BrowserHistoryViewModel.class, this.browserHistoryViewModel);
        Objects.requireNonNull(this.bookmarkViewModel, "provider");
        viewModelProviders.put(BookmarkViewModel.class, this.bookmarkViewModel);
        Objects.requireNonNull(this.tabsViewModel, "provider");
        viewModelProviders.put(TabsViewModel.class, this.tabsViewModel);
        Objects.requireNonNull(this.downloadViewModel, "provider");
        viewModelProviders.put(DownloadViewModel.class, this.downloadViewModel);
        // Sized from the filled map, here 5.
        MapProviderFactory.Builder viewModelMapBuilder = MapProviderFactory.builder(viewModelProviders.size());
        // The map is raw, so each entry is cast back to Map.Entry and its value to Provider before
        // being copied into the builder.
        for (Object entry : viewModelProviders.entrySet()) {
            viewModelMapBuilder.put(((Map.Entry) entry).getKey(), (Provider) ((Map.Entry) entry).getValue());
        }
        // The built factory's get() returns a map from view-model class to the matching provider.
        MapProviderFactory viewModelMapFactory = viewModelMapBuilder.build();
        this.viewModelMapProvider = viewModelMapFactory;

        // Receives the local map factory, the same object stored in viewModelMapProvider.
        Provider modelFactoryFactory = new ModelFactoryProvider(viewModelMapFactory);
        this.viewModelFactory = DoubleCheck.provider(modelFactoryFactory);

        Provider progressMapFactory = new RetryInfoMapProvider(appModule);
        // Created last; no other binding in this constructor reads it.
        this.downloadProgressMap = DoubleCheck.provider(progressMapFactory);
    }

    /**
     * Returns an empty builder; the null only selects the tagged constructor, which ignores it.
     * application must be called before build.
     */
    public static ApplicationComponent.Builder builder() {
        return new ComponentBuilder(null);
    }

    /**
     * Builds a new map on every call, so each caller gets its own DispatchingAndroidInjector over
     * the same ten provider fields. dagger.android looks an object up by its exact class, so only
     * the ten classes put here can be injected through this injector.
     */
    public final DispatchingAndroidInjector<Object> dispatchingAndroidInjector() {
        Map map = DaggerCollections.newLinkedHashMapWithExpectedSize(10);
        map.put(MainActivity.class, mainActivitySubcomponentFactoryProvider);
        map.put(SimpleActivity.class, simpleActivitySubcomponentFactoryProvider);
        map.put(BrowserActivityNew.class, browserActivitySubcomponentFactoryProvider);
        map.put(SettingsActivityNew.class, settingsActivitySubcomponentFactoryProvider);
        map.put(FilePickerActivity.class, filePickerActivitySubcomponentFactoryProvider);
        map.put(AboutActivityNew.class, aboutActivitySubcomponentFactoryProvider);
        map.put(DownloaderIntro.class, downloaderIntroSubcomponentFactoryProvider);
        map.put(AddEditDownloadActivity.class, addEditDownloadActivitySubcomponentFactoryProvider);
        map.put(AddEditDownloadActivityNew.class, addEditDownloadActivityNewSubcomponentFactoryProvider);
        map.put(DownloaderService.class, downloaderServiceSubcomponentFactoryProvider);
        // With ten puts the map is never empty, so the unmodifiable wrapper is always the branch
        // taken.
        Map injectorFactories = map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map);
        // No string-keyed factories are registered, so lookup is by class alone.
        Map stringKeyedFactories = Collections.emptyMap();
        return DispatchingAndroidInjector_Factory.newInstance(injectorFactories, stringKeyedFactories);
    }

    @Override
    public void inject(DownloadManagerApplication appParam) {
        // The application receives the root injector, which covers only the ten root classes.
        appParam.androidInjector = dispatchingAndroidInjector();
    }

    public final class DownloaderServiceSubcomponentImpl implements AndroidInjector {
        /**
         * The constructor ignores its argument; injection happens only in inject(Object). The same
         * holds for every SubcomponentImpl in this class.
         */
        public DownloaderServiceSubcomponentImpl(DownloaderService downloaderServiceParam) {}

        /**
         * The cast runs first, so an object of the wrong type fails with ClassCastException before
         * any field is written. Ten fields are then set, all from cached providers except the
         * repository.
         */
        @Override
        public void inject(Object instance) {
            DownloaderService service = (DownloaderService) instance;
            service.siteResolver = siteResolver.get();
            // The same ConcurrentHashMap that DownloaderListFragment later receives as
            // downloadProgressMap.
            service.retryInfoMap = downloadProgressMap.get();
            // A new DownloadRepository is created on each injection, wrapping the downloadItemDao binding.
            // It does not come from the downloadSource provider.
            service.downloadRepository = new DownloadRepository(downloadItemDao.get());
            service.historyStore = browserHistoryStore.get();
            service.settings = settings.get();
            service.analytics = firebaseAnalytics.get();
            service.connectivityChecker = connectivityChecker.get();
            service.nativeDownloader = nativeDownloader.get();
            service.billing = billing.get();
            service.remoteConfig = firebaseRemoteConfig.get();
        }
    }

    /**
     * Returns a new injector on each create call; the accessTag argument is ignored.
     */
    public final class DownloaderServiceSubcomponentFactory implements AndroidInjector.Factory {
        public DownloaderServiceSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            DownloaderService service = (DownloaderService) instance;
            Objects.requireNonNull(service);
            return new DownloaderServiceSubcomponentImpl(service);
        }
    }

    /**
     * Besides injecting the activity, this subcomponent owns a provider for AddDownloadFragment,
     * created per subcomponent instance and bound to it.
     */
    public final class AddEditDownloadActivityNewSubcomponentImpl implements AndroidInjector {
        public Provider<Object> addDownloadFragmentProvider = new AddDownloadFragmentInjectorProvider(this);

        public AddEditDownloadActivityNewSubcomponentImpl(AddEditDownloadActivityNew addEditDownloadActivityNewParam, MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public void inject(Object instance) {
            AddEditDownloadActivityNew activity = (AddEditDownloadActivityNew) instance;
            // The ten root entries plus AddDownloadFragment make 11, so the activity's injector
            // handles that fragment as well as every root class.
            Map map = DaggerCollections.newLinkedHashMapWithExpectedSize(11);
            map.put(MainActivity.class, mainActivitySubcomponentFactoryProvider);
            map.put(SimpleActivity.class, simpleActivitySubcomponentFactoryProvider);
            map.put(BrowserActivityNew.class, browserActivitySubcomponentFactoryProvider);
            map.put(SettingsActivityNew.class, settingsActivitySubcomponentFactoryProvider);
            map.put(FilePickerActivity.class, filePickerActivitySubcomponentFactoryProvider);
            map.put(AboutActivityNew.class, aboutActivitySubcomponentFactoryProvider);
            map.put(DownloaderIntro.class, downloaderIntroSubcomponentFactoryProvider);
            map.put(AddEditDownloadActivity.class, addEditDownloadActivitySubcomponentFactoryProvider);
            map.put(AddEditDownloadActivityNew.class, addEditDownloadActivityNewSubcomponentFactoryProvider);
            map.put(DownloaderService.class, downloaderServiceSubcomponentFactoryProvider);
            map.put(AddDownloadFragment.class, addDownloadFragmentProvider);
            Map injectorFactories = map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map);
            Map stringKeyedFactories = Collections.emptyMap();
            // A new DispatchingAndroidInjector is built on each injection and stored on the
            // activity before its other two fields are set.
            activity.androidInjector = DispatchingAndroidInjector_Factory.newInstance(injectorFactories, stringKeyedFactories);
            activity.settings = settings.get();
            activity.viewModelFactory = viewModelFactory.get();
        }

        /**
         * Only settings is set; since the class reads the component's cached provider, the
         * fragment shares the activity's AppSettings instance.
         */
        public final class AddDownloadFragmentSubcomponentImpl implements AndroidInjector {
            public AddDownloadFragmentSubcomponentImpl(AddDownloadFragment addDownloadFragmentParam) {}

            @Override
            public void inject(Object instance) {
                ((AddDownloadFragment) instance).settings = settings.get();
            }
        }

        /**
         * Reached through addDownloadFragmentProvider; the accessTag argument is ignored.
         */
        public final class AddDownloadFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public AddDownloadFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                AddDownloadFragment fragment = (AddDownloadFragment) instance;
                Objects.requireNonNull(fragment);
                return new AddDownloadFragmentSubcomponentImpl(fragment);
            }
        }
    }

    /**
     * Entry point for AddEditDownloadActivityNew, reached from the root map.
     */
    public final class AddEditDownloadActivityNewSubcomponentFactory implements AndroidInjector.Factory {
        public AddEditDownloadActivityNewSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            AddEditDownloadActivityNew activity = (AddEditDownloadActivityNew) instance;
            Objects.requireNonNull(activity);
            // Passes null as accessTag, which the subcomponent constructor ignores.
            return new AddEditDownloadActivityNewSubcomponentImpl(activity, null);
        }
    }

    /**
     * Sets three fields: prefs takes settings, credentialCache the credential cache and httpFetcher
     * the HttpFetcher.
     */
    public final class AddEditDownloadActivitySubcomponentImpl implements AndroidInjector {
        public AddEditDownloadActivitySubcomponentImpl(AddEditDownloadActivity addEditDownloadActivityParam) {}

        /**
         * Unlike the New variant, this injector builds no dispatching map and sets no
         * androidInjector field.
         */
        @Override
        public void inject(Object instance) {
            AddEditDownloadActivity activity = (AddEditDownloadActivity) instance;
            activity.prefs = settings.get();
            activity.credentialCache = credentialCache.get();
            activity.httpFetcher = httpFetcher.get();
        }
    }

    /**
     * Follows the root factory pattern; the accessTag argument is ignored.
     */
    public final class AddEditDownloadActivitySubcomponentFactory implements AndroidInjector.Factory {
        public AddEditDownloadActivitySubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            AddEditDownloadActivity activity = (AddEditDownloadActivity) instance;
            Objects.requireNonNull(activity);
            return new AddEditDownloadActivitySubcomponentImpl(activity);
        }
    }

    public final class DownloaderIntroSubcomponentImpl implements AndroidInjector {
        public DownloaderIntroSubcomponentImpl(DownloaderIntro downloaderIntroParam) {}

        /**
         * Only settings is injected.
         */
        @Override
        public void inject(Object instance) {
            ((DownloaderIntro) instance).settings = settings.get();
        }
    }

    /**
     * Follows the root factory pattern for DownloaderIntro.
     */
    public final class DownloaderIntroSubcomponentFactory implements AndroidInjector.Factory {
        public DownloaderIntroSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            DownloaderIntro intro = (DownloaderIntro) instance;
            Objects.requireNonNull(intro);
            return new DownloaderIntroSubcomponentImpl(intro);
        }
    }

    /**
     * Handles AboutActivityNew through its ThemedBaseActivity type, setting the androidInjector
     * and settings fields declared there.
     */
    public final class AboutActivityNewSubcomponentImpl implements AndroidInjector {
        public AboutActivityNewSubcomponentImpl(AboutActivityNew aboutActivityNewParam) {}

        @Override
        public void inject(Object instance) {
            ThemedBaseActivity activity = (AboutActivityNew) instance;
            // Reuses the root ten-entry injector rather than an extended map, so no fragment or
            // dialog entry is available through it.
            activity.androidInjector = dispatchingAndroidInjector();
            activity.settings = settings.get();
        }
    }

    /**
     * Follows the root factory pattern for AboutActivityNew.
     */
    public final class AboutActivityNewSubcomponentFactory implements AndroidInjector.Factory {
        public AboutActivityNewSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            AboutActivityNew activity = (AboutActivityNew) instance;
            Objects.requireNonNull(activity);
            return new AboutActivityNewSubcomponentImpl(activity);
        }
    }

    public final class FilePickerActivitySubcomponentImpl implements AndroidInjector {
        public FilePickerActivitySubcomponentImpl(FilePickerActivity filePickerActivityParam) {}

        @Override
        public void inject(Object instance) {
            ThemedBaseActivity activity = (FilePickerActivity) instance;
            // Like AboutActivityNew, it receives the root injector, so only the ten root classes
            // resolve through it.
            activity.androidInjector = dispatchingAndroidInjector();
            activity.settings = settings.get();
        }
    }

    /**
     * Follows the root factory pattern for FilePickerActivity.
     */
    public final class FilePickerActivitySubcomponentFactory implements AndroidInjector.Factory {
        public FilePickerActivitySubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            FilePickerActivity activity = (FilePickerActivity) instance;
            Objects.requireNonNull(activity);
            return new FilePickerActivitySubcomponentImpl(activity);
        }
    }

    /**
     * Owns its own SeekBarDialog provider, separate from the one in MainActivitySubcomponentImpl;
     * which one injects a dialog depends on whose map is consulted.
     */
    public final class SettingsActivityNewSubcomponentImpl implements AndroidInjector {
        public Provider<Object> seekBarDialogProvider = new SettingsSeekBarDialogInjectorProvider(this);

        public SettingsActivityNewSubcomponentImpl(SettingsActivityNew settingsActivityNewParam, MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public void inject(Object instance) {
            ThemedBaseActivity activity = (SettingsActivityNew) instance;
            // The ten root entries plus SeekBarDialog make 11.
            Map map = DaggerCollections.newLinkedHashMapWithExpectedSize(11);
            map.put(MainActivity.class, mainActivitySubcomponentFactoryProvider);
            map.put(SimpleActivity.class, simpleActivitySubcomponentFactoryProvider);
            map.put(BrowserActivityNew.class, browserActivitySubcomponentFactoryProvider);
            map.put(SettingsActivityNew.class, settingsActivitySubcomponentFactoryProvider);
            map.put(FilePickerActivity.class, filePickerActivitySubcomponentFactoryProvider);
            map.put(AboutActivityNew.class, aboutActivitySubcomponentFactoryProvider);
            map.put(DownloaderIntro.class, downloaderIntroSubcomponentFactoryProvider);
            map.put(AddEditDownloadActivity.class, addEditDownloadActivitySubcomponentFactoryProvider);
            map.put(AddEditDownloadActivityNew.class, addEditDownloadActivityNewSubcomponentFactoryProvider);
            map.put(DownloaderService.class, downloaderServiceSubcomponentFactoryProvider);
            map.put(SeekBarDialog.class, seekBarDialogProvider);
            Map injectorFactories = map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map);
            Map stringKeyedFactories = Collections.emptyMap();
            activity.androidInjector = DispatchingAndroidInjector_Factory.newInstance(injectorFactories, stringKeyedFactories);
            activity.settings = settings.get();
        }

        /**
         * Sets the same single settings field as the MainActivity variant.
         */
        public final class SeekBarDialogSubcomponentImpl implements AndroidInjector {
            public SeekBarDialogSubcomponentImpl(SeekBarDialog seekBarDialogParam) {}

            @Override
            public void inject(Object instance) {
                ((SeekBarDialog) instance).settings = settings.get();
            }
        }

        /**
         * Reached through seekBarDialogProvider of this settings subcomponent.
         */
        public final class SeekBarDialogSubcomponentFactory implements AndroidInjector.Factory {
            public SeekBarDialogSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                SeekBarDialog dialog = (SeekBarDialog) instance;
                Objects.requireNonNull(dialog);
                return new SeekBarDialogSubcomponentImpl(dialog);
            }
        }
    }

    public final class SettingsActivityNewSubcomponentFactory implements AndroidInjector.Factory {
        public SettingsActivityNewSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            SettingsActivityNew activity = (SettingsActivityNew) instance;
            Objects.requireNonNull(activity);
            // Passes null as accessTag, which the subcomponent constructor ignores.
            return new SettingsActivityNewSubcomponentImpl(activity, null);
        }
    }

    /**
     * Owns seven fragment and dialog providers, each created with this subcomponent and added to
     * the activity's map on injection.
     */
    public final class BrowserActivityNewSubcomponentImpl implements AndroidInjector {
        public Provider<Object> historyListFragmentProvider = new HistoryListFragmentInjectorProvider(this);

        public Provider<Object> browserHistoryFragmentProvider = new BrowserHistoryFragmentInjectorProvider(this);

        public Provider<Object> bookmarksFragmentProvider = new BookmarksFragmentInjectorProvider(this);

        public Provider<Object> addDownloadDialogProvider = new BrowserAddDownloadDialogInjectorProvider(this);

        public Provider<Object> clearHistoryDialogProvider = new ClearHistoryDialogInjectorProvider(this);

        public Provider<Object> browserTabFragmentProvider = new BrowserTabFragmentInjectorProvider(this);

        public Provider<Object> browserFragmentProvider = new BrowserFragmentInjectorProvider(this);

        public BrowserActivityNewSubcomponentImpl(BrowserActivityNew browserActivityNewParam, MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public void inject(Object instance) {
            BrowserActivityNew activity = (BrowserActivityNew) instance;
            // Starts from the ten root entries and adds this activity's fragment and dialog
            // entries.
            Map map = DaggerCollections.newLinkedHashMapWithExpectedSize(17);
            map.put(MainActivity.class, mainActivitySubcomponentFactoryProvider);
            map.put(SimpleActivity.class, simpleActivitySubcomponentFactoryProvider);
            map.put(BrowserActivityNew.class, browserActivitySubcomponentFactoryProvider);
            map.put(SettingsActivityNew.class, settingsActivitySubcomponentFactoryProvider);
            map.put(FilePickerActivity.class, filePickerActivitySubcomponentFactoryProvider);
            map.put(AboutActivityNew.class, aboutActivitySubcomponentFactoryProvider);
            map.put(DownloaderIntro.class, downloaderIntroSubcomponentFactoryProvider);
            map.put(AddEditDownloadActivity.class, addEditDownloadActivitySubcomponentFactoryProvider);
            map.put(AddEditDownloadActivityNew.class, addEditDownloadActivityNewSubcomponentFactoryProvider);
            map.put(DownloaderService.class, downloaderServiceSubcomponentFactoryProvider);
            map.put(BrowserHistoryFragment.class, historyListFragmentProvider);
            map.put(BrowserHistoryFragment.class, browserHistoryFragmentProvider);
            map.put(BookmarksFragment.class, bookmarksFragmentProvider);
            map.put(AddDownloadDialog.class, addDownloadDialogProvider);
            map.put(ClearHistoryDialog.class, clearHistoryDialogProvider);
            map.put(BrowserTabFragment.class, browserTabFragmentProvider);
            map.put(BrowserFragment.class, browserFragmentProvider);
            Map injectorFactories = map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map);
            Map stringKeyedFactories = Collections.emptyMap();
            // The activity gets a new injector and then four cached values: settings, billing,
            // remote config and the shared ModelFactory.
            activity.androidInjector = DispatchingAndroidInjector_Factory.newInstance(injectorFactories, stringKeyedFactories);
            activity.settings = settings.get();
            activity.billing = billing.get();
            activity.remoteConfig = firebaseRemoteConfig.get();
            activity.viewModelFactory = viewModelFactory.get();
        }

        /**
         * Receives the cached TabFactory, the same instance given to BrowserTabFragment.
         */
        public final class BrowserFragmentSubcomponentImpl implements AndroidInjector {
            public BrowserFragmentSubcomponentImpl(BrowserFragment browserFragmentParam) {}

            @Override
            public void inject(Object instance) {
                BrowserFragment fragment = (BrowserFragment) instance;
                fragment.settings = settings.get();
                fragment.tabFactory = tabFactory.get();
            }
        }

        public final class BrowserFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public BrowserFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                BrowserFragment fragment = (BrowserFragment) instance;
                Objects.requireNonNull(fragment);
                return new BrowserFragmentSubcomponentImpl(fragment);
            }
        }

        /**
         * Same two fields as BrowserFragment, from the same cached providers.
         */
        public final class BrowserTabFragmentSubcomponentImpl implements AndroidInjector {
            public BrowserTabFragmentSubcomponentImpl(BrowserTabFragment browserTabFragmentParam) {}

            @Override
            public void inject(Object instance) {
                BrowserTabFragment fragment = (BrowserTabFragment) instance;
                fragment.settings = settings.get();
                fragment.tabFactory = tabFactory.get();
            }
        }

        public final class BrowserTabFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public BrowserTabFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                BrowserTabFragment fragment = (BrowserTabFragment) instance;
                Objects.requireNonNull(fragment);
                return new BrowserTabFragmentSubcomponentImpl(fragment);
            }
        }

        /**
         * Only settings is injected.
         */
        public final class ClearHistoryDialogSubcomponentImpl implements AndroidInjector {
            public ClearHistoryDialogSubcomponentImpl(ClearHistoryDialog clearHistoryDialogParam) {}

            @Override
            public void inject(Object instance) {
                ((ClearHistoryDialog) instance).settings = settings.get();
            }
        }

        public final class ClearHistoryDialogSubcomponentFactory implements AndroidInjector.Factory {
            public ClearHistoryDialogSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                ClearHistoryDialog dialog = (ClearHistoryDialog) instance;
                Objects.requireNonNull(dialog);
                return new ClearHistoryDialogSubcomponentImpl(dialog);
            }
        }

        /**
         * Same two fields as the MainActivity copy; client is the single cached OkHttpClient.
         */
        public final class AddDownloadDialogSubcomponentImpl implements AndroidInjector {
            public AddDownloadDialogSubcomponentImpl(AddDownloadDialog addDownloadDialogParam) {}

            @Override
            public void inject(Object instance) {
                AddDownloadDialog dialog = (AddDownloadDialog) instance;
                dialog.settings = settings.get();
                dialog.client = okHttpClient.get();
            }
        }

        public final class AddDownloadDialogSubcomponentFactory implements AndroidInjector.Factory {
            public AddDownloadDialogSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                AddDownloadDialog dialog = (AddDownloadDialog) instance;
                Objects.requireNonNull(dialog);
                return new AddDownloadDialogSubcomponentImpl(dialog);
            }
        }

        /**
         * Receives the shared ModelFactory, through which BookmarkViewModel is reachable via the
         * view-model map.
         */
        public final class BookmarksFragmentSubcomponentImpl implements AndroidInjector {
            public BookmarksFragmentSubcomponentImpl(BookmarksFragment bookmarksFragmentParam) {}

            @Override
            public void inject(Object instance) {
                BookmarksFragment fragment = (BookmarksFragment) instance;
                fragment.settings = settings.get();
                fragment.viewModelFactory = viewModelFactory.get();
            }
        }

        public final class BookmarksFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public BookmarksFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                BookmarksFragment fragment = (BookmarksFragment) instance;
                Objects.requireNonNull(fragment);
                return new BookmarksFragmentSubcomponentImpl(fragment);
            }
        }

        /**
         * Receives settings and the shared ModelFactory, like BookmarksFragment.
         */
        public final class BrowserHistoryFragmentSubcomponentImpl implements AndroidInjector {
            public BrowserHistoryFragmentSubcomponentImpl(BrowserHistoryFragment browserHistoryFragmentParam) {}

            @Override
            public void inject(Object instance) {
                BrowserHistoryFragment fragment = (BrowserHistoryFragment) instance;
                fragment.settings = settings.get();
                fragment.viewModelFactory = viewModelFactory.get();
            }
        }

        public final class BrowserHistoryFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public BrowserHistoryFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                BrowserHistoryFragment fragment = (BrowserHistoryFragment) instance;
                Objects.requireNonNull(fragment);
                return new BrowserHistoryFragmentSubcomponentImpl(fragment);
            }
        }

        public final class HistoryListFragmentSubcomponentImpl implements AndroidInjector {
            public HistoryListFragmentSubcomponentImpl(BrowserHistoryFragment historyListFragmentParam) {}

            @Override
            public void inject(Object instance) {
                // Nothing to inject; only the type is checked.
                BrowserHistoryFragment fragment = (BrowserHistoryFragment) instance;
            }
        }

        public final class HistoryListFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public HistoryListFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                BrowserHistoryFragment fragment = (BrowserHistoryFragment) instance;
                Objects.requireNonNull(fragment);
                return new HistoryListFragmentSubcomponentImpl(fragment);
            }
        }
    }

    /**
     * Entry point for BrowserActivityNew, reached from the root map.
     */
    public final class BrowserActivityNewSubcomponentFactory implements AndroidInjector.Factory {
        public BrowserActivityNewSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            BrowserActivityNew activity = (BrowserActivityNew) instance;
            Objects.requireNonNull(activity);
            // Passes null as accessTag, which the subcomponent constructor ignores.
            return new BrowserActivityNewSubcomponentImpl(activity, null);
        }
    }

    public final class SimpleActivitySubcomponentImpl implements AndroidInjector {
        public SimpleActivitySubcomponentImpl(SimpleActivity simpleActivityParam) {}

        @Override
        public void inject(Object instance) {
            // Nothing to inject; only the type is checked.
            SimpleActivity activity = (SimpleActivity) instance;
        }
    }

    /**
     * Follows the root factory pattern; the injector it returns sets no fields.
     */
    public final class SimpleActivitySubcomponentFactory implements AndroidInjector.Factory {
        public SimpleActivitySubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            SimpleActivity activity = (SimpleActivity) instance;
            Objects.requireNonNull(activity);
            return new SimpleActivitySubcomponentImpl(activity);
        }
    }

    /**
     * Owns seven fragment and dialog providers, each created with this subcomponent and added to
     * MainActivity's map on injection.
     */
    public final class MainActivitySubcomponentImpl implements AndroidInjector {
        public Provider<Object> downloaderListFragmentProvider = new DownloaderListFragmentInjectorProvider(this);

        public Provider<Object> addDownloadDialogProvider = new AddDownloadDialogInjectorProvider(this);

        public Provider<Object> storagePermissionFragmentProvider = new StoragePermissionFragmentInjectorProvider(this);

        public Provider<Object> updateDownloadLinkFragmentProvider = new UpdateDownloadLinkFragmentInjectorProvider(this);

        public Provider<Object> removeAdsFragmentProvider = new RemoveAdsFragmentInjectorProvider(this);

        public Provider<Object> seekBarDialogProvider = new SeekBarDialogInjectorProvider(this);

        public Provider<Object> mainFragmentProvider = new MainFragmentInjectorProvider(this);

        public MainActivitySubcomponentImpl(MainActivity mainActivityParam, MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public void inject(Object instance) {
            MainActivity activity = (MainActivity) instance;
            // The ten root entries plus seven of its own make 17, matching the expected size.
            Map map = DaggerCollections.newLinkedHashMapWithExpectedSize(17);
            map.put(MainActivity.class, mainActivitySubcomponentFactoryProvider);
            map.put(SimpleActivity.class, simpleActivitySubcomponentFactoryProvider);
            map.put(BrowserActivityNew.class, browserActivitySubcomponentFactoryProvider);
            map.put(SettingsActivityNew.class, settingsActivitySubcomponentFactoryProvider);
            map.put(FilePickerActivity.class, filePickerActivitySubcomponentFactoryProvider);
            map.put(AboutActivityNew.class, aboutActivitySubcomponentFactoryProvider);
            map.put(DownloaderIntro.class, downloaderIntroSubcomponentFactoryProvider);
            map.put(AddEditDownloadActivity.class, addEditDownloadActivitySubcomponentFactoryProvider);
            map.put(AddEditDownloadActivityNew.class, addEditDownloadActivityNewSubcomponentFactoryProvider);
            map.put(DownloaderService.class, downloaderServiceSubcomponentFactoryProvider);
            map.put(DownloaderListFragment.class, downloaderListFragmentProvider);
            map.put(AddDownloadDialog.class, addDownloadDialogProvider);
            map.put(StoragePermissionFragment.class, storagePermissionFragmentProvider);
            map.put(UpdateDownloadLinkFragment.class, updateDownloadLinkFragmentProvider);
            map.put(RemoveAdsFragment.class, removeAdsFragmentProvider);
            map.put(SeekBarDialog.class, seekBarDialogProvider);
            map.put(MainFragment.class, mainFragmentProvider);
            Map injectorFactories = map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(map);
            Map stringKeyedFactories = Collections.emptyMap();
            activity.androidInjector = DispatchingAndroidInjector_Factory.newInstance(injectorFactories, stringKeyedFactories);
            activity.settings = settings.get();
            // Fetched but not stored on the activity.
            firebaseRemoteConfig.get();
            // Like remote config above, this get() returns the cached ConnectivityChecker,
            // creating it on first call, and the result is dropped.
            connectivityChecker.get();
            activity.credentialCache = credentialCache.get();
            // billing is the same cached instance that RemoveAdsFragment later receives as
            // billingConfig.
            activity.billing = billing.get();
        }

        /**
         * Sets settings and puts the cached remote config into helper.
         */
        public final class MainFragmentSubcomponentImpl implements AndroidInjector {
            public MainFragmentSubcomponentImpl(MainFragment mainFragmentParam) {}

            @Override
            public void inject(Object instance) {
                MainFragment fragment = (MainFragment) instance;
                fragment.settings = settings.get();
                fragment.helper = firebaseRemoteConfig.get();
            }
        }

        public final class MainFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public MainFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                MainFragment fragment = (MainFragment) instance;
                Objects.requireNonNull(fragment);
                return new MainFragmentSubcomponentImpl(fragment);
            }
        }

        /**
         * Same single settings field as the settings-activity variant.
         */
        public final class SeekBarDialogSubcomponentImpl implements AndroidInjector {
            public SeekBarDialogSubcomponentImpl(SeekBarDialog seekBarDialogParam) {}

            @Override
            public void inject(Object instance) {
                ((SeekBarDialog) instance).settings = settings.get();
            }
        }

        public final class SeekBarDialogSubcomponentFactory implements AndroidInjector.Factory {
            public SeekBarDialogSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                SeekBarDialog dialog = (SeekBarDialog) instance;
                Objects.requireNonNull(dialog);
                return new SeekBarDialogSubcomponentImpl(dialog);
            }
        }

        /**
         * Sets settings and puts the cached Billing into billingConfig.
         */
        public final class RemoveAdsFragmentSubcomponentImpl implements AndroidInjector {
            public RemoveAdsFragmentSubcomponentImpl(RemoveAdsFragment removeAdsFragmentParam) {}

            @Override
            public void inject(Object instance) {
                RemoveAdsFragment fragment = (RemoveAdsFragment) instance;
                fragment.settings = settings.get();
                fragment.billingConfig = billing.get();
            }
        }

        public final class RemoveAdsFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public RemoveAdsFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                RemoveAdsFragment fragment = (RemoveAdsFragment) instance;
                Objects.requireNonNull(fragment);
                return new RemoveAdsFragmentSubcomponentImpl(fragment);
            }
        }

        /**
         * siteResolver is the cached instance also held by DownloaderService.
         */
        public final class UpdateDownloadLinkFragmentSubcomponentImpl implements AndroidInjector {
            public UpdateDownloadLinkFragmentSubcomponentImpl(UpdateDownloadLinkFragment updateDownloadLinkFragmentParam) {}

            @Override
            public void inject(Object instance) {
                UpdateDownloadLinkFragment fragment = (UpdateDownloadLinkFragment) instance;
                fragment.settings = settings.get();
                fragment.siteResolver = siteResolver.get();
            }
        }

        public final class UpdateDownloadLinkFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public UpdateDownloadLinkFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                UpdateDownloadLinkFragment fragment = (UpdateDownloadLinkFragment) instance;
                Objects.requireNonNull(fragment);
                return new UpdateDownloadLinkFragmentSubcomponentImpl(fragment);
            }
        }

        /**
         * Only settings is injected.
         */
        public final class StoragePermissionFragmentSubcomponentImpl implements AndroidInjector {
            public StoragePermissionFragmentSubcomponentImpl(StoragePermissionFragment storagePermissionFragmentParam) {}

            @Override
            public void inject(Object instance) {
                ((StoragePermissionFragment) instance).settings = settings.get();
            }
        }

        public final class StoragePermissionFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public StoragePermissionFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                StoragePermissionFragment fragment = (StoragePermissionFragment) instance;
                Objects.requireNonNull(fragment);
                return new StoragePermissionFragmentSubcomponentImpl(fragment);
            }
        }

        /**
         * Same two fields as the browser copy: settings and the cached OkHttpClient.
         */
        public final class AddDownloadDialogSubcomponentImpl implements AndroidInjector {
            public AddDownloadDialogSubcomponentImpl(AddDownloadDialog addDownloadDialogParam) {}

            @Override
            public void inject(Object instance) {
                AddDownloadDialog dialog = (AddDownloadDialog) instance;
                dialog.settings = settings.get();
                dialog.client = okHttpClient.get();
            }
        }

        public final class AddDownloadDialogSubcomponentFactory implements AndroidInjector.Factory {
            public AddDownloadDialogSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                AddDownloadDialog dialog = (AddDownloadDialog) instance;
                Objects.requireNonNull(dialog);
                return new AddDownloadDialogSubcomponentImpl(dialog);
            }
        }

        /**
         * Sets three fields. downloadProgressMap is the ConcurrentHashMap that DownloaderService
         * holds as retryInfoMap, so entries the service writes are visible to the fragment within
         * one component.
         */
        public final class DownloaderListFragmentSubcomponentImpl implements AndroidInjector {
            public DownloaderListFragmentSubcomponentImpl(DownloaderListFragment downloaderListFragmentParam) {}

            @Override
            public void inject(Object instance) {
                DownloaderListFragment fragment = (DownloaderListFragment) instance;
                fragment.settings = settings.get();
                fragment.viewModelFactory = viewModelFactory.get();
                fragment.downloadProgressMap = downloadProgressMap.get();
            }
        }

        public final class DownloaderListFragmentSubcomponentFactory implements AndroidInjector.Factory {
            public DownloaderListFragmentSubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

            @Override
            public AndroidInjector create(Object instance) {
                DownloaderListFragment fragment = (DownloaderListFragment) instance;
                Objects.requireNonNull(fragment);
                return new DownloaderListFragmentSubcomponentImpl(fragment);
            }
        }
    }

    /**
     * Entry point for MainActivity, reached from the root map.
     */
    public final class MainActivitySubcomponentFactory implements AndroidInjector.Factory {
        public MainActivitySubcomponentFactory(MainActivitySubcomponentFactoryProvider accessTag) {}

        @Override
        public AndroidInjector create(Object instance) {
            MainActivity activity = (MainActivity) instance;
            Objects.requireNonNull(activity);
            // Passes null as accessTag, which the subcomponent constructor ignores.
            return new MainActivitySubcomponentImpl(activity, null);
        }
    }

    /**
     * Collects the one required argument, then builds a component with fresh modules.
     */
    public static final class ComponentBuilder implements ApplicationComponent.Builder {
        /**
         * Null until application() is called; build checks it.
         */
        public Application application;

        public ComponentBuilder() {}

        @Override
        public ApplicationComponent.Builder application(Application applicationParam) {
            // Accepts null without complaint; a null is only caught when build runs.
            this.application = applicationParam;
            return this;
        }

        @Override
        public ApplicationComponent build() {
            Application app = this.application;
            // A missing Application yields IllegalStateException whose message begins with the
            // class's canonical name.
            if (app == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            // Each build uses a new AppModule and DatabaseModule, and all providers are instance fields.
            // Two built components therefore share none of their providers.
            return new AppComponent(new AppModule(), new DatabaseModule(), app, null);
        }

        /**
         * Used by builder(); the tag argument is ignored.
         */
        public ComponentBuilder(MainActivitySubcomponentFactoryProvider accessTag) {}
    }
}
