package com.dordero.core.ui;

import android.content.Context;

/**
 * Where the SDK's UI comes from when it runs inside another app. Built into this app, the SDK's
 * resources are in the app's own package file.
 */
public class Container {

	/**
	 * Path of the package file holding the SDK's resources (for LYContext).
	 */
	public static String getDexPath(Context context) {
		// Built into the app, the SDK's resources ship inside the app's own APK.
		return context.getApplicationInfo().sourceDir;
	}
}
