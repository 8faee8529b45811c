package com.dordero.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The recording settings. The settings screens change the fields of the object getConfig returns
 * and call saveConfig; the recorder reads them with getConfig when a recording starts. The values
 * are kept as one JSON string in their own preferences file, so they persist across starts; a
 * field missing from the stored JSON keeps its default.
 */
public class RecordConfig {

	/**
	 * Renaming the file or key below loses all saved settings.
	 */
	private static final String PREFERENCE_NAME = "dordero_RecordConfig";
	private static final String KEY_CONFIG = "record_config";

	/**
	 * Base folder of the SDK; recordings go to DEFAULT_PATH + package name + "/", so it ends with
	 * "/". LYCore.appInitialize/initialize replace it with the folder they were given.
	 */
	public static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/";

	/** Recording quality: "fd", "sd", "hd" or "uhd". */
	public String videoQuality = "hd";
	/** Live quality: "fd", "sd", "hd" or "uhd". */
	public String liveQuality = "sd";
	/** Bit rate in bit/s; 0 lets the encoder adapt. */
	public int bitRate = 0;
	public boolean audioEnable = true;
	public boolean colorInverse = false;
	/** Capture method: "gpu" (hardware) or "mem". */
	public String recMethod = "gpu";
	/** Rotation of the captured picture in degrees: 0, 90, 180 or 270. */
	public int rotate = 0;
	/**
	 * Limits in seconds: 10 s minimum, 1800 s (30 minutes) maximum.
	 */
	public int minRecordingSeconds = 10;
	public int maxRecordingSeconds = 1800;
	/** LYCore.Recorder.SCREEN_ORIENTATION_PORTRAIT (1) or SCREEN_ORIENTATION_LANDSCAPE (2). */
	public int screenOrientation = LYCore.Recorder.SCREEN_ORIENTATION_PORTRAIT;
	/** Captured part of the screen; null means the whole screen. */
	public Rect screenRect;

	/**
	 * Gson builds objects through this no-argument constructor, which is why fields missing from
	 * the stored JSON keep the defaults above; without it they would be zero or null.
	 */
	public RecordConfig() {
	}

	/**
	 * A new object holding the stored settings (the defaults when nothing is stored yet).
	 */
	public static RecordConfig getConfig(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String json = settings.getString(KEY_CONFIG, null);
		RecordConfig config = null;
		if (!TextUtils.isEmpty(json)) {
			// Malformed stored JSON throws JsonSyntaxException out of getConfig.
			config = new Gson().fromJson(json, RecordConfig.class);
		}
		// Every call returns a fresh object; changes to it are seen by others only after
		// saveConfig and a new getConfig.
		return config != null ? config : new RecordConfig();
	}

	public void saveConfig(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The whole object, screenRect included, is stored as one string; commit blocks until it
		// is written.
		settings.edit().putString(KEY_CONFIG, new Gson().toJson(this)).commit();
	}

	@Override
	public String toString() {
		return "RecordConfig [videoQuality=" + videoQuality + ", liveQuality=" + liveQuality + ", bitRate=" + bitRate
				+ ", audioEnable=" + audioEnable + ", colorInverse=" + colorInverse + ", recMethod=" + recMethod
				+ ", rotate=" + rotate + ", minRecordingSeconds=" + minRecordingSeconds + ", maxRecordingSeconds="
				+ maxRecordingSeconds + ", screenOrientation=" + screenOrientation + ", screenRect=" + screenRect + "]";
	}

	/**
	 * A rectangle of the screen, with the members of android.graphics.Rect the recorder uses; a
	 * plain object so it is stored with the rest of the settings.
	 */
	public static class Rect {
		public int left;
		public int top;
		public int right;
		public int bottom;

		public Rect() {
		}

		public Rect(int left, int top, int right, int bottom) {
			set(left, top, right, bottom);
		}

		public void set(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public int width() {
			// Rect(0, 0, 720, 1280) has width 720 and height 1280; the result is negative when
			// right is less than left.
			return right - left;
		}

		public int height() {
			return bottom - top;
		}

		@Override
		public String toString() {
			return "Rect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
		}
	}
}
