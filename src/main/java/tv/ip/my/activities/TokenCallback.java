package tv.ip.my.activities;

/**
 * A single-method callback that receives the FeatureItem a result concerns.
 */
public interface TokenCallback
{
	void onResult(final FeatureItem item);
}
