/*
 * Wraps Android DownloadManager to enqueue an APK download and later look up its status or local
 * file by the returned id. startDownloadApk builds a request from a DownloadInfo, limits it to
 * Wi-Fi, and names the file in the public Downloads directory via AndroidUtils.getFileNameFromUrl.
 * It returns the enqueue id, or -1 when the url is null or empty. queryDownloadStatus and
 * queryDownloadPath take that id, query the manager filtered by it and read one column of the
 * first row, returning 0 or null when no row matches.
 */
package com.ixsatro.gameshow.tools;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.R;

public class DownloadUtils {
    private static final String TAG = DownloadUtils.class.getSimpleName();

    public static class DownloadInfo {
        private String title;
        private String content;
        private String url;

        public DownloadInfo(String title, String content, String url) {
            this.title = title;
            this.content = content;
            this.url = url;
        }

        @Override
        public String toString() {
            return "DownloadInfo [title=" + title + ", content=" + content
                    + ", url=" + url + "]";
        }
    }

    /**
     * downloadInfo must not be null, because it is dereferenced for logging before the url check.
     */
    public static long startDownloadApk(Context context, DownloadInfo downloadInfo)
            throws IllegalArgumentException {
        LogUtils.d(TAG, "---------downloadInfo : " + downloadInfo.toString());
        long downLoadId = -1;
        if (TextUtils.isEmpty(downloadInfo.url)) {
            return downLoadId;
        }
        // 获取系统服务
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // 创建请求
        Request dmReq = new Request(Uri.parse(downloadInfo.url));
        // Only null falls back to the string resource, so an empty title is passed through as is;
        // the description on the next line works the same way.
        dmReq.setTitle(downloadInfo.title != null ? downloadInfo.title : context.getString(R.string.download_default_title));
        dmReq.setDescription(downloadInfo.content != null ? downloadInfo.content : context.getString(R.string.download_default_desc));
        // Wi-Fi only, so on mobile data the download waits until Wi-Fi is available.
        dmReq.setAllowedNetworkTypes(Request.NETWORK_WIFI);
        // 设置路径
        dmReq.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                AndroidUtils.getFileNameFromUrl(downloadInfo.url));

        // Marks the file as an Android package archive so the system treats it as installable.
        dmReq.setMimeType("application/vnd.android.package-archive");
        dmReq.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 在下载manager的UI上,不显示该下载项
        dmReq.setVisibleInDownloadsUi(false);
        // 获得DownloadManager返回的Id
        downLoadId = dm.enqueue(dmReq);
        return downLoadId;
    }

    public static int queryDownloadStatus(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = null;
        // Returns 0 when no row matches or the query throws SQLiteException. DownloadManager
        // STATUS_* values are 1, 2, 4, 8 and 16, so 0 never clashes with a real status.
        int downloadStatus = 0;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                downloadStatus = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (SQLiteException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadStatus;
    }
    public static String  queryDownloadPath(Context context,long id) {
        String path = null;
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // COLUMN_LOCAL_URI holds a URI string rather than a bare file path.
            path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }
}
