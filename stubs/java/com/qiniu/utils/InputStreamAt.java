// Stands in for com.qiniu.utils.InputStreamAt of the old Qiniu Android upload SDK (6.x, not served by any
// registry), with the app's setOffset(long): random-access reading of the file being uploaded, handed out as
// windows (a block) that are read chunk by chunk.
package com.qiniu.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InputStreamAt {

    /** Successive chunks of a window of the file. */
    public interface Input {
        /** The next length bytes of the window (fewer at its end, none past it). */
        byte[] readNext(int length) throws IOException;
    }

    private final RandomAccessFile file;
    private final long length;
    private long offset;

    private InputStreamAt(RandomAccessFile file) throws IOException {
        this.file = file;
        this.length = file.length();
    }

    public static InputStreamAt fromFile(File f) throws FileNotFoundException {
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            return new InputStreamAt(raf);
        } catch (IOException e) {
            try {
                raf.close();
            } catch (IOException ignored) {
                // the file is unusable either way
            }
            FileNotFoundException fnf = new FileNotFoundException(f.getPath());
            fnf.initCause(e);
            throw fnf;
        }
    }

    public long length() {
        return length;
    }

    /** Position where the next readNext window starts. */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /** The window [offset, offset + len) of the file (clipped at its end); the offset moves past it. */
    public Input readNext(int len) throws IOException {
        final long start = offset;
        final long end = Math.min(length, offset + len);
        offset = end;
        return new Input() {
            private long pos = start;

            @Override
            public byte[] readNext(int chunkLength) throws IOException {
                int n = (int) Math.max(0, Math.min(chunkLength, end - pos));
                byte[] data = new byte[n];
                synchronized (file) {
                    file.seek(pos);
                    file.readFully(data);
                }
                pos += n;
                return data;
            }
        };
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            // nothing left to read; closing is best effort
        }
    }
}
