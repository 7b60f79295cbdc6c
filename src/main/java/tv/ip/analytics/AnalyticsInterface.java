/*
 * Contract for supplying the API key, user id, app-open state and build version.
 */
package tv.ip.analytics;

public interface AnalyticsInterface {
	String getApiKey();

	String getUserId();

	boolean isAppOpened();

	boolean canUpdateFactsDuration();
	
	int getBuildVersionCode();
	
	String getBuildVersionName();
}
