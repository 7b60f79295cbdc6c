/*
 * Coordinates analytics facts. initialize checks credentials, fills the global dimensions, builds
 * the ingestion client, queues the loading of stored fact models and forces a config fetch. Facts
 * are started and stopped by name against factModelMap, and new facts are created in coroutines on
 * a one-at-a-time scope, so model loading, fact creation and config-driven model sync run in
 * launch order. fetchConfig throttles config requests, and ConfigFetchCallback either applies the
 * reply or schedules retries through getConfigRunnable on the main handler. onDestroy empties the
 * three maps and drops any queued retry.
 */
package tv.ip.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.IngestionClient;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import api.IngestionApi;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.CommonUtils;
import kotlinx.coroutines.AppHelpers;

import tv.ip.analytics.database.FactDatabase;
import tv.ip.analytics.database.FactModelEntity;
import tv.ip.analytics.model.Fact;

public final class AnalyticsManager {
	public static volatile AnalyticsManager instance;
	public static final okhttp3.internal.platform.a_2 sharedPool = new okhttp3.internal.platform.a_2(11);
	public final CoroutineScope scope;
	public final CoroutineScope ioScope;
	public final FactDatabase database;
	/**
	 * Construction time in seconds; initialize publishes it as the session_id dimension.
	 */
	public final long sessionId;
	// 1 after creation; a failed config request sets 2 (default facts started) or 3 (404)
	public int state;
	public final Handler mainHandler;
	public IngestionClient client;
	/**
	 * Posted on mainHandler for delayed config retries; fetchConfig, both config callbacks and
	 * onDestroy remove it before acting, so a new post replaces an earlier one.
	 */
	public final androidx.activity.UiRunnable getConfigRunnable;
	/**
	 * Seconds from CommonUtils.nowSeconds(); it stays 0 until the first non-null config reply, so
	 * the first unforced fetch is not held back by the 300s window.
	 */
	public long lastSuccessConfigTs;
	/**
	 * Set just before a request is sent; ConfigFetchCallback zeroes it on error code 0 so the next
	 * try is not held by the 30s window.
	 */
	public long lastTryConfigTs;
	/**
	 * True while a forced fetch waits for its 10s repost; a successful reply clears it.
	 */
	public boolean getConfigPending;
	/**
	 * Failures with code 0 or 500 and above increment this, and it scales the retry delay.
	 */
	public int retryCount;
	/**
	 * Both intervals are in seconds, with defaults of 300 and 60; a config reply raises values
	 * below 60 and 30 to those floors.
	 */
	public long flushInterval;
	public long collectInterval;
	public String userId;
	public String apiKey;
	/**
	 * Dimensions for every fact; initialize adds session, OS and device keys here, overwriting
	 * same-named values set earlier.
	 */
	public final HashMap<String, String> globalDimensions;
	/**
	 * Active facts by name; startFact updates entries and stopFact stops and removes them.
	 */
	public final HashMap<String, Fact> factMap;
	/**
	 * Fact definitions by name; startFact does nothing for a name that is not here.
	 */
	public final HashMap<String, FactModelEntity> factModelMap;

	public final void setGlobalDimensions(Bundle dimensions) {
		Intrinsics.checkNotNullParameter(dimensions, "dimensions");
        String message = "setGlobalDimensions: " + dimensions;
        Intrinsics.checkNotNullParameter(message, "message");

        Set keys = dimensions.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "dimensions.keySet()");
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
        	String key = (String)keyIterator.next();
        	Intrinsics.checkNotNullExpressionValue(key, "key");
        	// String.valueOf turns a null bundle value into the text "null" instead of skipping
        	// the key.
        	String value = String.valueOf(dimensions.get(key));
        	message = "setGlobalDimension: " + key + " = " + value;
        	AppHelpers.logAnalytics("ANALYTICS_LOG", message, "ANALYTICS_LOG", message);

        	// The value is stored globally and also pushed at once into every fact already in
        	// factMap.
        	this.globalDimensions.put(key, value);

        	HashMap facts = this.factMap;
	        message = "updateAllFactDimension: " + key + " = " + value;
	        Intrinsics.checkNotNullParameter(message, "message");

