/*
 * Callback for the server time request that ConfigFetchCallback sends while either
 * AnalyticsConstants timestamp is still 0. Failures go to the base class, and those with a
 * non-zero code are also reported to Crashlytics.
 */
package tv.ip.analytics;

import java.util.ArrayList;

import kotlinx.coroutines.channels.CommonUtils;

import tv.ip.analytics.model.ServerTs;

/**
 * Handles the standalone server time request; success only passes the value to CommonUtils.setServerTime.
 */
public final class ServerTsFetchCallback extends com.google.android.gms.dynamite.RequestListener {
	@Override
	public final void onFailure(int errorCode, ArrayList errors) {
		super.onFailure(errorCode, errors);

		// Code 0 is only passed to the base class and not reported.
		if (errorCode != 0) {
			try {
				Exception ex = new Exception("GET /mas/server/ts, code: " + errorCode + ", errors: " + errors);
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
			} catch (Exception ignored) {}
		}
	}

	@Override
	public final void onSuccess(Object responseObj) {
		ServerTs response = (ServerTs)responseObj;
		super.onSuccess(response);

		// A null body leaves the server time unchanged.
		if (response != null) {
			CommonUtils.setServerTime(response.getServerTs());
		}
	}

	public ServerTsFetchCallback() {
		super();
	}
}
