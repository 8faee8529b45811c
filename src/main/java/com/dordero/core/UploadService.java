package com.dordero.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;

/**
 * <p>
 * Listens for {@code android.net.conn.CONNECTIVITY_CHANGE} through a
 * dynamically registered {@link BroadcastReceiver BroadcastReceiver} and
 * resumes or pauses the publishing of videos depending on the network type:
 * on a mobile network uploads resume only if uploading without WiFi is
 * enabled, otherwise they are paused; on WiFi unfinished uploads resume if
 * auto upload of unfinished files is enabled. Uploads are paused when the
 * service is destroyed.
 * </p>
 */
public class UploadService extends Service {

    /**
     * Fetched lazily on the first connectivity check.
     */
    private ConnectivityManager mConnMgr;

    private UploadBinder myBinder = new UploadBinder();

    private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i("mUploadReceiver action = " + action);
            // Every connectivity broadcast re-runs the check, whatever the action.
            checkAndUpload();
        }
    };

    /**
     * Returns the local binder of this service.
     *
     * @return the binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("onCreate service");
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the service.
        registerReceiver(mUploadReceiver, mFilter);
        // Acts at once on the current network, without waiting for the first broadcast.
        checkAndUpload();
    }

    @Override
    public void onDestroy() {
        // Uploads are paused before the receiver goes away, so no later broadcast can resume them.
        LYCore.Sharer.pausePublishVideo(null);
        if (mUploadReceiver != null) {
            unregisterReceiver(mUploadReceiver);
            mUploadReceiver = null;
        }
        LogUtils.e("Service onDestroy!");
        super.onDestroy();
    }

    private void checkAndUpload() {
        if (mConnMgr == null) {
            mConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo  mNetworkInfo = mConnMgr.getActiveNetworkInfo();
        // With no active or connected network nothing changes, and uploads keep their current
        // state.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            switch (mNetworkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                if (PreferencesUtils.isNotWifiCanUpload(UploadService.this)) {
                    LYCore.Sharer.resumePublishVideo(null);
                } else {
                    LYCore.Sharer.pausePublishVideo(null);
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                // On WiFi unfinished uploads are only resumed, never paused.
                if (PreferencesUtils.isAutoUploadUnfinishedFile(UploadService.this)) {
                    LYCore.Sharer.resumePublishVideo(null);
                }
                break;
            // Other network types leave the upload state unchanged.
            default:
                break;
            }
        }
    }

    /**
     * Gives bound clients access to this service instance.
     *
     * {@link UploadBinder Binder}
     */
    public class UploadBinder extends Binder {
        public UploadService getUploadService() {
            return UploadService.this;
        }
    }
}
