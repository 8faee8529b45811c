/*
 * ShareManager that persists each video's upload state in a DBShareMap file under the app's files
 * directory. Each lifecycle callback loads the stored record by video id, sets its status to the
 * matching ShareType value and writes it back before handing off to the superclass, so the store
 * already shows the new state when listeners run. Status queries read straight from that store,
 * and createUploadTask picks the upload strategy from the upload config.
 */
package com.dordero.core.share;

import android.content.Context;

import com.dordero.core.ShareManager;
import com.dordero.core.ShareType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdkShareV2Manager extends ShareManager {

	private final DBShareMap dbShareMap;

	public SdkShareV2Manager(Context context) {
		super(context);
		dbShareMap = new DBShareMap(context.getFilesDir() + File.separator + ".DB3");
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public int getVideoStatus(String videoId) {
		ShareFileInfo info = dbShareMap.get(videoId);
		// An unknown id yields ShareType.UNKNOW's value instead of failing.
		return info != null ? info.getStatus() : ShareType.UNKNOW.value();
	}

	@Override
	public ShareFileInfo getVideoInfo(String videoId) {
		return dbShareMap.get(videoId);
	}

	@Override
	public List<ShareFileInfo> getUnFinishedFileList() {
		return dbShareMap.getUndoneList();
	}

	@Override
	public void release() {
	}

	@Override
	public void onUploadFailed(String videoId, int reason, String message) {
		ShareFileInfo info = getVideoInfo(videoId);
		// A callback for an id with no stored record skips persistence but still notifies the
		// superclass.
		if (info != null) {
			info.setStatus(ShareType.ERROR.value());
			dbShareMap.insertOrUpdate(videoId, info);
		}
		super.onUploadFailed(videoId, reason, message);
	}

	@Override
	public void uploadPreparing(String videoId, ShareFileInfo info) {
		// Unlike the other callbacks, this one takes the record from the caller and writes it even
		// when none was stored yet; insertOrUpdate also sets its video id.
		info.setStatus(ShareType.PREING.value());
		dbShareMap.insertOrUpdate(videoId, info);
		super.onUploadPreparing(videoId);
	}

	@Override
	public void onUploadPrepared(String videoId, String path) {
		ShareFileInfo info = getVideoInfo(videoId);
		if (info != null) {
			// The prepared path is stored together with the status, so later readers of the record
			// can find it.
			info.setSharePath(path);
			info.setStatus(ShareType.PREPARED.value());
			dbShareMap.insertOrUpdate(videoId, info);
		}
		super.onUploadPrepared(videoId, path);
	}

	@Override
	public void onUploadStarted(String videoId) {
		ShareFileInfo info = getVideoInfo(videoId);
		if (info != null) {
			info.setStatus(ShareType.STARTUPLOAD.value());
			dbShareMap.insertOrUpdate(videoId, info);
		}
		super.onUploadStarted(videoId);
	}

	@Override
	public void onUploadCompleted(String videoId) {
		ShareFileInfo info = getVideoInfo(videoId);
		if (info != null) {
			info.setStatus(ShareType.FINISH.value());
			dbShareMap.insertOrUpdate(videoId, info);
		}
		super.onUploadCompleted(videoId);
	}

	@Override
	public void onUploadPaused(String videoId) {
		ShareFileInfo info = getVideoInfo(videoId);
		if (info != null) {
			info.setStatus(ShareType.PAUSE.value());
			dbShareMap.insertOrUpdate(videoId, info);
		}
		super.onUploadPaused(videoId);
	}

	@Override
	protected BaseUploadTask createUploadTask(ShareFileInfo shareFile, List<String> chunks, UploadConfig uploadConfig) {
		BaseUploadTask mUploadTask;
		// A switch value of 0 selects UploadTaskV2 with the chunk ids parsed as integers, so
		// ["0","2"] becomes [0, 2] and null chunks give an empty list; a non-numeric id throws
		// NumberFormatException. Any other switch value selects QiNiuUploadTask with the config's
		// token.
		if (uploadConfig.uploadSwitch == 0) {
			List<Integer> list = new ArrayList<Integer>();
			if (chunks != null) {
				for (String id : chunks) {
					list.add(Integer.parseInt(id));
				}
			}
			mUploadTask = new UploadTaskV2(this, shareFile, list);
		} else {
			mUploadTask = new QiNiuUploadTask(this, shareFile, uploadConfig.token);
		}
		return mUploadTask;
	}

}
