// Stand-in for com.umeng.socialize.controller.UMSocialService (Umeng social SDK 4.x, not served by any registry).
// No social platform is reached: a share is taken as sent and its outcome (status 200, the platform) goes to the
// share listeners, so the app's own follow-up runs; openShare first lets the user pick the platform from a plain
// list. Sign-in (doOauthVerify) answers as a sign-in the user cancelled, so there is never platform data.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    /** Status given to getPlatformInfo without a signed-in platform. */
    private static final int ST_CODE_NO_OAUTH = -101;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private String shareContent;
    private final List<UMediaObject> shareMedia = new ArrayList<UMediaObject>();

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia.add(media);
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(SocializeListeners.SnsPostListener listener) {
        listeners.remove(listener);
    }

    /** Shows the platforms; the one picked is shared to and reported to the registered listeners. */
    public void openShare(Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> platforms = config.getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).toString();
        }
        new AlertDialog.Builder(activity)
                .setTitle(shareContent)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(platforms.get(which), null);
                    }
                })
                .show();
    }

    /** Shares straight to platform; listener and the registered listeners get the outcome. */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        share(platform, listener);
    }

    private void share(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        List<SocializeListeners.SnsPostListener> targets = new ArrayList<SocializeListeners.SnsPostListener>(listeners);
        if (listener != null && !targets.contains(listener)) {
            targets.add(listener);
        }
        for (SocializeListeners.SnsPostListener l : targets) {
            l.onStart();
        }
        for (SocializeListeners.SnsPostListener l : targets) {
            l.onComplete(platform, 200, entity);
        }
    }

    /** Sign-in with platform: answered as cancelled by the user. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onCancel(platform);
    }

    /** Nobody is signed in with platform, so there is no data: status ST_CODE_NO_OAUTH, no info. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(ST_CODE_NO_OAUTH, null);
    }
}
