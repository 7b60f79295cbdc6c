/*
 * Handles the reply to the config request from AnalyticsManager.fetchConfig, and both paths first
 * cancel any queued retry. A reply applies the floored intervals, the server time and the success
 * timestamp, then launches a model sync on the manager's serial scope. On failure, 404 sets state
 * 3 with no retry; other codes may request server time and start the startup facts, and codes 0 or
 * 500 and above schedule a capped retry. Non-zero codes are also reported to Crashlytics.
 */
package tv.ip.analytics;

import androidx.appcompat.widget.IngestionClient;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import api.IngestionApi;

import kotlinx.coroutines.channels.CommonUtils;
import kotlinx.coroutines.AppHelpers;

import tv.ip.analytics.model.Config;

public final class ConfigFetchCallback extends com.google.android.gms.dynamite.RequestListener {
	/**
	 * The manager whose fields both callbacks read and write directly.
	 */
	public final AnalyticsManager manager;

	@Override
	public final void onFailure(int errorCode, ArrayList errors) {
		super.onFailure(errorCode, errors);

		String message = "getConfig:onError: errorCode: -> " + errorCode;
		Intrinsics.checkNotNullParameter(message, "message");

		AnalyticsManager fm = manager;
		// Cancelled first, so the delay posted below replaces any queued retry.
		fm.mainHandler.removeCallbacks(fm.getConfigRunnable);

		// 404 stops here: no server time request, no startup facts and no retry.
		if (errorCode == 404) {
			fm.state = 3;
		} else {
			if (AnalyticsConstants.lastFlushTs == 0L || AnalyticsConstants.lastCollectTs == 0L) {
				IngestionClient client = fm.client;
				if (client != null) {
					((IngestionApi) client.api).getServerTs((String) client.apiKey).enqueue(new ServerTsFetchCallback());
				}
			}

			int maxRetryFactor = 2;
			// Startup facts start only if models are already loaded; app_opened is started with no
			// dimensions.
			if (!fm.factModelMap.isEmpty()) {
				fm.state = 2;
				AppHelpers.logAnalytics("ANALYTICS_LOG", "createDefaultFacts", "ANALYTICS_LOG", "createDefaultFacts");

				Iterator iterator = AnalyticsConstants.startupFactNames.iterator();
				while (iterator.hasNext()) {
					fm.startFact(((String)iterator.next()), null);
				}
			}

			// Other 4xx codes schedule no retry.
			if (errorCode == 0 || errorCode >= 500) {
				fm.retryCount += 1;
				if (errorCode == 0) {
					// Zeroed so the retry is not held by the 30s lastTryConfigTs window.
					fm.lastTryConfigTs = 0L;
				} else {
					// 5xx retries grow to 300s while code 0 stops at 60s; e.g. a third 503 waits
					// min(3, 10) * 30s = 90s.
					maxRetryFactor = 10;
				}
				// 30 seconds per retry, capped by the factor above
				long waitTime = Math.min(fm.retryCount, maxRetryFactor) * 30L * 1000L;
				message = "getConfig:onError: errorCode: postDelayed->nextGetConfigRunnable: " + waitTime/1000 + "s";

				Intrinsics.checkNotNullParameter(message, "message");

				fm.mainHandler.postDelayed(fm.getConfigRunnable, waitTime);
			}
		}
		// Code 0 is not reported; 404 and every other code are, and any exception from Crashlytics
		// is swallowed.
		if (errorCode != 0) {
			try {
				Exception ex = new Exception("GET /ingestion/config, code: " + errorCode + ", errors: " + errors);
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
			} catch (Exception ignored) {}
		}
	}

	@Override
	public final void onSuccess(Object responseObj) {
		Config response = (Config)responseObj;
		com.google.firebase.components.AppLog.log("ANALYTICS_LOG", 1, "getConfig:onSuccess");

		AnalyticsManager analyticsManager = manager;
		analyticsManager.mainHandler.removeCallbacks(analyticsManager.getConfigRunnable);
		// Also cleared for a null body, which otherwise changes nothing and leaves
		// lastSuccessConfigTs as it was.
		analyticsManager.getConfigPending = false;

		if (response != null) {
			long flushInterval = response.getFlushInterval();
			// E.g. a flushInterval of 45 becomes 60, and a collectInterval of 120 stays 120.
			analyticsManager.flushInterval = (flushInterval < 60L) ? 60L : flushInterval;

			long collectInterval = response.getCollectInterval();
			analyticsManager.collectInterval = (collectInterval < 30L) ? 30L : collectInterval;

			// Runs before CommonUtils.nowSeconds() is read for lastSuccessConfigTs below.
			CommonUtils.setServerTime(response.getServerTs());

			analyticsManager.lastSuccessConfigTs = CommonUtils.nowSeconds();

			String message = "getConfig:onSuccess: flushInterval: " + analyticsManager.flushInterval;
			Intrinsics.checkNotNullParameter(message, "message");
			com.google.firebase.components.AppLog.log("ANALYTICS_LOG", 1, message);

			message = "getConfig:onSuccess: collectInterval: " + analyticsManager.collectInterval;
			Intrinsics.checkNotNullParameter(message, "message");
			com.google.firebase.components.AppLog.log("ANALYTICS_LOG", 1, message);

			message = "getConfig:onSuccess: serverTs: " + response.getServerTs();
			Intrinsics.checkNotNullParameter(message, "message");
			com.google.firebase.components.AppLog.log("ANALYTICS_LOG", 1, message);

			// The reply's models are applied in this coroutine, and the callback returns without
			// waiting for it.
			kotlinx.coroutines.BuildersKt.launch(
				analyticsManager.scope,
				kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
				kotlinx.coroutines.CoroutineStart.DEFAULT,
				new FactModelSync(analyticsManager, response, null)
			);
		}
	}

	public ConfigFetchCallback(AnalyticsManager analyticsManager) {
		super();
		this.manager = analyticsManager;
	}
}
