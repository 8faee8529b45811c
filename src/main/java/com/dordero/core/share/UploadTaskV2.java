/*
 * Uploads a video file to the server in 32768-byte chunks, each sent as a multipart HTTP POST,
 * using up to five worker threads. startUpload works out the chunk count, drops the chunks listed
 * as already uploaded, reports start and initial progress to the ShareManager, then starts the
 * workers. Each worker takes chunk indices from a shared queue guarded by LOCK, which also
 * serializes seeks and reads on the one shared RandomAccessFile, and tries each chunk up to three
 * times. The worker that finds every worker finished reports paused, completed or failed, then
 * empties the queue and closes the file. stopUpload only raises a flag that workers check between
 * requests.
 */
package com.dordero.core.share;

import com.dordero.core.Constants;
import com.dordero.core.LYCore;
import com.dordero.core.ShareManager;
import com.dordero.core.http.Result;
import com.dordero.core.utils.HttpUtils;
import com.dordero.core.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class UploadTaskV2 extends BaseUploadTask {
    private List<UploadChildThread> mThreadList;
    private int mTotalChunkCount;
    private int mAlreadyUploadedChunkCount;
    /**
     * Bytes per chunk; the chunk count, file offsets and the last chunk's length are all derived
     * from it.
     */
    private int mChunkSize = 32768;
    private boolean mIsCancel;
    /**
     * Chunk indices still to send, in ascending order; filled by initNeedUploadChunks and drained
     * from the front by getNextChunk under LOCK.
     */
    private List<Integer> mNeedUploadChunks;
    private RandomAccessFile mSourceFile;
    private File mVideoFile;
    /**
     * Guards both the pending-chunk queue and the file pointer of mSourceFile, which all workers
     * share.
     */
    private Object LOCK = new Object();
    /**
     * Chunk indices given to the constructor as already on the server; may be null, in which case
     * every chunk is sent.
     */
    private List<Integer> mAlreadyUploadChunks;
    /**
     * Result code for a detected cancel; it is left out when workers pick the failure code to
     * report.
     */
    public static final int USER_CANCEL = -3;

    protected UploadTaskV2(ShareManager shareManager, ShareFileInfo uploadingFile, List<Integer> existsParts) {
        super(shareManager, uploadingFile);
        this.mThreadList = new ArrayList<UploadChildThread>();
        if (uploadingFile == null) {
            LogUtils.d("uploadingFile is null");
            return;
        }
        this.mAlreadyUploadChunks = existsParts;
        // If the file cannot be opened, mSourceFile stays null and startUpload reports code -2
        // instead of failing here.
        try {
            String videoPath = uploadingFile.getVideoPath();
            this.mVideoFile = new File(videoPath);
            this.mSourceFile = new RandomAccessFile(videoPath, "r");
        } catch (FileNotFoundException e) {
        }
    }

    public boolean isCanceled() {
        return this.mIsCancel;
    }

    @Override
    public void stopUpload() {
        // Requests in flight are not aborted; workers notice the flag before the next attempt and
        // after each chunk.
        this.mIsCancel = true;
    }

    @Override
    public void startUpload() {
        if (this.mVideoFile == null || !this.mVideoFile.exists() || this.mSourceFile == null) {
            this.mShareManager.onUploadFailed(this.mShareFile.getVideoId(), -2,
                    "SHARE_FILE_NOT_EXISTS[" + this.mShareFile.getVideoPath() + "]");
            return;
        }
        int maxThreads = 5;
        // Example: a 100000-byte file gives 100000 / 32768 = 3 with remainder 1696, so 4 chunks.
        this.mTotalChunkCount = getTotalChunkCount(this.mVideoFile.length());
        int needUploadChunks = initNeedUploadChunks();
        // Nothing left to send, so completion is reported at once without starting threads or
        // calling onUploadStarted.
        if (needUploadChunks == 0) {
            this.mShareManager.onUploadCompleted(this.mShareFile.getVideoId());
            return;
        }
        LogUtils.i("mTotalChunkCount = " + this.mTotalChunkCount + ", needUploadChunks = " + needUploadChunks);
        this.mShareManager.onUploadStarted(this.mShareFile.getVideoId());
        // Chunks already on the server count as done, so progress resumes from where an earlier
        // upload stopped.
        this.mAlreadyUploadedChunkCount = this.mTotalChunkCount - needUploadChunks;
        this.mShareManager.onUploadProgress(this.mShareFile.getVideoId(), calculateProgress());
        int size = this.mNeedUploadChunks.size();
        // Thread count is the smaller of 5 and the pending chunk count; for example 3 pending
        // chunks start 3 threads.
        if (size > 5) {
            maxThreads = 5;
        } else {
            maxThreads = size;
        }
        LogUtils.i("LC maxThreads = " + maxThreads);
        for (int i = 0; i < maxThreads; i++) {
            if (i >= this.mTotalChunkCount) {
                break;
            }
            if (i >= size) {
                break;
            }
            this.mThreadList.add(new UploadChildThread("threadName " + i));
        }
        // Holding mThreadList while starting means a fast worker cannot scan the list for its
        // completion check until every thread has been started.
        synchronized (this.mThreadList) {
            for (UploadChildThread th : this.mThreadList) {
                if (th != null) {
                    if (!th.isInterrupted()) {
                        th.start();
                    }
                }
            }
        }
    }

    private float calculateProgress() {
        // Divides by total plus one, so the value stays below 100; with 4 chunks, 3 done gives 300
        // / 5 = 60.0 and all 4 give 80.0.
        return this.mAlreadyUploadedChunkCount * 100.0f / (this.mTotalChunkCount + 1);
    }

    /**
     * Starts from 0 to total-1 and removes each listed chunk; remove(Integer) removes by value,
     * not position, and indices out of range or repeated are skipped by the contains check.
     */
    private int initNeedUploadChunks() {
        this.mNeedUploadChunks = new ArrayList<Integer>();
        for (int i = 0; i < this.mTotalChunkCount; i++) {
            this.mNeedUploadChunks.add(i);
        }
        if (this.mAlreadyUploadChunks != null) {
            for (Integer chunk : this.mAlreadyUploadChunks) {
                if (this.mNeedUploadChunks.contains(chunk)) {
                    this.mNeedUploadChunks.remove(chunk);
                }
            }
        }
        return this.mNeedUploadChunks.size();
    }

    private byte[] getChunkData(int part) {
        byte[] data = null;
        synchronized (this.LOCK) {
            try {
                // Seek and read happen together under LOCK because a seek from another thread in
                // between would read the wrong bytes.
                this.mSourceFile.seek((long) this.mChunkSize * part);
                if (this.mTotalChunkCount - 1 == part) {
                    // The last chunk is full when the file length is a multiple of the chunk size
                    int lastChunkSize = (int) (this.mVideoFile.length() % this.mChunkSize);
                    data = new byte[lastChunkSize == 0 ? this.mChunkSize : lastChunkSize];
                } else {
                    data = new byte[this.mChunkSize];
                }
                this.mSourceFile.read(data);
            } catch (IOException e) {
                LogUtils.e("getPartData failed", e);
                // A null result makes uploadFile send the request without a file part.
                data = null;
            }
        }
        return data;
    }

    private int getTotalChunkCount(long size) {
        // Rounds up, so a partial tail still counts as a chunk; 65536 bytes gives 2, 65537 gives
        // 3.
        return (int) (size % this.mChunkSize == 0 ? size / this.mChunkSize : size / this.mChunkSize + 1);
    }

    /**
     * Returns -1 once the queue is empty, which ends the calling worker's loop.
     */
    private int getNextChunk(String threadName) {
        int chunk = -1;
        synchronized (this.LOCK) {
            if (this.mNeedUploadChunks.size() > 0) {
                chunk = this.mNeedUploadChunks.get(0);
                this.mNeedUploadChunks.remove(0);
            }
        }
        return chunk;
    }

    /**
     * Emptying the queue makes any worker still looping get -1 and stop.
     */
    private void clearChunksAndFile() {
        synchronized (this.LOCK) {
            if (this.mNeedUploadChunks != null) {
                this.mNeedUploadChunks.clear();
                if (this.mSourceFile != null) {
                    try {
                        this.mSourceFile.close();
                    } catch (IOException e) {
                        LogUtils.e("accessFile close failed " + e.getMessage());
                    }
                }
            }
        }
    }

    private boolean checkNetwork() {
        return this.mShareManager.checkNetwork(this.mShareFile.getVideoId());
    }

    /**
     * errorCode stays 0 unless the worker's last chunk failed; isCurrentUploadFinished turns true
     * once its loop has exited.
     */
    private class UploadChildThread extends Thread {
        private int errorCode;
        private boolean isCurrentUploadFinished;

        public UploadChildThread(String threadName) {
            this.isCurrentUploadFinished = false;
            setName(threadName);
        }

        /**
         * The same HttpPost is reused across retries; each call replaces its entity with a freshly
         * built body, reading the chunk bytes again.
         */
        private Result uploadFile(HttpPost httpPost, int chunkIndex) throws UnsupportedEncodingException, IOException,
                ClientProtocolException {
            MultipartEntity multiPartEntity = new MultipartEntity();
            HttpUtils.addCommonParams(LYCore.context, multiPartEntity);
            multiPartEntity.addPart("name", new StringBody(UploadTaskV2.this.mShareFile.getFileName()));
            multiPartEntity.addPart("size", new StringBody(String.valueOf(UploadTaskV2.this.mVideoFile.length())));
            multiPartEntity.addPart("md5key", new StringBody(UploadTaskV2.this.mShareFile.getMD5()));
            // A negative index sends only the file metadata, with no chunk fields or data.
            if (chunkIndex >= 0) {
                multiPartEntity.addPart("chunks", new StringBody(String.valueOf(UploadTaskV2.this.mTotalChunkCount)));
                multiPartEntity.addPart("chunk", new StringBody(String.valueOf(chunkIndex)));
                byte[] data = UploadTaskV2.this.getChunkData(chunkIndex);
                if (data != null) {
                    ByteArrayBody byteArrayBody = new ByteArrayBody(data, "file");
                    multiPartEntity.addPart("file", byteArrayBody);
                }
            }
            httpPost.setEntity(multiPartEntity);
            HttpResponse response = HttpUtils.getHttpClient().execute(httpPost);
            return HttpUtils.fromResponse(response, Result.class);
        }

        /**
         * Before each attempt it checks cancel, then remaining tries, then network; called with 3
         * it makes at most three attempts, and the fourth call returns -1, so a server's own
         * failure code is replaced by -1 once retries run out.
         */
        private Result uploadFile(HttpPost httpPost, int chunkIndex, int tryCount) {
            Result result = null;
            if (UploadTaskV2.this.isCanceled()) {
                return new Result<>(UploadTaskV2.USER_CANCEL);
            }
            if (tryCount == 0) {
                return new Result<>(-1);
            }
            if (!UploadTaskV2.this.checkNetwork()) {
                // -4 means the ShareManager's network check failed; no retry follows.
                return new Result<>(-4);
            }
            try {
                // A non-success response and each of the three exceptions all spend one try the
                // same way.
                result = uploadFile(httpPost, chunkIndex);
                if (!result.isSuccess()) {
                    LogUtils.d("chunkIndex = " + chunkIndex + "tryCount = " + (tryCount - 1));
                    result = uploadFile(httpPost, chunkIndex, tryCount - 1);
                }
            } catch (UnsupportedEncodingException e) {
                LogUtils.w("chunkIndex = " + chunkIndex + "tryCount = " + tryCount, e);
                result = uploadFile(httpPost, chunkIndex, tryCount - 1);
            } catch (ClientProtocolException e) {
                LogUtils.w("chunkIndex = " + chunkIndex + "tryCount = " + tryCount, e);
                result = uploadFile(httpPost, chunkIndex, tryCount - 1);
            } catch (IOException e) {
                LogUtils.w("chunkIndex = " + chunkIndex + " tryCount = " + tryCount, e);
                result = uploadFile(httpPost, chunkIndex, tryCount - 1);
            }
            return result;
        }

        @Override
        public void run() {
            String videoId = UploadTaskV2.this.mShareFile.getVideoId();
            while (true) {
                int currentChunk = UploadTaskV2.this.getNextChunk(getName());
                if (currentChunk == -1 || isInterrupted()) {
                    break;
                }
                LogUtils.i("start upload Chunk = " + currentChunk);
                // A new request per chunk, so each chunk's retries share one HttpPost.
                HttpPost httpPost = new HttpPost(Constants.API_HOST + "/video/upload_to_location");
                LogUtils.d(httpPost.getURI().toString());
                Result ret = uploadFile(httpPost, currentChunk, 3);
                // A chunk that succeeded just as cancel was raised is not counted toward progress.
                if (UploadTaskV2.this.isCanceled()) {
                    break;
                }
                if (ret.isSuccess()) {
                    UploadTaskV2.this.mAlreadyUploadedChunkCount++;
                    UploadTaskV2.this.mShareManager.onUploadProgress(videoId, UploadTaskV2.this.calculateProgress());
                    try {
                        // Short pause between chunks; an interrupt here is ignored and the loop
                        // checks isInterrupted on the next pass.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                } else {
                    // Stops only this worker; other workers keep draining the queue until it is
                    // empty.
                    this.errorCode = ret.getResult_code();
                    break;
                }
            }
            if (UploadTaskV2.this.mThreadList != null) {
                boolean isAllThreadUploadFinished = true;
                int code = 0;
                // Marking this worker finished and scanning all workers under one lock lets the
                // completion report be sent once the last worker has exited its loop.
                synchronized (UploadTaskV2.this.mThreadList) {
                    this.isCurrentUploadFinished = true;
                    for (UploadChildThread t : UploadTaskV2.this.mThreadList) {
                        isAllThreadUploadFinished = t.isCurrentUploadFinished && isAllThreadUploadFinished;
                        // With several failed workers, the code kept is that of the last one in
                        // list order.
                        if (UploadTaskV2.USER_CANCEL != t.errorCode && t.errorCode != 0) {
                            code = t.errorCode;
                        }
                    }
                }
                if (isAllThreadUploadFinished) {
                    // Cancel wins over any recorded error code.
                    if (UploadTaskV2.this.isCanceled()) {
                        UploadTaskV2.this.mShareManager.onUploadPaused(videoId);
                    } else if (code == 0) {
                        UploadTaskV2.this.mShareManager.onUploadCompleted(UploadTaskV2.this.mShareFile.getVideoId());
                    } else {
                        UploadTaskV2.this.mShareManager.onUploadFailed(videoId, code, "ERROR_CODE[" + code + "]");
                    }
                    UploadTaskV2.this.clearChunksAndFile();
                }
            }
        }
    }
}
