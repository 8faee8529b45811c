/*
 * Abstract upload task holding the share manager and the file being shared; each subclass supplies
 * its own start and stop behaviour.
 */
package com.dordero.core.share;

import com.dordero.core.ShareManager;

public abstract class BaseUploadTask {
	protected final ShareManager mShareManager;
	protected final ShareFileInfo mShareFile;
	boolean DEBUG = true;
	static final boolean SINGLE_THREAD_UPLOAD = false;

	public BaseUploadTask(ShareManager shareManager, ShareFileInfo shareFile) {
		super();
		this.mShareManager = shareManager;
		this.mShareFile = shareFile;
	}

	public abstract void startUpload();

	public abstract void stopUpload();

}
