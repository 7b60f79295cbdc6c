/*
 * Supplies local and remote version numbers of a module identified by id.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public interface VersionPolicy {

	public int getLocalVersion(Context context, String moduleId);

	public int getRemoteVersion(Context context, String moduleId, boolean force);

}
