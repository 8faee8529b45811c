package com.dordero.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Context of the SDK's own views when the SDK runs inside another app (LYCore.initialize): the
 * host's context, with the resources of the SDK package at dexPath. When dexPath is the host's own
 * package file the host's resources are used.
 */
public class LYContext extends ContextWrapper {
	private final Resources mResources;

	public LYContext(Context base, String dexPath) throws PackageManager.NameNotFoundException {
		super(base);
		if (dexPath == null || dexPath.equals(base.getApplicationInfo().sourceDir)) {
			mResources = base.getResources();
		} else {
			PackageManager pm = base.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(dexPath, 0);
			if (info == null || info.applicationInfo == null) {
				throw new PackageManager.NameNotFoundException("no package at " + dexPath);
			}
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = dexPath;
			appInfo.publicSourceDir = dexPath;
			mResources = pm.getResourcesForApplication(appInfo);
		}
	}

	@Override
	public Resources getResources() {
		return mResources;
	}

	/**
	 * The host's context, for preferences and toasts.
	 */
	public Context getContainerContext() {
		return getBaseContext();
	}
}
