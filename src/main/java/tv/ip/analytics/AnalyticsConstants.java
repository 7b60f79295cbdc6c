/*
 * Static analytics state shared between classes: ConfigFetchCallback asks for server time while
 * either timestamp is still 0, and starts the startupFactNames facts after a failed config fetch.
 */
package tv.ip.analytics;

import java.util.Collections;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class AnalyticsConstants {
	public static long lastFlushTs;
	public static long lastCollectTs;
	public static final Set<String> reservedKeys = SetsKt.setOf(new String[]{"nick", "realm"});
	public static final Set<String> startupFactNames;

	static {
		// Collections.singleton gives a one-element set that cannot be modified.
		Set set = Collections.singleton("app_opened");
		Intrinsics.checkNotNullExpressionValue(set, "singleton(element)");
		startupFactNames = set;
	}
}
