/*
 * Copies a time range of a media file into a new mp4 without decoding. A first pass finds the
 * earliest key-frame time at or before the start over all tracks. A second pass copies each
 * track's samples in turn, shifted by that time so the output starts near zero. A failed clip
 * leaves no output file.
 */
package com.ixsatro.gameshow.tools;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dordero.core.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Trims an mp4 without re-encoding: the samples of every track from startSec to endSec are copied
 * into a new mp4 beside the original. The cut starts at the key frame at or before startSec, since a
 * video can only start on one.
 */
public class ClipUtil {

    private static final String TAG = ClipUtil.class.getSimpleName();
    /**
     * One reused buffer of 1048576 bytes; each sample must fit, as readSampleData writes a whole
     * sample into it.
     */
    private static final int MAX_SAMPLE_SIZE = 1024 * 1024;

    /**
     * Returns the path of the trimmed file ("<name>_clip.mp4" in the original's folder), or null
     * when the file has no track to copy.
     */
    public static String clipVideo(String path, long startSec, long endSec) throws IOException {
        File src = new File(path);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character whole: "a.mp4" gives
        // "a_clip.mp4", ".x" gives ".x_clip.mp4".
        File dest = new File(src.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_clip.mp4");
        // Extractor times are in microseconds: 3 s becomes 3000000.
        long startUs = startSec * 1000000L;
        long endUs = endSec * 1000000L;

        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        // Set only after muxer.stop succeeds; while false the finally block deletes the partial
        // output.
        boolean written = false;
        try {
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            if (trackCount == 0) {
                return null;
            }
            muxer = new MediaMuxer(dest.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] muxerTracks = new int[trackCount];
            // All tracks are added before start, since a muxer takes no tracks after it starts;
            // muxerTracks maps extractor track i to its muxer index.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                muxerTracks[i] = muxer.addTrack(format);
            }
            muxer.start();

            // Example: start 10 s, video key frame at 9.5 s, audio at 9.98 s gives baseUs 9500000,
            // so audio's first sample is written at 480000.
            long baseUs = Long.MAX_VALUE;
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long t = extractor.getSampleTime();
                if (t >= 0) {
                    baseUs = Math.min(baseUs, t);
                }
                extractor.unselectTrack(i);
            }

            ByteBuffer buffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Tracks are copied one after another, each selected alone and sought again to the
            // same key frame.
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    long timeUs = extractor.getSampleTime();
                    // A sample exactly at endUs is still written; the first later one ends this
                    // track.
                    if (timeUs > endUs) {
                        break;
                    }
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = timeUs - baseUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(muxerTracks[i], buffer, info);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            muxer.stop();
            written = true;
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
            throw new IOException("clip failed: " + e.getMessage());
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (IllegalStateException e) {
                }
            }
            if (!written && dest.exists()) {
                dest.delete();
            }
        }
        return dest.getAbsolutePath();
    }
}
