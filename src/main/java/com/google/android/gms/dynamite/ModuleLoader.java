/*
 * Loads a module by id under a given VersionPolicy, returning a LoadResult.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

public interface ModuleLoader {

	public LoadResult loadModule(Context context, String moduleId, VersionPolicy versionPolicy);

}
