package tv.ip.analytics;

import java.util.Collections;
import java.util.Set;

import com.google.android.material.sidesheet.a_2;

public abstract class AnalyticsConstants {
	/**
	 * Shared by all managers; while either is zero, a config error also fetches server time.
	 */
	public static long lastFlushTs;
	public static long lastCollectTs;
	public static final Set<String> reservedKeys = a_2.x(new String[]{"nick", "realm"});
	public static final Set<String> startupFactNames;

	static {
		// Facts started when config fails but models are loaded.
		Set set = Collections.singleton("app_opened");
		a_2.h("singleton(element)", set);
		startupFactNames = set;
	}
}
