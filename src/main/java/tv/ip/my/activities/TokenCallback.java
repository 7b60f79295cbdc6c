package tv.ip.my.activities;

/**
 * A single-method callback that receives the UserFilterState a result concerns.
 */
public interface TokenCallback
{
	void onResult(final UserFilterState item);
}
