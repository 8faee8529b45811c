/*
 * Captures PCM audio from `AudioRecord` on its own thread in 8192-byte reads and passes each
 * filled buffer to a `Callback`. Setters configure source, rate, channel and format before
 * `startRecording`, which sets the volatile flag and starts the thread. `stopRecording` only
 * clears that flag, so the loop exits after its current blocking read. A nonzero callback result,
 * an exception or a burst of reads also stops capture, and the recorder is released at the end.
 */
package com.dordero.core;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Process;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;

public class AudioRecoderThread extends Thread {

	public interface Callback {
		int onCallback(byte[] data, int size);
	}

	private static final String TAG = "luyou";

	private AudioRecord audioRecord;

	private int audioSource = AudioSource.MIC;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int channel = AudioFormat.CHANNEL_IN_MONO; // 单通道
	private int sampleRate = 8000; // 默认采样率

	/**
	 * Written by the caller's thread and read by the capture loop, hence volatile.
	 */
	private volatile boolean isRecordingStart = false;

	private Callback callback = null;

	AudioRecoderThread() {
	}

	void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	void setChannel(int channel) {
		this.channel = channel;
	}

	void setAudioFormat(int audioFormat) {
		this.audioFormat = audioFormat;
	}

	void setCallback(Callback callback) {
		this.callback = callback;
	}

	void startRecording() {
		if (isRecordingStart) {
			LogUtils.e(TAG, "audio already recording.");
		} else {
			LogUtils.i(TAG, "startRecording.");
			isRecordingStart = true;
			start();
		}
	}

	void stopRecording() {
		LogUtils.i(TAG, "stopRecording.");
		isRecordingStart = false;
	}

	private boolean prepareAudio() {
		try {
			final int MAX_CACHE_FRAME_COUNT = 3;

			int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioFormat);
			// For example, a `minBufferSize` of 3584 gives (8192/3584 + 3) × 3584 = 5 × 3584 =
			// 17920 bytes. A zero or negative minimum causes an exception, which is caught and
			// returns false.
			int recordBufSize = (8192 / minBufferSize + MAX_CACHE_FRAME_COUNT) * minBufferSize;

			LogUtils.i(TAG, "MinBufferSize = " + minBufferSize + ", cacheBufferSize = " + recordBufSize);

			audioRecord = new AudioRecord(
					audioSource, sampleRate, channel, audioFormat, recordBufSize);

			return true;
		} catch (Exception e) {
			LogUtils.e(TAG, "prepareAudio failed." + e.getMessage());
			return false;
		}
	}

	@SuppressWarnings({ "NullableProblems", "deprecation", "ResultOfMethodCallIgnored" })
	@Override
	public void run() {

		if (!prepareAudio()) {
			stopRecording();
			return;
		}

		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			audioRecord.startRecording();
		} catch (Exception e) {
			LogUtils.e(TAG, "audioRecord.startRecording failed." + e.getMessage());
			try {
				audioRecord.release();
			} catch (Exception ignore) {
			}
			stopRecording();
			return;
		}

		// 读取缓冲区
		final int nReadBufferSize = 8192;
		final byte[] readBuffer = new byte[nReadBufferSize];
		LogUtils.i(TAG, "nReadBufferSize = " + nReadBufferSize);


		// Without the `RECORD_AUDIO` permission the loop never runs, and the recorder is stopped
		// and released at once.
		boolean hasPermission = true;
		if (LYCore.context != null) {
			hasPermission = AndroidUtils.hasPermission(LYCore.context, Manifest.permission.RECORD_AUDIO);
		}

		long readCountCalc = 0, startTimeCalc = System.currentTimeMillis();
		int readCount;

		while (hasPermission) {
			try {
				readCount = audioRecord.read(readBuffer, 0, nReadBufferSize);


				// The flag is checked after the read, so a buffer read while stopping is discarded
				// instead of delivered.
				if (!isRecordingStart) {
					LogUtils.i(TAG, "exit audio record.");
					break;
				}

				if (readCount > 0) {
					// This fires only when the 80th successful read lands within one second of the
					// loop's start. At 44100 Hz mono 16-bit, one 8192-byte read holds about 93 ms
					// of audio, so normal capture gives roughly 11 reads per second.
					if (++readCountCalc == 80 && (System.currentTimeMillis() - startTimeCalc) < 1000) {
						LogUtils.e(TAG, "readCount > 80 in 1s.");
						stopRecording();
						break;
					}
					// A nonzero return only clears the flag; the loop then exits through the check
					// below.
					if (callback != null && callback.onCallback(readBuffer, readCount) != 0) {
						LogUtils.i(TAG, "callback ret != 0.");
						stopRecording();
					}
				}
			} catch (Exception e) {
				stopRecording();
				LogUtils.e(TAG, "" + e.getMessage());
			}

			if (!isRecordingStart) {
				LogUtils.i(TAG, "exit audio record.");
				break;
			}
		}

		// The recorder is stopped and released even after an error, and the field is cleared so it
		// is not reused.
		try {
			audioRecord.stop();
			LogUtils.i(TAG, "audioRecord.stoped.");
			audioRecord.release();
			LogUtils.i(TAG, "audioRecord.released.");
		} catch (Exception ignored) {
		}
		audioRecord = null;
	}
}
