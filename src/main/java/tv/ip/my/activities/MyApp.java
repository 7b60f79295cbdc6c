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
        // The chat layouts hold SimpleDraweeViews, which need Fresco set up first.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);

        // Cliente HTTP com cache em disco para as imagens
        com.squareup.picasso.LruCache previousMemoryCache = AppImageView.logger;
        okhttp3.OkHttpClient.Builder httpBuilder = new okhttp3.OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Three 30-second timeouts on the image HTTP client.
        httpBuilder.connectTimeout(30L, unit);
        httpBuilder.readTimeout(30L, unit);
        httpBuilder.writeTimeout(30L, unit);
        // Disk cache in the app cache directory. 104857600 bytes is 100 × 1024 × 1024, i.e. 100
        // MiB. The same object is kept in AppImageView.diskCache.
        httpBuilder.cache(AppImageView.pendingUrls = new okhttp3.Cache(new File(getCacheDir(), "AppImageView-Cache"), 104857600L));
        AppImageView.downloadCache = httpBuilder.build();

        // Configuração do Picasso com cache em memória e downloader
        com.squareup.picasso.Picasso.Builder picassoBuilder = new com.squareup.picasso.Picasso.Builder(this);
        com.squareup.picasso.LruCache memoryCache = AppImageView.logger = new com.squareup.picasso.LruCache(this);
        // Each of these builder fields may be set only once. A second assignment throws
        // IllegalStateException.
        picassoBuilder.memoryCache(memoryCache);
        com.squareup.picasso.OkHttp3Downloader downloader = new com.squareup.picasso.OkHttp3Downloader(AppImageView.downloadCache);
        picassoBuilder.downloader(downloader);
        com.squareup.picasso.Picasso picasso = picassoBuilder.build();

        // Registrar a instância única do Picasso
        // Throws rather than replacing an instance that something else registered first.
        com.squareup.picasso.Picasso.setSingletonInstance(picasso);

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
