package tv.ip.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.util.ArraySet;

import app.analytics.data.FactEntity;
import tv.ip.analytics.database.FactDatabase;
import tv.ip.analytics.database.FactModelEntity;

/**
 * AnalyticsController fetches the fact models from GET ingestion/config of its base URL, a
 * channel_joined fact is stored in FactDatabase when it stops, and forceFlush posts it to
 * POST ingestion/facts with the api key. The ingestion server is a local one run by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsFactsTest {

    private static final String CONFIG = "{\"flushInterval\":60,\"collectInterval\":30,\"serverTs\":0,\"facts\":["
            + "{\"factModelId\":0,\"userId\":\"\",\"fact\":\"channel_joined\",\"bucketInterval\":3600,\"expires\":0,"
            + "\"dimensions\":[\"channel\",\"os\"],\"metrics\":[\"duration\"],\"authToken\":\"\"}]}";
    private static final String MEDIA_MODEL = "{\"factModelId\":0,\"userId\":\"\",\"fact\":\"media_transmitted\",\"bucketInterval\":3600,"
            + "\"expires\":0,\"dimensions\":[\"channel\",\"os\"],\"metrics\":[\"duration\"],\"authToken\":\"\"}";

    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The config is answered once the stored models are loaded, as after a real round trip. */
    private final CountDownLatch modelsLoaded = new CountDownLatch(1);
    private HttpServer server;
    private ExecutorService db;

    @Before
    public void startServer() throws IOException {
        // the app's analytics of an earlier test of the run must not stand in for this one's
        AnalyticsManager.instance = null;
        FactDatabase.instance = null;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        db = Executors.newSingleThreadExecutor();
    }

    @After
    public void stopServer() {
        modelsLoaded.countDown();
        server.stop(0);
        db.shutdownNow();
        AnalyticsManager.instance = null;
        FactDatabase.instance = null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path + " key=" + exchange.getRequestHeaders().getFirst("X-Api-Key")
                + " " + body);
        if (path.endsWith("/ingestion/config")) {
            try {
                modelsLoaded.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        byte[] reply = (path.endsWith("/ingestion/config") ? CONFIG : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ", requests: " + requests + ", state " + (AnalyticsManager.instance == null ? "-" : AnalyticsManager.instance.state + " " + AnalyticsManager.instance.factModelMap), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private <T> T onDb(Callable<T> query) throws Exception {
        return db.submit(query).get();
    }

    /**
     * From the start: after a phone sign-up the app's analytics ask the API server (the stand-in)
     * for their config with the device's key; a join that the server refuses starts no fact, and
     * entering a channel starts its channel_joined fact. The user transmits and goes back: the
     * forced send posts each model's facts once, in that model's own post.
     */
    @Test
    @Config(application = tv.ip.my.activities.MyApp.class)
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void signedUpUsersChannelJoinStartsItsFact() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            com.google.gson.JsonObject model = com.google.gson.JsonParser.parseString(CONFIG).getAsJsonObject().getAsJsonArray("facts").get(0).getAsJsonObject();
            start.server.addFactModel(model);
            start.server.addFactModel(com.google.gson.JsonParser.parseString(MEDIA_MODEL).getAsJsonObject());
            tv.ip.my.activities.MyMainActivity main = (tv.ip.my.activities.MyMainActivity) start.signUp(
                    (tv.ip.my.activities.MyRegistrationActivity) start.launch(), "55", "11912340036");
            tv.ip.my.controller.ChatController controller = tv.ip.my.controller.ChatController.instance;
            AnalyticsManager manager = controller.analytics.getAnalytics();
            assertTrue(start.server.requests().toString(), start.await(() -> manager.state == 2 && manager.factModelMap.containsKey("channel_joined")));
            assertTrue(start.server.requests().toString(), start.server.requests().contains("GET /ingestion/config -> 200"));

            main.openChannel("closedchan", null);
            start.afterAction();
            tv.ip.start.AppStart.engineEvent("srv_enter_channel", new org.json.JSONObject().put("c", "closedchan").put("co", 3));
            start.settle();
            assertTrue(manager.factMap.keySet().toString(), !manager.factMap.containsKey("channel_joined") && controller.currentChannel == null);

            tv.ip.my.activities.ChannelActivity channel = start.openOwnChannel(main, 1);
            assertTrue(start.await(() -> manager.factMap.containsKey("channel_joined")));

            tv.ip.start.AppStart.engineEvent("srv_tx_state", new org.json.JSONObject().put("tx", true));
            assertTrue(start.await(() -> manager.factMap.containsKey("media_transmitted")));
            tv.ip.start.AppStart.engineEvent("srv_tx_state", new org.json.JSONObject().put("tx", false));
            channel.findViewById(tv.ip.box.R.id.btn_back).performClick();
            // Android closes the screen, which leaves the channel
            android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            host.callActivityOnPause(channel);
            host.callActivityOnStop(channel);
            host.callActivityOnDestroy(channel);
            start.settle();
            // the analytics job runs, as Android runs it once scheduled: one post a model, each fact once
            org.robolectric.Robolectric.buildService(tv.ip.my.services.AnalyticsJobService.class).create().get().onStartJob(null);
            boolean posted = start.await(() -> start.server.requests().stream().filter(r -> r.startsWith("POST /ingestion/facts")).count() == 2);
            List<String> facts = start.server.facts();
            assertTrue(start.server.requests() + " " + facts, posted && facts.size() == 2
                    && facts.stream().anyMatch(f -> f.contains("\"fact\":\"channel_joined\""))
                    && facts.stream().anyMatch(f -> f.contains("\"fact\":\"media_transmitted\"")));
        }
    }

    /**
     * From the start: a user signs up and logs out, another logs in with nick and password; in
     * the own channel the engine's transmit start and stop make a media_transmitted fact, which
     * the analytics job sends to the API server under the key of the user logged in.
     */
    @Test
    @Config(application = tv.ip.my.activities.MyApp.class)
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void transmitFactGoesOutUnderTheKeyOfTheUserLoggedIn() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            start.server.load(tv.ip.start.AppStart.DATA_FILE);
            start.server.addFactModel(com.google.gson.JsonParser.parseString(MEDIA_MODEL).getAsJsonObject());
            tv.ip.my.activities.MyMainActivity main = (tv.ip.my.activities.MyMainActivity) start.signUp(
                    (tv.ip.my.activities.MyRegistrationActivity) start.launch(), "55", "11912340037");
            String firstKey = tv.ip.my.controller.ChatController.instance.settings.authToken;
            main.findViewById(tv.ip.box.R.id.btn_account).performClick();
            tv.ip.my.activities.AccountOptionsActivity account = (tv.ip.my.activities.AccountOptionsActivity) start.afterAction();
            account.findViewById(tv.ip.box.R.id.btn_logout).performClick();
            account.alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            start.await(() -> org.robolectric.Shadows.shadowOf(start.app).peekNextStartedActivity() != null);

            main = (tv.ip.my.activities.MyMainActivity) start.logIn((tv.ip.my.activities.MyRegistrationActivity) start.afterAction(), "bruno", "bruno123");
            String key = tv.ip.my.controller.ChatController.instance.settings.authToken;
            assertTrue(key + " " + firstKey, key != null && !key.equals(firstKey));
            AnalyticsManager manager = tv.ip.my.controller.ChatController.instance.analytics.getAnalytics();
            // the config under the new key (the analytics ask again at the earliest 30 s after their last request)
            assertTrue(manager.apiKey, tv.ip.start.AppStart.await(() -> manager.factModelMap.containsKey("media_transmitted"), java.time.Duration.ofSeconds(45)));

            transmitAndSendFacts(start, main, manager, key);
        }
    }

    /**
     * From the start: a fact model and a fact of another user stay on the device from an earlier
     * session. The user signed up transmits in the own channel; the analytics job sends this
     * user's fact only, within the hour after which the server's model lets it expire, and the
     * other user's fact stays stored, unsent.
     */
    @Test
    @Config(application = tv.ip.my.activities.MyApp.class)
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void forcedSendTakesOnlyTheFactsOfTheUserLoggedIn() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            start.server.addFactModel(com.google.gson.JsonParser.parseString(MEDIA_MODEL.replace("\"expires\":0", "\"expires\":3600")).getAsJsonObject());
            tv.ip.my.activities.MyMainActivity main = (tv.ip.my.activities.MyMainActivity) start.signUp(
                    (tv.ip.my.activities.MyRegistrationActivity) start.launch(), "55", "11912340038");
            String key = tv.ip.my.controller.ChatController.instance.settings.authToken;
            AnalyticsManager manager = tv.ip.my.controller.ChatController.instance.analytics.getAnalytics();
            assertTrue(start.server.requests().toString(), start.await(() -> manager.state == 2 && manager.factModelMap.containsKey("media_transmitted")));
            // what an earlier user of the device left: a model under that user's key and one fact of it
            long otherModel = onDb(() -> manager.database.modelDao().upsert(new FactModelEntity(0, "other-user", "media_transmitted", 3600, 0,
                    new ArraySet<>(List.of("channel")), new ArraySet<>(List.of("duration")), "other-key")));
            onDb(() -> {
                manager.database.factDao().incrementMetric(new java.util.TreeMap<>(java.util.Map.of("channel", "old")), "duration", 5,
                        otherModel, kotlinx.coroutines.channels.CommonUtils.nowSeconds());
                return null;
            });

            transmitAndSendFacts(start, main, manager, key);
            assertTrue(start.server.facts().toString(), !tv.ip.start.AppStart.await(() -> start.server.facts().stream()
                    .anyMatch(f -> f.startsWith("other-key ")), java.time.Duration.ofSeconds(3)));
            assertEquals(1, onDb(() -> manager.database.factDao().findEntitiesByModelId(otherModel)).size());
        }
    }

    /**
     * The user transmits in the own channel for a moment; then the analytics job runs, as Android
     * runs it once scheduled, and the server gets a media_transmitted fact under the user's key.
     */
    private static void transmitAndSendFacts(tv.ip.start.AppStart start, tv.ip.my.activities.MyMainActivity main,
            AnalyticsManager manager, String key) throws Exception {
        start.openOwnChannel(main, 1);
        tv.ip.start.AppStart.engineEvent("srv_tx_state", new org.json.JSONObject().put("tx", true));
        assertTrue(start.await(() -> manager.factMap.containsKey("media_transmitted")));
        start.settle();
        tv.ip.start.AppStart.engineEvent("srv_tx_state", new org.json.JSONObject().put("tx", false));
        start.settle();
        org.robolectric.Robolectric.buildService(tv.ip.my.services.AnalyticsJobService.class).create().get().onStartJob(null);
        assertTrue(start.server.facts().toString(), start.await(() -> start.server.facts().stream()
                .anyMatch(f -> f.startsWith(key + " ") && f.contains("\"fact\":\"media_transmitted\""))));
    }

    @Test
    public void factIsStoredThenSentToIngestion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        AnalyticsController controller = new AnalyticsController(app, baseUrl, new AnalyticsInterface() {
            public String getApiKey() { return "api-key-1"; }
            public String getUserId() { return "user-1"; }
            public boolean isAppOpened() { return true; }
            public boolean canUpdateFactsDuration() { return true; }
            public int getBuildVersionCode() { return 45; }
            public String getBuildVersionName() { return "2.1"; }
        });
        AnalyticsManager manager = controller.getAnalytics();
        // a model of an earlier session that the config no longer lists
        onDb(() -> manager.database.modelDao().upsert(new FactModelEntity(7, "user-1", "channel_left", 3600, 0,
                new ArraySet<>(List.of("channel")), new ArraySet<>(List.of("duration")), "api-key-1")));
        controller.init();
        await("the stored models", () -> manager.factModelMap.containsKey("channel_left"));
        modelsLoaded.countDown();
        await("the config", () -> manager.state == 2 && manager.factModelMap.containsKey("channel_joined"));
        assertTrue(manager.factModelMap.keySet().toString(), !manager.factModelMap.containsKey("channel_left"));
        assertTrue(onDb(() -> manager.database.modelDao().findByUserId("user-1")).stream().noneMatch(m -> m.getFact().equals("channel_left")));
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /ingestion/config key=api-key-1"));

        controller.startChannelJoinedFact("news");
        await("the fact to start", () -> manager.factMap.containsKey("channel_joined"));
        controller.stopChannelJoinedFact();
        long modelId = manager.factModelMap.get("channel_joined").getFactModelId();
        await("the fact in FactDatabase", () -> {
            try {
                return !onDb(() -> manager.database.factDao().findEntitiesByModelId(modelId)).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        FactEntity stored = onDb(() -> manager.database.factDao().findEntitiesByModelId(modelId)).get(0);
        assertEquals("duration", stored.metricName);
        assertEquals("news", stored.dimensions.get("channel"));

        controller.forceFlush(null);
        await("the facts post", () -> requests.stream().anyMatch(r -> r.startsWith("POST /ingestion/facts")));
        String post = requests.stream().filter(r -> r.startsWith("POST /ingestion/facts")).findFirst().get();
        assertTrue(post, post.startsWith("POST /ingestion/facts key=api-key-1 "));
        assertTrue(post, post.contains("\"channel\":\"news\"") && post.contains("\"os\":\"android\"")
                && post.contains("\"fact\":\"channel_joined\"") && post.contains("\"duration\":"));
        await("the sent facts to leave FactDatabase", () -> {
            try {
                return onDb(() -> manager.database.factDao().findEntitiesByModelId(modelId)).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        controller.quit();
    }
}
