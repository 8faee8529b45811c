/*
 * Uploads a local video file to Qiniu storage in blocks of 4,194,304 bytes, asks the service to
 * join the blocks into one file, and then posts the result to the app server. The constructor
 * opens the file and counts its blocks. startUpload loads any finished blocks from a record file
 * on external storage, and initBlocks counts those as done and queues the rest. One
 * UploadBlockThread then uploads the queued blocks one after another. Each block is sent as a
 * mkblk request followed by bput chunks, and each chunk builds on the context and offset in the
 * previous reply. Finished blocks go into mExistsBlocks and the record file; when all are present,
 * callback.onSuccess runs mkfile, deletes the record, notifies the server and reports completion.
 */
package com.dordero.core.share;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dordero.core.Constants;
import com.dordero.core.LYCore;
import com.dordero.core.ShareManager;
import com.dordero.core.http.QnResult;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.HttpUtils;
import com.dordero.core.utils.LogUtils;
import com.qiniu.auth.Authorizer;
import com.qiniu.conf.Conf;
import com.qiniu.resumableio.SliceUploadTask.Block;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.ChunkUploadCallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.Crc32;
import com.qiniu.utils.Http;
import com.qiniu.utils.InputStreamAt;
import com.qiniu.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class QiNiuUploadTask extends BaseUploadTask {

    private static final boolean IS_SINGLE_THREAD = true;

    /**
     * Blocks read from the record file by startUpload; null or empty means the upload starts from
     * zero.
     */
    private List<Block> lastUploadBlocks;
    /**
     * Record file keyed by the file's MD5; it gets one line per finished block, and onSuccess
     * deletes it once the file is joined.
     */
    private MyFileBlockRecord mBlockRecord;
    /**
     * Checked between chunks and before each request, so a block that is in flight stops at the
     * next chunk boundary rather than at once.
     */
    private boolean mCancel;
    /**
     * Holds the most recent chunk request built by upload; each new chunk overwrites it.
     */
    protected volatile HttpPost post;
    private Authorizer auth = null;
    protected PutExtra extra;
    /**
     * Bytes counted as uploaded so far, including blocks resumed from the record; changed only
     * through addUpLength under lock.
     */
    private volatile long uploadLength = 0;
    /**
     * Host used for mkblk URLs; uploadMkblk switches it between Conf.UP_HOST and Conf.UP_HOST2
     * when Util.needChangeUpAdress says the host should change.
     */
    private volatile String orginHost = Conf.UP_HOST;
    /**
     * Object key sent to mkfile; it is the file's MD5, the same value that names the record file.
     */
    protected final String key;
    /**
     * Shared stream over the whole file; every setOffset plus readNext pair is done under lock so
     * that two readers cannot mix their offsets.
     */
    protected InputStreamAt orginIsa;
    private long mFileSize;
    /**
     * Number of blocks in the file; it stays 0 when the file was not found or is empty.
     */
    private int mTotalBlkCount;
    /**
     * Blocks finished in this run or taken from the record, in the order they were added. mkfile
     * sorts them by index, joins their contexts and needs at least one entry.
     */
    private final List<Block> mExistsBlocks = new ArrayList<Block>();
    /**
     * Indexes of blocks still to send, filled in ascending order by initBlocks and drained by poll
     * in initBlocks and uploadBlocks2.
     */
    private Queue<Integer> mUploadBlockQueue = new LinkedBlockingQueue<Integer>();
    /**
     * Single monitor for the stream offset, mExistsBlocks, mThreadList and uploadLength.
     */
    private Object lock = new Object();
    /**
     * Bytes counted per block index so that upBlock can take them back off the progress when a
     * block fails; addContentLength only adds to indexes already present.
     */
    private final HashMap<Integer, Long> mUploadingBlocks = new HashMap<Integer, Long>();
    /**
     * Central result handler; upload threads call it, and initBlocks calls it directly when no
     * block is left to send.
     */
    protected final CallBack callback = new CallBack() {

        @Override
        public void onSuccess(UploadCallRet ret) {
            // The file stream is closed first because every block is already in hand and only
            // mkfile remains.
            if (orginIsa != null) {
                orginIsa.close();
                orginIsa = null;
            }
            // TODO 到这里是等到上传完了,  这里需要修改成传一个  可订阅的 结果返回
            CallRet callRet = mkfile();
            LogUtils.d("mkfile ret = " + (callRet == null ? null : callRet.toString()));

            // Failure is reported only for a non-OK result whose status is not 614; a 614 status
            // goes down the completion path.
            if (callRet != null && !callRet.isOk() && callRet.getStatusCode() != 614) {
                mShareManager.onUploadFailed(mShareFile.getVideoId(), 0,
                        callRet.toString());
            } else {
                //自动释放record对象
                if (mBlockRecord != null) {
                    mBlockRecord.remove();
                }
                // The mkfile response body is parsed as JSON into QnResult, which supplies the
                // hash and persistentId that notifyServer sends.
                Gson gson = new Gson();
                QnResult qiniuResponse = gson.fromJson( callRet.getResponse(), QnResult.class );
                // notifyServer runs on the calling thread, so the server request finishes before
                // completion is reported.
                notifyServer(mShareFile, qiniuResponse);
                mShareManager.onUploadCompleted(mShareFile.getVideoId());
            }
        }

        @Override
        public void onProcess(long current, long total) {
            if (!isCancelled()) {
                // Reports a percentage: for example, 1,611,392 of 10,000,000 bytes gives 16.11.
                mShareManager.onUploadProgress(mShareFile.getVideoId(), (current * 100.0f / total));
            }
        }

        @Override
        public void onBlockSuccess(Block blk) {
            Integer idx = blk.getIdx();
            LogUtils.d("onBlockSuccess blk = " + idx);

            if (mBlockRecord != null) {
                // The block is written to the record before it is dropped from mUploadingBlocks,
                // so a later restart can skip it.
                mBlockRecord.serialize(blk);
            }

            if (mUploadingBlocks.containsKey(idx)) {
                mUploadingBlocks.remove(idx);
            }
        }

        @Override
        public void onFailure(CallRet ret) {
            String videoId = mShareFile.getVideoId();
            // A failure on a task that is still active is reported and then cancels the task,
            // which makes the upload thread's loop stop. On an already cancelled task, status -1
            // means the user stopped it and is reported as a pause; any other status is reported
            // as a failure.
            if (!isCancelled()) {
                // Status -4 is the network check result from upload; it is passed through as code
                // -4, and every other status becomes -1.
                if (ret.getStatusCode() == -4) {
                    mShareManager.onUploadFailed(videoId, -4,
                            ret == null ? "" : ret.toString());
                } else {
                    mShareManager.onUploadFailed(videoId, -1,
                            ret == null ? "" : ret.toString());
                }
                cancel();
            } else if (-1 == ret.getStatusCode()) {
                mShareManager.onUploadPaused(videoId);
            } else {
                mShareManager.onUploadFailed(videoId, -1,
                        ret == null ? "" : ret.toString());
            }
        }

    };



    /**
     * Builds the upload token holder, the key and one extra "x:" parameter for the mkfile URL,
     * then opens the file. If the file is missing, orginIsa stays null and startUpload reports
     * code -2.
     */
    protected QiNiuUploadTask(ShareManager shareManager, ShareFileInfo uploadingFile, String token) {
        super(shareManager, uploadingFile);
        auth = new Authorizer();
        auth.setUploadToken(token);
        key = mShareFile.getMD5();
        extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:a", "bb");
        try {
            orginIsa = InputStreamAt.fromFile(new File(mShareFile.getVideoPath()));
            mFileSize = orginIsa.length();
            // 4 MB blocks
            mTotalBlkCount = (int) ((mFileSize + 4194304L - 1) / 4194304L);
        } catch (FileNotFoundException e) {
            mFileSize = 0;
        }
    }

    @Override
    public synchronized void stopUpload() {
        cancel();
    }

    @Override
    public void startUpload() {
        // orginIsa is null when the constructor could not open the file, or after onSuccess has
        // closed it.
        if (orginIsa == null) {
            mShareManager.onUploadFailed(mShareFile.getVideoId(), -2,
                    "orginIsa is null");
            return;
        }
        String md5 = mShareFile.getMD5();
        mBlockRecord = new MyFileBlockRecord(md5);
        // load returns null when no record exists, so lastUploadBlocks keeps whatever value it had
        // before.
        List<Block> blks = mBlockRecord.load();
        if (blks != null) {
            String pre = "blks.size(): " + blks.size() + " ==> ";
            for (Block blk : blks) {
                pre += blk.getIdx() + ", ";
            }
            pre += "\r\n";
            LogUtils.d("startUpload pre =" + pre);

            lastUploadBlocks = blks;
        }
        // Zero progress is sent only for a fresh upload; a resumed upload gets its progress from
        // addUpLength in initBlocks.
        if (lastUploadBlocks == null || lastUploadBlocks.size() == 0) {
            mShareManager.onUploadProgress(mShareFile.getVideoId(), 0);
        }
        try {
            initBlocks();
        } catch (IOException e) {
            // This failure is reported with the MD5 as the id, unlike the other reports, which use
            // the video id.
            mShareManager.onUploadFailed(mShareFile.getMD5(), -1, "IO 异常");
        }
    }


    /**
     * Posts the joined file's hash, persistentId, MD5 key and media duration, plus an optional
     * thumbnail made from the video, as a multipart form. Every exception is only logged, so the
     * caller goes on to report completion either way. The thumbnail file is deleted in finally,
     * whether or not the post succeeded.
     */
    protected void notifyServer(ShareFileInfo fileInfo, QnResult qiniuResponse) {
        File cover = null;
        try {
            String md5 = fileInfo.getMD5();
            String videoFilePath = mShareFile.getVideoPath();
            String duration = AndroidUtils.getMediaDuration(videoFilePath);
            String videoCover = AndroidUtils.createVideoThumbnail(videoFilePath, 1.0f);
            MultipartEntity entity = new MultipartEntity();
            HttpUtils.addCommonParams(LYCore.context, entity);
            entity.addPart("md5key", new StringBody(md5));
            entity.addPart("hash", new StringBody(qiniuResponse.getHash()));
            entity.addPart("key", new StringBody(fileInfo.getMD5()));
            entity.addPart("duration", new StringBody(duration));
            entity.addPart("persistentId", new StringBody(qiniuResponse.getPersistentId()));
            if (!TextUtils.isEmpty(videoCover)) {
                cover = new File(videoCover);
                FileBody fileBody = new FileBody(cover);
                entity.addPart("cover", fileBody);
            }
            HttpPost httpPost = new HttpPost(Constants.API_HOST + "/video/save_qiniu_data/");
            httpPost.setEntity(entity);
            // Only the status code is logged; the response body is not read.
            HttpResponse response = HttpUtils.getHttpClient().execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();
            LogUtils.d(" statusCode = " + statusCode);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        } catch (ClientProtocolException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        } catch (IOException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        } finally {
            if (cover != null && cover.exists()) {
                cover.delete();
            }
        }
    }



    protected HttpClient getHttpClient() {
        return Http.getHttpClient();
    }

    // * 文件上传最小单位是block(4mb), 故需要在任务结束后判断异常,
    public void cancel() {
        mCancel = true;
    }

    public boolean isCancelled() {
        return mCancel;
    }

    /**
     * Sorts every block index into done (found in the record) or queued. If any are queued, it
     * starts one upload thread on the first queued block; otherwise it calls onSuccess at once. An
     * empty or missing file has zero blocks, so it goes straight to onSuccess, and mkfile then
     * fails with "file size is zero".
     */
    private void initBlocks() throws IOException {
        for (int i = 0; i < mTotalBlkCount; i++)
        {
            // Only the last block can be short: for 10,000,000 bytes, block 2 has min(4,194,304,
            // 10,000,000 − 8,388,608) = 1,611,392 bytes.
            int length = (int) Math.min(4194304L, mFileSize - 4194304
                    * i);
            // Resumed blocks count toward progress and the mkfile context without being read or
            // sent again.
            Block blk = getFromLastUploadedBlocks(i);
            if (blk != null) for (int k = 0; k < 1; k++)
            {
                synchronized (lock)
                {
                    mExistsBlocks.add(blk);
                }
                addUpLength(length);
            } else
                mUploadBlockQueue.offer(i);
        }
        int needUploadBlockCounts = mTotalBlkCount-mExistsBlocks.size();
        LogUtils.i("UploadBlockQueue = "+mUploadBlockQueue+", needUploadBlockCounts = "+needUploadBlockCounts);
        if (needUploadBlockCounts != 0 && mExistsBlocks.size() != mTotalBlkCount)
        {
            // One thread takes the first block; that same thread then drains the rest of the queue
            // in its run loop.
            final int maxThreads = 1;
            LogUtils.i("QN maxThreads = " + maxThreads);
            for (int i = 0; i < maxThreads; i++)
            {
                Integer blkIndex = mUploadBlockQueue.poll();

                if (blkIndex != null)
                {
                    int length = (int) Math.min(4194304L, mFileSize
                            - 4194304 * blkIndex);
                    InputStreamAt.Input data = null;
                    synchronized (lock)
                    {
                        // The offset is block index times 4,194,304; block 2 starts at 8,388,608.
                        orginIsa.setOffset(4194304 * blkIndex);
                        data = orginIsa.readNext(length);
                    }
                    UploadBlockThread thread = new UploadBlockThread(data,
                            blkIndex, length);
                    mThreadList.add(thread);
                }
            }
            // Threads are started only after the list is complete, under lock, so a finishing
            // thread cannot remove itself while the list is still being walked.
            synchronized (lock)
            {
                for (int i = 0; i < mThreadList.size(); i++)
                {
                    UploadBlockThread uploadThread = mThreadList.get(i);
                    uploadThread.start();
                }
            }
        }else
        {
            callback.onSuccess(null);
        }

    }


    private List<UploadBlockThread> mThreadList = new ArrayList<UploadBlockThread>();
    /**
     * Uploads one given block and then keeps pulling blocks from the queue until the queue is
     * empty, a block fails or the task is cancelled. The thread that leaves mThreadList last, with
     * every block present, triggers onSuccess.
     */
    class UploadBlockThread extends Thread
    {

        private InputStreamAt.Input data;
        private final int index;
        private final int length;


        public UploadBlockThread(InputStreamAt.Input data, int index, int length)
        {
            // The thread is named after its first block index.
            super(String.valueOf(index));
            this.data = data;
            this.index = index;
            this.length = length;
        }

        @Override
        public void run()
        {
            CallRet ret = null;
            try
            {
                ret = uploadBlock(data, index, length);
                // Drops the block buffer before the longer queue loop so that it can be collected.
                data = null;
                try{
                    Thread.sleep(10);
                }catch (InterruptedException ex)
                {

                }
                String retStr = ret == null ? null : ret.toString();
                LogUtils.d("uploadBlock["+index+"] ret = " +retStr);

                // A failed first block ends the thread without touching the queue; onFailure then
                // cancels the task.
                if (ret == null || !ret.isOk()) {
                    callback.onFailure(ret);
                }
                else
                {
                    // keep taking blocks from the queue until it is empty or the task is cancelled
                    while(ret != null)
                    {
                        if(isCancelled()){
                            mShareManager.onUploadPaused(mShareFile.getVideoId());
                            break;
                        }
                        try
                        {
                            // uploadBlocks2 returns null once the queue is empty, which ends this
                            // loop. A failed block reaches onFailure, which cancels a task not yet
                            // cancelled, and then this loop ends.
                            ret = uploadBlocks2();
                            if (ret != null && !ret.isOk()) {
                                LogUtils.d("uploadBlock ret = " + ret.toString());
                                callback.onFailure(ret);
                                break;
                            }
                            else
                            {
                                retStr = ret == null ? null : ret.toString();
                                LogUtils.d("uploadBlock ret = " + retStr);
                            }
                        }catch (IOException e)
                        {
                            // An IOException from a read is only logged, and the loop goes on to
                            // the next queued block.
                            LogUtils.w(LogUtils.getStackTraceString(e));
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                }

            }catch (IOException e)
            {
                LogUtils.w(LogUtils.getStackTraceString(e));
            }
            // Leaving mThreadList has to come before the completion check below, because that
            // check needs the list to be empty.
            synchronized (lock) {
                mThreadList.remove(this);
            }

            try{
                Thread.sleep(300);
            }catch (InterruptedException ex)
            {

            }
            // All three conditions are needed: no live threads, a block for every index, and at
            // least one block, so an empty file never reaches this path.
            if (mThreadList.size() == 0 && mExistsBlocks.size() == mTotalBlkCount && mTotalBlkCount > 0)
            {
                LogUtils.d("UploadBlockThread onSuccess ["+index+"]");
                callback.onSuccess(null);
            }

        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + index;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            UploadBlockThread other = (UploadBlockThread) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (index != other.index)
                return false;
            return true;
        }

        private QiNiuUploadTask getOuterType() {
            return QiNiuUploadTask.this;
        }
    };


    private CallRet uploadBlocks() throws IOException {

        if (orginIsa != null) {
            int maxThreads = 5;
            for (int i = 0; i < mTotalBlkCount; i++) {
                int length = (int) Math.min(4194304L, mFileSize - 4194304
                        * i);
                Block blk = getFromLastUploadedBlocks(i);
                InputStreamAt.Input data = orginIsa.readNext(length);

                if (blk != null) {
                    synchronized (lock) {
                        mExistsBlocks.add(blk);
                    }
                    addUpLength(length);
                    continue;
                }
                int needUploadBlockCounts = mTotalBlkCount-mExistsBlocks.size();
                int uplaodThreadCount = needUploadBlockCounts <= maxThreads? needUploadBlockCounts: maxThreads;
                for(int k = 0; k < uplaodThreadCount; k++)
                {
                    UploadBlockThread thread = new UploadBlockThread(data, i, length);
                    mThreadList.add(thread);
                }
                break;
            }
            synchronized (lock) {
                for (int i = 0; i < mThreadList.size(); i++) {
                    UploadBlockThread uploadThread = mThreadList.get(i);
                    uploadThread.start();
                }
            }

        }
        return null;
    }

    /**
     * Takes the next queued index and uploads that block. It returns null when the queue is empty
     * or the stream is closed, which ends the caller's loop.
     */
    private CallRet uploadBlocks2() throws IOException {
        if (orginIsa != null) {
            Integer blkIndex = mUploadBlockQueue.poll();
            if (blkIndex != null) {
                int length = (int) Math.min(4194304L, mFileSize - blkIndex * 4194304);

                InputStreamAt.Input data = null;
                synchronized (lock) {
                    orginIsa.setOffset(blkIndex * 4194304);
                    data = orginIsa.readNext(length);
                }
                return uploadBlock(data, blkIndex, length);
            }
        }
        return null;
    }

    // * 同一个bolock上的chunk需要按照排序顺序, 在onSuccess中可以无限制的回调
    private CallRet uploadBlock(InputStreamAt.Input data, int index, int length)
            throws IOException {
        ChunkUploadCallRet chunkRet = upBlock(index, length, data,
                Conf.CHUNK_TRY_TIMES);
        if (chunkRet.isOk()) {
            Block nblk = new Block(index, chunkRet.getCtx(), length,
                    chunkRet.getHost());
            synchronized (lock) {
                mExistsBlocks.add(nblk);
            }
            callback.onBlockSuccess(nblk);
        }
        return chunkRet;
    }

    /**
     * Sends a block through uploadChunk. On failure it removes from the progress the bytes counted
     * for this block, if that index is tracked. On status 701 with tries left, it re-reads the
     * block from the file and sends the whole block again. The re-read is needed because the
     * earlier Input was partly consumed by the failed chunks.
     */
    private ChunkUploadCallRet upBlock(int index, int len,
                                       InputStreamAt.Input data, int time) throws IOException {
        ChunkUploadCallRet chunkRet = uploadChunk(index, data, len);
        if (!chunkRet.isOk()) {
            Integer blkIdx = index;
            if (mUploadingBlocks.containsKey(blkIdx)) {
                addUpLength(-1l * mUploadingBlocks.get(blkIdx));
            }
            if (chunkRet.getStatusCode() == 701 && time > 0) {
                synchronized (lock) {
                    orginIsa.setOffset(4194304 * index);
                    data = orginIsa.readNext(len);
                }
                chunkRet = upBlock(index, len, data, --time);
            }
        }

        return chunkRet;
    }

    /**
     * Accepts negative values to take bytes back. The progress report is sent outside the lock,
     * using the total as it stands after this change.
     */
    private void addUpLength(long len) {
        synchronized (lock) {
            uploadLength += len;
        }
        callback.onProcess(uploadLength, mFileSize);
    }

    /**
     * Adds chunk bytes both to the per-block tally, which upBlock can take back off, and to the
     * overall progress.
     */
    private void addContentLength(int blkIndex, int len) {
        Integer blkIdx = blkIndex;
        if (mUploadingBlocks.containsKey(blkIdx)) {
            long v = mUploadingBlocks.get(blkIdx);
            mUploadingBlocks.put(blkIdx, v + len);
        }
        addUpLength(len);
    }

    /**
     * Linear search by index; if the record has duplicate lines for one index, the first loaded
     * entry wins.
     */
    private Block getFromLastUploadedBlocks(int idx) {
        if (lastUploadBlocks != null) {
            for (Block block : lastUploadBlocks) {
                if (idx == block.getIdx()) {
                    return block;
                }
            }
        }
        return null;
    }

    private CallRet mkfile() {

        List<Block> rets = mExistsBlocks;
        // An empty file has no blocks to join, so no file can be made of it.
        if (rets.isEmpty()) {
            return new CallRet(400, "", "file size is zero");
        }
        String ctx;
        String lastHost;
        synchronized (lock) {
            // Blocks finish and are resumed out of order, but the context list must follow block
            // order. Sorting indexes 2, 0, 1 gives 0, 1, 2.
            Collections.sort(rets, new Comparator<Block>() {
                @Override
                public int compare(Block a, Block b) {
                    return a.getIdx() < b.getIdx() ? -1 : (a.getIdx() == b.getIdx() ? 0 : 1);
                }
            });
            ctx = mkCtx(rets);
            // mkfile is sent to the host of the highest-index block.
            lastHost = rets.get(rets.size() - 1).getHost();
        }
        // Allows one more try than the chunk uploads get.
        return mkfile(ctx, lastHost, Conf.CHUNK_TRY_TIMES + 1);
    }

    /**
     * Joins the contexts with commas and drops the leading one: contexts "a" and "b" give ",a,b"
     * and then "a,b". The list must be non-empty, because substring(1) on an empty string throws.
     */
    private String mkCtx(List<Block> rets) {
        StringBuffer sb = new StringBuffer();
        for (Block ret : rets) {
            sb.append(",");
            sb.append(ret.getCtx());
        }
        return sb.substring(1);
    }

    // *@param time 有可能是400的错误码, 重新尝试mkfile, 如果bput的返回的ctx没有问题, 多次尝试mkfile应该能生效
    private CallRet mkfile(String ctx, String lastHost, int time) {
        CallRet ret;
        try {
            String url = buildMkfileUrl(lastHost);
            HttpPost post = Util.newPost(url);
            post.setHeader("Authorization", "UpToken " + auth.getUploadToken());
            post.setEntity(new StringEntity(ctx));
            HttpResponse response = getHttpClient().execute(post);
            ret = Util.handleResult(response);
            int statusCode = ret.getStatusCode();
            if (statusCode != 579 && statusCode / 100 == 5 && time > 0) {
                ret = mkfile(ctx, lastHost, --time);
            } else if (statusCode == 400 && time > 0) {
                ret = mkfile(ctx, lastHost, --time);
            }
        } catch (Exception e) {
            // An exception is retried until time runs out, then returned as a failed result.
            if (time > 0) {
                ret = mkfile(ctx, lastHost, --time);
            } else {
                ret = new ChunkUploadCallRet(0, e);
            }
        }
        return ret;
    }

    /**
     * Builds the path in order: host, /mkfile/<size>, /key/<base64 key>, an optional
     * /mimeType/<base64>, then one segment per "x:" parameter. For example, a 10,000,000-byte file
     * gives host + "/mkfile/10000000/key/" + the encoded MD5. Parameters without the "x:" prefix
     * are left out.
     */
    private String buildMkfileUrl(String lastHost) {
        StringBuilder url = new StringBuilder(lastHost + "/mkfile/"
                + mFileSize);
        if (key != null) {
            url.append("/key/" + Util.urlsafeBase64(key));
        }
        if (extra.mimeType != null && extra.mimeType.trim().length() != 0) {
            url.append("/mimeType/" + Util.urlsafeBase64(extra.mimeType));
        }
        if (extra.params != null) {
            for (Map.Entry<String, String> entry : extra.params.entrySet()) {
                if (entry.getKey().startsWith("x:")) {
                    url.append("/"+entry.getKey()+"/"+Util.urlsafeBase64(entry.getValue()));
                }
            }
        }
        return url.toString();
    }

    @SuppressWarnings("unused")
    ChunkUploadCallRet uploadChunk(int index, InputStreamAt.Input blkData, int length)
            throws IOException {
        int FIRST_CHUNK = Conf.FIRST_CHUNK;
        int CHUNK_SIZE = Conf.CHUNK_SIZE;
        int flen = Math.min(length, FIRST_CHUNK);

        ChunkUploadCallRet ret = uploadMkblk(length, blkData.readNext(flen));
        if (ret.isOk()) {
            addContentLength(index, flen);
            if (length > FIRST_CHUNK) {
                int count = (length - FIRST_CHUNK + CHUNK_SIZE - 1) / CHUNK_SIZE;
                for (int i = 0; i < count; i++) {

                    // Cancellation is checked before each bput, so a stopped task returns status
                    // -1, which onFailure turns into a pause.
                    if (isCancelled()) {
                        ret = new ChunkUploadCallRet(-1, "", Conf.PROCESS_MSG);
                        return ret;
                    }

                    int start = CHUNK_SIZE * i + FIRST_CHUNK;
                    int len = Math.min(length - start, CHUNK_SIZE);
                    ret = uploadChunk(ret, blkData.readNext(len));
                    if (!ret.isOk())
                        break;
                    addContentLength(index, len);
                }
            }
        }
        return ret;
    }

    private ChunkUploadCallRet uploadMkblk(long blkLength, byte[] chunkData) {
        return uploadMkblk(blkLength, chunkData, Conf.CHUNK_TRY_TIMES);
    }

    /**
     * Retries up to time more times. When the reply says the host should change, the next try goes
     * to the other upload host, because getMkblkUrl reads orginHost again.
     */
    private ChunkUploadCallRet uploadMkblk(long blkLength, byte[] chunkData,
                                           int time) {
        String url = getMkblkUrl(blkLength);
        ChunkUploadCallRet ret = upload(url, chunkData, time);
        if (!ret.isOk()) {
            if (Util.needChangeUpAdress(ret)) {
                // chagne host
                orginHost = Conf.UP_HOST.equals(orginHost) ? Conf.UP_HOST2
                        : Conf.UP_HOST;

            }
            if (time > 0) {
                ret = uploadMkblk(blkLength, chunkData, --time);
            }
        }
        return ret;
    }

    private ChunkUploadCallRet uploadChunk(ChunkUploadCallRet ret,
                                           byte[] chunkData) {
        // The URL carries the host, context and offset from the previous chunk's reply, which is
        // why the chunks of a block cannot be sent in parallel.
        String url = getBlkUrl(ret);
        return upload(url, chunkData, Conf.CHUNK_TRY_TIMES);
    }

    /**
     * Sends one chunk, or returns a synthetic result without sending: status -1 if the task is
     * cancelled, -4 if checkNetwork refuses this video. An exception becomes status 0, or -1 if
     * the task has been cancelled in the meantime.
     */
    private ChunkUploadCallRet upload(String url, byte[] chunkData, int time) {
        ChunkUploadCallRet ret;
        try {
            if (isCancelled()) {
                time -= Conf.CHUNK_TRY_TIMES * 2;
                ret = new ChunkUploadCallRet(-1, "", Conf.PROCESS_MSG);
            } else if (!mShareManager.checkNetwork(mShareFile.getVideoId())) {
                ret = new ChunkUploadCallRet(-4, "", "SHARE_NETWORK_NOT_ALLOW_UPLOAD");
            } else {
                post = Util.newPost(url);
                post.setHeader("Authorization", "UpToken " + auth.getUploadToken());
                post.setEntity(buildHttpEntity(chunkData));

                HttpResponse response = getHttpClient().execute(post);
                CallRet retb = Util.handleResult(response);
                ret = new ChunkUploadCallRet(retb);
                ret = checkAndRetryUpload(url, chunkData, time, ret);
            }

        } catch (Exception e) {
            int code = !isCancelled() ? 0 : -1;
            ret = new ChunkUploadCallRet(code, e);
        }
        return ret;
    }

    private HttpEntity buildHttpEntity(byte[] data) throws IOException {
        ByteArrayEntity entity = new ByteArrayEntity(data);
        return entity;
    }

    /**
     * A failed reply is resent, while time remains, only if needPutRetry accepts its status. A
     * successful reply must echo the CRC32 of the bytes sent; on a mismatch the chunk is resent,
     * and once time runs out the result becomes a status 0 error.
     */
    private ChunkUploadCallRet checkAndRetryUpload(String url, byte[] chunkData, int time, ChunkUploadCallRet ret) throws IOException {
        if (!ret.isOk()) {
            if (time > 0 && needPutRetry(ret)) {
                ret = upload(url, chunkData, --time);
            }
        } else {
            long crc32 = Crc32.calc(chunkData);
            if (ret.getCrc32() != crc32) {
                if (time > 0) {
                    ret = upload(url, chunkData, --time);
                } else {
                    ret = new ChunkUploadCallRet(0, "", "local's crc32 do not match.");
                }
            }
        }
        return ret;
    }

    private boolean needPutRetry(ChunkUploadCallRet ret) {
        // Retries on 406, on 996, and on any 5xx status.
        return ret.getStatusCode() == 406 || ret.getStatusCode() == 996 || ret.getStatusCode() / 100 == 5;
    }

    private String getMkblkUrl(long blkLength) {
        // The declared block length goes in the path, so the server knows the block's size before
        // any of the bput chunks arrive.
        String url = orginHost + "/mkblk/" + blkLength;
        return url;
    }

    private String getBlkUrl(ChunkUploadCallRet ret) {
        String url = ret.getHost() + "/bput/" + ret.getCtx() + "/" + ret.getOffset();
        return url;
    }

    /**
     * Persistence contract for finished blocks: load returns what an earlier run stored, serialize
     * appends one block, and remove discards the record once the file is joined.
     */
    abstract static class BlockRecord {

        protected final String id;

        public BlockRecord(String id) {
            this.id = id;
        }

        /**
         * 获取 uploadId
         *
         * @return uploadId
         */
        public String getId() {
            return id;
        }

        /**
         * 加载已上传的所有块
         *
         * @return 块的list
         */
        public abstract List<Block> load();

        /**
         * 清空块记录
         */
        public abstract void remove();

        /**
         * 记录上传成功的每一块
         *
         * @param blk 已上传的块
         */
        public abstract void serialize(Block blk);
    }

    /**
     * Keeps one record file per upload id at ixsatro/._qn_upload_cache/<id> under external
     * storage, with one "idx,ctx,length,host" line per finished block.
     */
    static class MyFileBlockRecord extends BlockRecord {

        private File file;
        private static String split = ",";

        public MyFileBlockRecord(String id) {
            super(id);
            initDir();
        }

        /**
         * Creates the cache directory if needed, then points file at a child named by the id; the
         * record file itself is created only on the first serialize.
         */
        private void initDir() {
            File cdir = new File(Environment.getExternalStorageDirectory().getPath() + "/ixsatro/");
            file = new File(cdir, "._qn_upload_cache");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, id);
        }

        private void initFile() {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public List<Block> load() {
            if (!file.exists()) {
                return null;
            }
            FileReader freader = null;
            BufferedReader reader = null;
            List<Block> blks = null;
            try {
                blks = new ArrayList<Block>();
                freader = new FileReader(file);
                reader = new BufferedReader(freader);
                String line;
                while ((line = reader.readLine()) != null) {
                    Block b = fromCsv(line);
                    if (b != null) {
                        blks.add(b);
                    }
                    LogUtils.d("File Load", line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                blks = null;
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                if (freader != null)
                    try {
                        freader.close();
                    } catch (Exception e) {
                    }

            }
            return blks;
        }

        @Override
        public void serialize(Block blk) {
            // Opens in append mode and writes a newline before each entry, so the file starts with
            // a blank line. load skips that blank line because fromCsv returns null for it.
            initFile();
            BufferedWriter writer = null;
            String csv = toCsv(blk);
            try {
                writer = new BufferedWriter(new FileWriter(file, true));
                writer.newLine();// 换行
                writer.write(csv);// 写入内容
                LogUtils.d("File Write", csv);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null)
                    try {
                        writer.close();
                    } catch (Exception e) {
                    }
            }
        }

        @Override
        public void remove() {
            if (file != null && file.isFile()) {
                file.delete();
            }
        }

        /**
         * Needs at least four comma-separated fields: "2,c,1611392,h" gives index 2, context c,
         * length 1,611,392 and host h. Fewer fields, or numbers that do not parse, give null.
         */
        private Block fromCsv(String csv) {
            String s[] = csv.split(split);
            Block block = null;
            if (s.length >= 4) {
                try {
                    int idx = Integer.parseInt(s[0]);
                    String ctx = s[1];
                    long length = Long.parseLong(s[2]);
                    String host = s[3];
                    block = new Block(idx, ctx, length, host);
                } catch (Exception e) {
                    e.printStackTrace();
                    block = null;
                }
            }
            return block;
        }

        private String toCsv(Block b) {
            StringBuilder sb = new StringBuilder();
            return sb.append(b.getIdx()).append(split).append(b.getCtx()).append(split)
                    .append(b.getLength()).append(split).append(b.getHost()).toString();
        }

    }
}
