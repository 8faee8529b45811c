package com.dordero.core;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context of the SDK's own views (RecorderToolBar): the host's context. Built into this app, the
 * SDK's resources are the host's own (dexPath is the app's package file), so they come from base.
 */
public class LYContext extends ContextWrapper {

	public LYContext(Context base, String dexPath) {
		super(base);
	}

	/**
	 * The host's context, for preferences and toasts.
	 */
	public Context getContainerContext() {
		// The wrapped context as given, not its application context.
		return getBaseContext();
	}
}
