// Stands in for com.qiniu.resumableio.SliceUploadTask of the old Qiniu Android upload SDK (6.x, not served by any
// registry): only its Block, the record of one uploaded 4 MB block, is used.
package com.qiniu.resumableio;

public class SliceUploadTask {

    private SliceUploadTask() {
    }

    /** One uploaded block: its index in the file, the server's context for it, its length and its host. */
    public static class Block {
        private final int idx;
        private final String ctx;
        private final long length;
        private final String host;

        public Block(int idx, String ctx, long length, String host) {
            this.idx = idx;
            this.ctx = ctx;
            this.length = length;
            this.host = host;
        }

        public int getIdx() {
            return idx;
        }

        public String getCtx() {
            return ctx;
        }

        public long getLength() {
            return length;
        }

        public String getHost() {
            return host;
        }
    }
}
