package tv.ip.my.activities;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ControllerMarker;
import tv.ip.my.controller.MainController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;
import tv.ip.my.util.AppImageView;

/**
 * Runs before any activity. Sets up image loading, databases and the single ChatController.
 */
public class MyApp extends Application implements ControllerMarker {

    public final void attachContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public final void attachBaseContext(Context base) {
        this.attachContext(base);

        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Cliente HTTP com cache em disco para as imagens
        com.google.firebase.crashlytics.internal.common.j previousMemoryCache = AppImageView.memoryCache;
        okhttp3.j0 httpBuilder = new okhttp3.j0();
        TimeUnit unit = TimeUnit.SECONDS;
        // Three 30-second timeouts on the image HTTP client.
        httpBuilder.b(30L, unit);
        httpBuilder.c(30L, unit);
        httpBuilder.d(30L, unit);
        // Disk cache in the app cache directory. 104857600 bytes is 100 × 1024 × 1024, i.e. 100
        // MiB. The same object is kept in AppImageView.diskCache.
        httpBuilder.k = AppImageView.diskCache = new okhttp3.i(new File(getCacheDir(), "AppImageView-Cache"), 104857600L);
        AppImageView.httpClient = new okhttp3.k0(httpBuilder);

        // Configuração do Picasso com cache em memória e downloader
        com.squareup.picasso.s picassoBuilder = new com.squareup.picasso.s(this);
        com.google.firebase.crashlytics.internal.common.j memoryCache = AppImageView.memoryCache = new com.google.firebase.crashlytics.internal.common.j(this);
        // Each of these builder fields may be set only once. A second assignment throws
        // IllegalStateException.
        if (picassoBuilder.d != null) {
            throw new IllegalStateException("Memory cache already set.");
        }
        picassoBuilder.d = memoryCache;
        com.google.android.gms.tasks.p downloader = new com.google.android.gms.tasks.p(AppImageView.httpClient);
        if (picassoBuilder.b != null) {
            throw new IllegalStateException("Downloader already set.");
        }
        picassoBuilder.b = downloader;
        com.squareup.picasso.w picasso = picassoBuilder.a();

        // Registrar a instância única do Picasso
        synchronized (com.squareup.picasso.w.class) {
            // Throws rather than replacing an instance that something else registered first.
            if (com.squareup.picasso.w.m != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            com.squareup.picasso.w.m = picasso;
        }

        // Inicializar os bancos de dados
        if (UserDatabaseHelper.instance == null)
            UserDatabaseHelper.instance = new UserDatabaseHelper(this, "user_conf.db", null, 8);

        // Databases are opened before the controller is created below.
        ChatDatabase.initialize(this);

        android.os.Process.myPid();

        // Controller é responsável pela conexão
        if (ChatController.instance == null) {
            android.os.Process.myPid();

            // A controller is created only if none exists. initialize() below still runs on every
            // onCreate.
            ChatController.instance = new MainController(this, this);
        }

        ChatController.instance.initialize();

    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }
}
