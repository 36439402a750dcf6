/*
 * Prepares the app when its process starts: on devices that finished setup before database
 * encryption, it first rewrites each existing plain SQLite database as a SQLCipher-encrypted file,
 * then reads an encrypted asset config and starts logging, analytics, push messaging, registries
 * that map resource ids to classes and observables, and activity lifecycle tracking. onCreate
 * calls the helper methods in a fixed order, so config loading and the configurators run before
 * the methods that read DeviceSetting values such as IterableKey, SegmentKey and AccountId.
 * DeviceSetting.IsDbFilesEncrypted is shared state: encryptDatabases and initDatabase set it, and
 * onCreate reads it to decide whether migration runs.
 */
package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.log.appender.ConsoleAppender;
import com.renratro.android.lib.log.appender.RollingFileAppender;
import com.renratro.android.mediabackup.log.CrashlyticsAppender;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.SplashActivity;
import com.renratro.android.mediabackup.vault.activity.VP1WelcomeActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.fullstory.AppNotification;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryProfileUpdateWorker;
import com.renratro.android.mediabackup.vault.fullstory.FullStorySetting;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.mediabackup.vault.notifications.LocalNotifications;
import com.renratro.android.obfuscated.SsoTokenRefresher;
import com.renratro.android.obfuscated.AccountSetupStarter;
import com.renratro.android.obfuscated.StartupInitializer;
import com.renratro.android.obfuscated.FileUtils;
import com.renratro.android.obfuscated.AnalyticsUtils;
import com.renratro.android.obfuscated.SyncProgressObservable;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.ClassRegistry2;
import com.renratro.android.obfuscated.ViewRegistry;
import com.renratro.android.obfuscated.RemoteConfig;
import com.renratro.android.obfuscated.ScreenViewTracker;
import com.renratro.android.obfuscated.AppConfigurator;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.CipherUtils;
import com.renratro.android.obfuscated.AnalyticsTracker;
import com.renratro.android.obfuscated.LogConfig;
import com.renratro.android.obfuscated.CancelObservable;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SharedPrefConfig;
import com.renratro.android.obfuscated.BadgeUpdater;
import com.renratro.android.obfuscated.PreferenceChecks;
import com.renratro.android.obfuscated.AppResetHandler;
import com.renratro.android.obfuscated.PackageReplacedHandler;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.ListenerRegistry3;
import com.renratro.android.obfuscated.ListenerKeys;
import com.renratro.android.obfuscated.PowerConnectedListener;
import com.renratro.android.obfuscated.SyncService;
import com.fullstory.FS;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableConfig;
import com.segment.analytics.Analytics;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class Application extends android.app.Application
{
    /**
     * Reads assets/config/config.json, decrypts the whole text with CipherUtils.decryptToken,
     * parses it as JSON, stores PLATFORM_ID, then passes the JSON to the AppVariantConfig constant
     * for this build with the "PROD" environment; any exception (missing asset, bad JSON, missing
     * key, unknown variant) is printed and swallowed, so onCreate carries on.
     */
    public final void loadConfig() {
        try {
            BufferedReader reader = new BufferedReader( new InputStreamReader(getResources().getAssets()
                    .open( "config/config.json" ) ) );
            // do reading, usually loop until end of file reading
            StringBuilder sb = new StringBuilder();
            String mLine = "";
            // readLine drops line terminators, so the lines are joined with nothing between them
            // before decryption.
            while ((mLine = reader.readLine()) != null) {
                sb.append( mLine );
            }
            reader.close();
            String jsonString = sb.toString();
            String decryptJsonString = CipherUtils.decryptToken(jsonString);

            JSONObject json = new JSONObject(decryptJsonString);

            DeviceSetting.PlatformId.setValue(this, json.getString("PLATFORM_ID"));

            // VARIENT "Att" becomes "ATT"; valueOf throws IllegalArgumentException when no
            // constant has that name, which the catch below absorbs.
            AppVariantConfig config = AppVariantConfig.valueOf(BuildConfig.VARIENT.toUpperCase());
            config.setConfig(this, json, "PROD");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps resource ids to classes in ClassRegistry2 so code elsewhere can look up a class by id;
     * login_screen and app_reset_screen both map to VP1WelcomeActivity, and sync_main_activity and
     * permission_request_dialog both map to MainActivity.
     */
    public final void registerScreens()
    {
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.default_launch_screen, SplashActivity.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.login_screen, VP1WelcomeActivity.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.sync_main_activity, MainActivity.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.sync_service, SyncService.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.app_reset_handler, AppResetHandler.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.app_reset_screen, VP1WelcomeActivity.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.permission_request_dialog, MainActivity.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.asurionid_sso_token_refresh, SsoTokenRefresher.class);
        ClassRegistry2.getInstance().register(com.renratro.android.mediabackup.vault.att.R.id.web_view_activity, LaunchWebViewActivity.class);
    }

    public final void initDatabase() {
        // The SQLCipher native libraries must be loaded before FileSyncDatabase opens its
        // database.
        SQLiteDatabase.loadLibs(this);
        FileSyncDatabase.getInstance(this);
        // Set on every start, so once this has run, onCreate no longer calls encryptDatabases on
        // later starts.
        DeviceSetting.IsDbFilesEncrypted.setValue(this, true);
    }

    public final void setCrashlyticsUserId()
    {
        // Until setup completes, no Crashlytics user id is set.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(this))
        {
            FirebaseCrashlytics.getInstance().setUserId((String) DeviceSetting.AccountId.getValue(this));
        }
    }

    public final void registerLifecycleCallbacks()
    {
        // FullStory registration is done only once, guarded by the stored FullStoryRegistered
        // flag.
        if (!(Boolean) FullStorySetting.FullStoryRegistered.getValue(this))
        {
            FullStoryHelper.register(this);
        }

        FullStoryProfileUpdateWorker.scheduleProfileUpdate();

        ListenerRegistry3
                .getInstance()
                .addItem(com.renratro.android.mediabackup.vault.att.R.id.app_upgrade_handler, new PackageReplacedHandler());
        ListenerRegistry3
                .getInstance()
                .addItem(ListenerKeys.BATTERY_CHANGED, new PowerConnectedListener());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
        {
            // MainActivity copies alive: a copy handing over to a fresh one may be destroyed after that one is created
            private int mainActivities;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                if (activity instanceof MainActivity)
                {
                    mainActivities++;
                    PreferenceChecks.setMainActivityDestroyed(false);
                }
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                // When FullStory is disabled, no pending notification is shown.
                if (!FullStoryHelper.isEnabled(activity))
                {
                    return;
                }

                String id = (String) FullStorySetting.LastNotificationId.getValue(activity);
                // The notification is opened only when an id was saved and it is still flagged
                // unseen; it is marked seen before the launch, so even a null intent clears the
                // pending state, and an ActivityNotFoundException is ignored.
                if (id != null && (Boolean) FullStorySetting.HasUnseenNotification.getValue(activity))
                {
                    try {
                        AppNotification notification = new NotificationCache(activity).getNotification(id);

                        if (notification != null)
                        {
                            Intent intent = FullStoryHelper.getLaunchIntent(activity, notification, true);
                            FullStoryHelper.markNotificationSeen(activity);

                            if (intent != null)
                                startActivity(intent);
                        }
                    } catch (ActivityNotFoundException ignored){}

                }
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                // Switching between activities pauses one before the next resumes, so the flag is
                // briefly true during such a switch.
                DeviceSetting.IsApplicationInBackground.setValue(activity, false);
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                DeviceSetting.IsApplicationInBackground.setValue(activity, true);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outstate)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // The && short-circuits, so the counter is decremented only for MainActivity, and
                // the flag is set only when the last live copy goes away.
                if (activity instanceof MainActivity && --mainActivities == 0)
                    PreferenceChecks.setMainActivityDestroyed(true);
            }
        });
    }

    public final void initIterable()
    {
        // With the feature resource false, neither the Iterable SDK nor AccountSetupStarter is
        // started.
        if (!ResourceUtils.getBooleanResource(this, com.renratro.android.mediabackup.vault.att.R.bool.feature_iterable_configured))
            return;

        final IterableConfig config = new IterableConfig.Builder()
                .setAutoPushRegistration(true)
                .setPushIntegrationName(getString(R.string.iterable_push_integration_name))
                .build();

        IterableApi.initialize(
                this, (String) DeviceSetting.IterableKey.getValue(this), config);

        AccountSetupStarter.start(this);
    }

    public final void initLogging()
    {
        // LogConfig.init runs earlier in onCreate, before this level is read.
        Level level = LogConfig.getLevel();

        LoggerFactory.getRootLogger().setLevel(level);

        // Each call adds another set of three appenders to the root logger; onCreate calls this
        // once.
        LoggerFactory.getRootLogger().addAppender(new RollingFileAppender());
        LoggerFactory.getRootLogger().addAppender(new ConsoleAppender());
        LoggerFactory.getRootLogger().addAppender(new CrashlyticsAppender());

        FS.log_d(getClass().getSimpleName(), "Logging at level: " + LoggerFactory.getRootLogger().getLevel().toString());
    }

    public final void registerObservables()
    {
        // Each observable is stored under its resource id so other code can fetch the shared
        // instance from ViewRegistry.
        ViewRegistry.getInstance().put(com.renratro.android.mediabackup.vault.att.R.id.sync_progress_observable, new SyncProgressObservable(this));
        ViewRegistry.getInstance().put(com.renratro.android.mediabackup.vault.att.R.id.sync_cancel_observable, new CancelObservable(this));
    }

    public final void initAnalytics()
    {
        Analytics analytics = new Analytics
                .Builder(this, (String) DeviceSetting.SegmentKey.getValue(this))
                .trackApplicationLifecycleEvents()
                .build();

        // Installs this client as the process-wide Segment instance before AnalyticsUtils
        // identifies the user with it.
        Analytics.setSingletonInstance(analytics);

        AnalyticsUtils.identifyUser(this);
    }

    public final void configureFileThreadCount()
    {
        // Copies the thread count from an integer resource into FileSyncSetting, so it can differ
        // per build flavour through resources.
        FileSyncSetting.FileOperationThreadCount.setValue(this, getResources().getInteger(com.renratro.android.mediabackup.vault.att.R.integer.file_upload_thread_count));
    }

    public final void scheduleReminders()
    {
        // The reminder is scheduled only after setup has completed and while the
        // LocalReminderAndroid11Needed flag is set.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(this) && (Boolean) SyncSetting.LocalReminderAndroid11Needed.getValue(this))
        {
            LocalNotifications.scheduleTurnOnMediaReminder(this);
        }
    }

    public final void registerUiEvents()
    {
        // AnalyticsTracker takes event names as strings, so each UIEvent is turned into a string
        // with toString.
        List<String> trackedEvents = new ArrayList<String>(UiEventTracker.trackedEvents.length);
        for (UIEvent event : UiEventTracker.trackedEvents)
            trackedEvents.add(event.toString());

        AnalyticsTracker.setTrackedEvents(trackedEvents);
    }

    // true when the file does not start with the plain SQLite header
    public final boolean isPlainDatabase(String filename) {
        try
        {
            // 15 bytes is the length of the "SQLite format 3" text that opens an unencrypted
            // SQLite file.
            byte [] headerBytes = new byte [15];
            int numRead;
            try (InputStream in = FileUtils.open(new File(filename))) {
                numRead = in.read(headerBytes);
            }
            // A file shorter than 15 bytes gives numRead below 15 and returns true, so it is not
            // converted; a file opening with "SQLite format 3" returns false; a single read
            // returning fewer bytes than requested is also treated as a short file.
            return numRead != headerBytes.length || !"SQLite format 3".equals(new String ( headerBytes ));
        }
        catch ( IOException ex )
        {
            ex.fillInStackTrace();
            // When the file cannot be opened or read, the method returns false.
            return false;
        }
    }

    /**
     * Converts each listed database that exists and begins with the plain SQLite header into an
     * encrypted copy keyed by DB_Phrase, replacing the original file, and sets IsDbFilesEncrypted
     * only when every listed database got through without a RuntimeException.
     */
    public final void encryptDatabases() {
        DeviceSetting.DB_Phrase.setValue(this, "DB_PASSPHRASE");
        SQLiteDatabase.loadLibs(this);

        String dbName[] = {"FileSyncDatabase", "EventsDatabase", "ExploreDatabase", "PersonaDatabase", "ThrowbackDatabase", "UserTaskDatabase", "AlbumDatabase"};
        // Read back from DeviceSetting right after storing it, so the key comes from the same
        // setting that other code reads.
        String dbPassword = (String) DeviceSetting.DB_Phrase.getValue(this);

        for (int i = 0 ; i < dbName.length; i++) {
            // Names missing from the app's database directory are skipped.
            File myDatabasePath = getDatabasePath(dbName[i]);
            if (myDatabasePath.exists()) {
                try {
                    // The encrypted copy is built in a temporary file in the cache directory and
                    // only replaces the original once the export has finished.
                    File file = File.createTempFile( "sqlcipherutils", "tmp", getCacheDir() );
                    SQLiteDatabase database = null;
                    try {
                    if ( !isPlainDatabase( myDatabasePath.getAbsolutePath() ) ) {
                        database = SQLiteDatabase.openDatabase( myDatabasePath.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE );
                        // The plain database is opened with an empty key; ATTACH creates the keyed
                        // file, and sqlcipher_export copies schema and data into it before it is
                        // detached.
                        database.rawExecSQL( String.format( "ATTACH DATABASE '%s' AS encrypted KEY '%s';", file.getAbsolutePath(), dbPassword ) );
                        database.rawExecSQL( "SELECT sqlcipher_export('encrypted')" );
                        database.rawExecSQL( "DETACH DATABASE encrypted;" );
                        // The schema version is read from the plain database and written onto the
                        // encrypted copy, so version checks on the copy see the same value as
                        // before.
                        int version = database.getVersion();
                        database.close();
                        database = SQLiteDatabase.openDatabase( file.getAbsolutePath(), dbPassword, null, SQLiteDatabase.OPEN_READWRITE );
                        database.setVersion(version);
                        database.close();
                        // The original is deleted before the rename, so the encrypted file takes
                        // over the database's own name.
                        myDatabasePath.delete();
                        file.renameTo(myDatabasePath);
                    }
                    } catch (RuntimeException e) {
                        // The migration stops here, before the flag below is set.
                        if (database != null && database.isOpen())
                            database.close();
                        // Returning here leaves later databases unconverted and the flag unset, so
                        // onCreate tries the migration again on the next start.
                        file.delete();
                        e.printStackTrace();
                        return;
                    }
                } catch (IOException e) {
                    // A failure to create the temporary file is rethrown unchecked, which
                    // propagates out of onCreate.
                    throw new RuntimeException(e);
                }
            }
        }

        DeviceSetting.IsDbFilesEncrypted.setValue(this, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only devices that finished setup and whose flag is still false migrate; on other devices
        // initDatabase later sets the flag directly.
        if (!(Boolean) DeviceSetting.IsDbFilesEncrypted.getValue(this) && (Boolean) DeviceSetting.SetupCompleted.getValue(this)) {
            encryptDatabases();
        }

        // Cleared on each process start; the lifecycle callback sets it again when the last
        // MainActivity is destroyed, and clears it when one is created.
        PreferenceChecks.setMainActivityDestroyed(false);
        // Config loading and the configurators below run before the init methods that read the
        // settings they may fill.
        loadConfig();
        getCodeCacheDir().setReadOnly();
        StartupInitializer.init(this);
        LogConfig.init(this);
        new AppConfigurator().configure(this);

        SharedPrefConfig sharedPrefConfigMep = new SharedPrefConfig();
        sharedPrefConfigMep.load(this);

        // RemoteConfig receives the app's R class.
        RemoteConfig.init(R.class);

        // Iterable is started before the database and logging are set up.
        initIterable();
        initDatabase();
        initLogging();
        setCrashlyticsUserId();
        registerScreens();
        registerObservables();
        configureFileThreadCount();
        registerLifecycleCallbacks();
        registerUiEvents();
        initAnalytics();
        scheduleReminders();

        BadgeUpdater.getInstance();

        Paper.init(this);

        // Registers an observer on the whole process lifecycle, which is separate from the
        // per-activity callbacks registered above.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(this));

        // Applied only after every other initialiser has run, using the values loaded near the
        // start of onCreate.
        sharedPrefConfigMep.apply(this);

        ScreenViewTracker.init(getApplicationContext());

        // The weekly goals reminder is scheduled on every process start.
        LocalNotifications.scheduleWeeklyGoalsReminder(this, 0, null, false);
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // FullStory is initialised with the base context before super.attachBaseContext runs.
        FS.init(this, base);
        super.attachBaseContext(base);
    }
}