	        Iterator factIterator = facts.entrySet().iterator();
	        while (factIterator.hasNext()) {
	        	Fact fact = (Fact)((Map.Entry)factIterator.next()).getValue();
	        	fact.setDimension(key, value);
	        }
        }
    }

	public final void startFact(String factName, Bundle dimensions) {
		Intrinsics.checkNotNullParameter(factName, "factName");
		String message = "startFactLog: " + factName + ", dimensions: " + dimensions;
		AppHelpers.logAnalytics("ANALYTICS_LOG", message, "ANALYTICS_LOG", message);

		HashMap models = this.factModelMap;
		FactModelEntity factModel = (FactModelEntity) models.get(factName);

		// A name with no model returns silently, so a start made while factModelMap lacks it has
		// no effect.
		if (factModel == null) return;

		HashMap facts = this.factMap;
		// Starting an active fact again does not recreate it: the current collect interval is
		// reapplied and matching dimensions are overwritten.
		if (facts.containsKey(factName)) {
			Fact fact = (Fact) facts.get(factName);
			if (fact != null) {
				fact.setCollectInterval(collectInterval);
			}
			// Only dimensions declared by the model are copied, via toString; e.g. model
			// dimensions [a, b] with bundle {a: 1, c: 2} set a to "1" and leave b and c untouched.
			Iterator iterator = factModel.getDimensions().iterator();

			while (true) {
				Object value;
				String key;
				// With a null bundle this inner loop just drains the iterator, and the method
				// returns without setting anything.
				do {
					if (!iterator.hasNext()) {
						if (dimensions != null) {
							// The bucket time is read after the declared dimensions and passed
							// unconverted to setStartTime, even if the model does not list it.
							value = dimensions.get("internal_bucket_time_long");
							if (value != null) {
								fact = (Fact) facts.get(factName);
								if (fact != null) {
									fact.setStartTime(value);
								}
							}
						}

						return;
					}

					key = (String) iterator.next();
				} while (dimensions == null);

				value = dimensions.get(key);
				if (value != null) {
					fact = (Fact) facts.get(factName);
					if (fact != null) {
						Intrinsics.checkNotNullExpressionValue(key, "key");
						fact.setDimension(key, value.toString());
					}
				}
			}
		} else {
			message = "insertFact: ".concat(factName);
			Intrinsics.checkNotNullParameter(message, "message");

			factModel = (FactModelEntity) models.get(factName);
			if (factModel != null) {
				// Creation is queued on the one-at-a-time scope, so it runs later, after any model
				// loading or sync launched earlier.
				BuildersKt.launch(
					this.scope,
					EmptyCoroutineContext.INSTANCE,
					CoroutineStart.DEFAULT,
					new CreateFactCoroutine(factName, this, factModel, dimensions, null)
				);
			}
		}
	}

	public final void stopFact(String factName) {
		// factName must be non-null, because String.concat throws NullPointerException on a null
		// argument.
		String message = "stopFactLog: ".concat(factName);
		Intrinsics.checkNotNullParameter(message, "message");

		HashMap facts = this.factMap;
		Fact fact = (Fact) facts.get(factName);
		// For an unknown name nothing is stopped and the remove below finds nothing.
		if (fact != null) {
			fact.stop();
		}

		message = "removeFact: ".concat(factName);
		Intrinsics.checkNotNullParameter(message, "message");

		//São os Facts ativos atualmente
		facts.remove(factName);

		message = "createFact: factMap -> " + facts.keySet();
		Intrinsics.checkNotNullParameter(message, "message");
	}

	public final void initialize(String ingestionUrl, String apiKey, String userId) throws Exception {
		Intrinsics.checkNotNullParameter(ingestionUrl, "ingestionUrl");
		Intrinsics.checkNotNullParameter(apiKey, "apiKey");
		Intrinsics.checkNotNullParameter(userId, "userId");

		// Checks run in this order, and the first failure throws before any field is changed.
		if (!CommonUtils.isHttpUrl(ingestionUrl)) {
			throw new Exception("Invalid ingestionUrl");
		} else if (kotlin.text.StringsKt.isBlank(apiKey)) {
			throw new Exception("Invalid apiKey");
		} else if (kotlin.text.StringsKt.isBlank(userId)) {
			throw new Exception("Invalid userId");
		} else {
			this.apiKey = apiKey;
			this.userId = userId;

			HashMap dimensions = this.globalDimensions;
			// These keys overwrite same-named values from setGlobalDimensions but, unlike that
			// method, are not pushed into facts already in factMap.
			dimensions.put("session_id", String.valueOf(sessionId));
			dimensions.put("os", "android");
			String release = Build.VERSION.RELEASE;
			Intrinsics.checkNotNullExpressionValue(release, "RELEASE");
			dimensions.put("os_version", release);
			dimensions.put("device", Build.MANUFACTURER + " " + Build.MODEL);

			if (CommonUtils.isHttpUrl(ingestionUrl)) {
				this.client = new IngestionClient(ingestionUrl, apiKey);
			}

			AppHelpers.logAnalytics("ANALYTICS_LOG", "loadFactModelMap", "ANALYTICS_LOG", "loadFactModelMap");
			// Stored models load on the serial scope ahead of the config sync, which
			// ConfigFetchCallback launches later.
			BuildersKt.launch(
				this.scope,
				EmptyCoroutineContext.INSTANCE,
				CoroutineStart.DEFAULT,
				new LoadFactModelsCoroutine(this, null)
			);

			if (apiKey.length() > 0) {
				// Forced, so the 300s success window is skipped; with lastTryConfigTs still 0, the
				// 30s check passes and the request goes out.
				this.fetchConfig(true);
			}

			AppHelpers.logAnalytics("ANALYTICS_LOG", "onCreate -> END", "ANALYTICS_LOG", "onCreate -> END");
		}
	}

	public final void onDestroy() {
		AppHelpers.logAnalytics("ANALYTICS_LOG", "onDestroy -> START", "ANALYTICS_LOG", "onDestroy -> START");

		// Only in-memory state is cleared; the database and the coroutine scopes are left as they
		// are.
		this.globalDimensions.clear();
		this.factMap.clear();
		this.factModelMap.clear();

		this.mainHandler.removeCallbacks(getConfigRunnable);
	}

	/**
	 * Times are seconds from CommonUtils.nowSeconds(). Unforced calls within 300s of the last success are dropped;
	 * any call within 30s of the last try is dropped, but a forced one reposts itself after 10s.
	 */
	public final void fetchConfig(boolean force) {
		StringBuilder messageBuilder = (new StringBuilder())
									.append("getConfig, force: ")
									.append(force)
									.append(", lastSuccessGetConfigTs: ")
									.append(this.lastSuccessConfigTs)
									.append(", diff: ")
									.append(Math.abs(CommonUtils.nowSeconds() - this.lastSuccessConfigTs));
		String message = messageBuilder.toString();
		Intrinsics.checkNotNullParameter(message, "message");

		// Example: last success at 1000, now 1100 and unforced gives 100 < 300, so nothing is sent
		// and the log says to wait 200 seconds.
		if (!force && Math.abs(CommonUtils.nowSeconds() - this.lastSuccessConfigTs) < 300L) {
			messageBuilder = new StringBuilder();
			message = messageBuilder.append("from lastSuccessGetConfigTs, wait ").append(this.lastSuccessConfigTs + 300L - CommonUtils.nowSeconds()).append(" seconds").toString();
			Intrinsics.checkNotNullParameter(message, "message");
		} else {
			messageBuilder = (new StringBuilder())
									.append("getConfig, force: ")
									.append(force)
									.append(", lastTryGetConfigTs: ")
									.append(this.lastTryConfigTs)
									.append(", diff: ");
			message = messageBuilder.append(Math.abs(CommonUtils.nowSeconds() - this.lastTryConfigTs)).toString();
			Intrinsics.checkNotNullParameter(message, "message");

			// This check applies to forced calls too; e.g. a forced call 10s after the last try is
			// held, marked pending and reposted 10s later.
			if (Math.abs(CommonUtils.nowSeconds() - this.lastTryConfigTs) < 30L) {
				messageBuilder = new StringBuilder();
				message = messageBuilder.append("from lastTryGetConfigTs, wait ").append(this.lastTryConfigTs + 30L - CommonUtils.nowSeconds()).append(" seconds").toString();
				Intrinsics.checkNotNullParameter(message, "message");

				if (force) {
					this.getConfigPending = force;
					Handler handler = this.mainHandler;
					handler.removeCallbacks(this.getConfigRunnable);
					handler.postDelayed(this.getConfigRunnable, 10000L);
				}
			} else {
				// Stamped before sending, so the 30s window counts from the send rather than the
				// reply; it is stamped even when client is null.
				this.lastTryConfigTs = CommonUtils.nowSeconds();
				IngestionClient client = this.client;
				if (client != null) {
					((IngestionApi) client.api).getConfig((String) client.apiKey).enqueue(new ConfigFetchCallback(this));
				}
			}
		}
	}

	public AnalyticsManager(Context ctx) {
		Intrinsics.checkNotNullParameter(ctx, "ctx");
		this.state = 1;
		// Reuses the process-wide FactDatabase when it is set; otherwise it builds fact_db from
		// the application context.
		Object lock = FactDatabase.instanceLock;
		FactDatabase factDatabase = FactDatabase.instance;
		if (factDatabase == null) {
			synchronized (lock) {
				Context context = ctx.getApplicationContext();
				Intrinsics.checkNotNullExpressionValue(context, "context.applicationContext");

				RoomDatabase.Builder<FactDatabase> builder = Room.databaseBuilder(context, FactDatabase.class, "fact_db");
				// When no migration path exists, Room drops and recreates the database, losing the
				// stored rows.
				builder.fallbackToDestructiveMigration();
				factDatabase = builder.build();
				FactDatabase.instance = factDatabase;
			}
		}

		this.database = factDatabase;
		// one coroutine at a time, in launch order: the stored models that initialize loads are in
		// the map before a config's models replace them
		this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().limitedParallelism(1));
		this.ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
		this.sessionId = CommonUtils.nowSeconds();
		this.flushInterval = 300L;
		this.collectInterval = 60L;
		this.userId = "";
		this.apiKey = "";
		this.factMap = new HashMap();
		this.factModelMap = new HashMap();
		this.globalDimensions = new HashMap();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.getConfigRunnable = new androidx.activity.UiRunnable(18, this);
	}
}
