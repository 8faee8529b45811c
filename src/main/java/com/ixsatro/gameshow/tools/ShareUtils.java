/*
 * Builds share controllers from the social SDK and fills them with per-platform content for QQ,
 * Qzone, WeChat, WeChat Moments (the circle handler) and Sina. Each builder first drops the
 * TENCENT platform and registers the WeChat, Moments, QQ and Qzone handlers, then sets a share
 * text, title, target URL and image for each platform before returning the controller. The public
 * entry points either open the share panel or post straight to one platform. The direct-post paths
 * first make a video thumbnail and delete it once the post completes. A missing image path falls
 * back to a bundled drawable, and Sina gets a bundled banner instead whenever the image path
 * starts with "http".
 */
package com.ixsatro.gameshow.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.dordero.core.Constants;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.ixsatro.gameshow.R;

import java.io.File;

public class ShareUtils {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_SECRET = "YOUR_WX_APP_SECRET";

    public static final String QQ_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_KEY = "YOUR_QQ_APP_KEY";

    private static final String TAG = ShareUtils.class.getSimpleName();


    /**
     * Registers two WeChat handlers with the same id and secret; the second is flagged as the
     * circle handler, so Moments appears as its own target.
     */
    private static void addWXAndCircle(Activity context) {
        // 微信平台添加
        UMWXHandler WxHandler = new UMWXHandler(context, WX_APP_ID, WX_SECRET);
        WxHandler.addToSocialSDK();
        // 朋友圈平台添加
        UMWXHandler circleHandler = new UMWXHandler(context, WX_APP_ID, WX_SECRET);
        // The circle flag is set before addToSocialSDK, so the handler is registered as Moments
        // rather than as a second plain WeChat entry.
        circleHandler.setToCircle(true);
        circleHandler.addToSocialSDK();
    }

    /**
     * QQ and Qzone use the same app id and key, one handler each.
     */
    private static void addQQAndQzone(Activity context) {
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(context, QQ_ID, QQ_KEY);
        qqHandler.addToSocialSDK();
        QZoneSsoHandler qzoneSsoHandler = new QZoneSsoHandler(context, QQ_ID, QQ_KEY);
        qzoneSsoHandler.addToSocialSDK();
    }

    // 邀请好友
    public static void inviteFriends(Activity activity) {
        final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.shareInvite", RequestType.SOCIAL);
        // Drops TENCENT from this controller's platform config before the QQ, Qzone, WeChat and
        // Moments handlers are added.
        controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        addQQAndQzone(activity);
        addWXAndCircle(activity);
        // The logo image links to SHARE_HOST, the same URL each platform content gets as its
        // target.
        UMImage umImage = new UMImage(activity, R.drawable.logo);
        umImage.setTargetUrl(Constants.SHARE_HOST);
        String url = Constants.SHARE_HOST;
        // String.format puts the share URL into the invite template from the string resources.
        String shareStr = String.format(activity.getResources().getString(R.string.default_invate_str), url);
        // Sets a controller-wide image and text, and then the platform-specific content objects
        // below are set on the same controller.
        controller.setShareMedia(umImage);
        controller.setShareContent(shareStr);
        // 配置各个分享平台
        // QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareStr);
        qqShareContent.setTargetUrl(url);
        qqShareContent.setShareImage(umImage);
        controller.setShareMedia(qqShareContent);
        // Qzone
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setShareContent(shareStr);
        qZoneShareContent.setTargetUrl(url);
        qZoneShareContent.setShareImage(umImage);
        controller.setShareMedia(qZoneShareContent);
        // WX
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(shareStr);
        weiXinShareContent.setTargetUrl(url);
        weiXinShareContent.setShareImage(umImage);
        controller.setShareMedia(weiXinShareContent);
        // Circle
        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setShareContent(shareStr);
        circleShareContent.setTargetUrl(url);
        circleShareContent.setTitle(shareStr);
        circleShareContent.setShareImage(umImage);
        controller.setShareMedia(circleShareContent);
        // Sina
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(shareStr);
        sinaShareContent.setTargetUrl(url);
        sinaShareContent.setShareImage(umImage);
        controller.setShareMedia(sinaShareContent);

        controller.setShareContent(shareStr);
        // Opens the share panel only after all content is set on the controller.
        controller.openShare(activity, false);
    }

    /**
     * 返回UMSocialService对象
     */
    private static UMSocialService createShareController(Activity context, String nickName, String title, String picPath, String videoUrl, String game, boolean isMime) {
        final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.shareVideo", RequestType.SOCIAL);
        controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        addQQAndQzone(context);
        addWXAndCircle(context);
        String specialShareStr;
        if (isMime) {
            specialShareStr = String.format(context.getResources().getString(R.string.default_share_me_content), game);
        } else {
            specialShareStr = String.format(context.getResources().getString(R.string.default_share_content), nickName, title);
        }
        UMImage image;
        // A null path, an empty path and the literal text "null" all fall back to the bundled
        // logo; any other value is handed to UMImage as a path or URL.
        if (picPath == null || picPath.equals("") || picPath.equals("null")) {
            image = new UMImage(context, R.drawable.logo);
        } else {
            image = new UMImage(context, picPath);
        }
        // 配置各个分享平台
        // QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(specialShareStr);
        qqShareContent.setTargetUrl(videoUrl);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(image);
        controller.setShareMedia(qqShareContent);
        // Qzone
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setShareContent(specialShareStr);
        qZoneShareContent.setTitle(title);
        qZoneShareContent.setShareImage(image);
        controller.setShareMedia(qZoneShareContent);
        // WX
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(specialShareStr);
        weiXinShareContent.setTargetUrl(videoUrl);
        weiXinShareContent.setTitle(title);
        weiXinShareContent.setShareImage(image);
        controller.setShareMedia(weiXinShareContent);

        // This second text carries videoUrl and is used for Moments and Sina only; the isMime and
        // non-isMime templates take their arguments in different orders.
        String shareStr;
        if (isMime) {
            shareStr = String.format(context.getResources().getString(R.string.default_share_str_1), videoUrl, title, game);
        } else {
            shareStr = String.format(context.getResources().getString(R.string.default_share_str), nickName, title, videoUrl);
        }
        LogUtils.d(TAG, shareStr);
        // Circle
        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setShareContent(shareStr);
        // For isMime the Moments title wraps the title in book-title marks ahead of the short
        // text, e.g. title "Race" and short text "S" give "《Race》， S"; otherwise the short text
        // alone is the title.
        if (isMime) {
            circleShareContent.setTitle("《" + title + "》， " + specialShareStr);
        } else {
            circleShareContent.setTitle(specialShareStr);
        }
        circleShareContent.setTargetUrl(videoUrl);
        circleShareContent.setShareImage(image);
        controller.setShareMedia(circleShareContent);
        // Sina
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        sinaShareContent.setShareContent(shareStr);
        sinaShareContent.setTargetUrl(videoUrl);
        // Gives the image the video URL as its target.
        image.setTargetUrl(videoUrl);
        // A picPath starting with "http" gives Sina the bundled banner in place of the remote
        // picture. A local path, or the logo fallback, is passed through as the same image object.
        if (picPath != null && picPath.startsWith("http")) {
            sinaShareContent.setShareImage(new UMImage(context, R.drawable.default_tag_banner));
        } else {
            sinaShareContent.setShareImage(image);
        }
        controller.setShareMedia(sinaShareContent);
        return controller;
    }

    /**
     * Builds the video share controller and opens the panel with the listener attached. The vid
     * argument is not read here.
     */
    public static void openShare(Activity context, int vid, String nickName, String title, String picPath, String videoUrl, String game, boolean isMime, final SocializeListeners.SnsPostListener listener) {
        LogUtils.d(TAG, "nickName : " + nickName + ",title : " + title + ",videoUrl : " + videoUrl);
        final UMSocialService controller = createShareController(context, nickName, title, picPath, videoUrl, game, isMime);
        // Unregistering before registering keeps the listener from being attached twice when the
        // controller already holds it.
        controller.unregisterListener(listener);
        controller.registerListener(listener);
        controller.openShare(context, false);
    }

    /**
     * 生成视频缩略图后直接分享到指定平台，分享完成后删除缩略图
     */
    public static void startLuyouShare(Activity activity, SHARE_MEDIA media, String title, String videoPath, String game, String url, final SocializeListeners.SnsPostListener listener) {
        LogUtils.d("media : " + media + ",url : " + url);
        // If this returns null or empty, the builder falls back to the logo and onComplete deletes
        // nothing.
        final String picPath = AndroidUtils.createVideoThumbnail(videoPath, true);
        UMSocialService controller = createShareController(activity, "", title, picPath, url, game, true);
        controller.postShare(activity, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int stCode, SocializeEntity entity) {
                // The thumbnail is deleted before the caller is told, whatever stCode reports.
                if (!TextUtils.isEmpty(picPath)) {
                    new File(picPath).delete();
                }
                if (listener != null) {
                    listener.onComplete(media, stCode, entity);
                }
            }
        });
    }

    /**
     * Builds the profile share controller and opens the panel with no listener.
     */
    public static void openToShareInfo(Activity context, String nickName, String headerInco, String infoUrl, boolean isMine) {
        final UMSocialService controller = createShareInfoController(context, nickName, headerInco, infoUrl, isMine);
        controller.openShare(context, false);
    }

    /**
     * Shares a user profile page under the same "com.umeng.shareVideo" descriptor as the video
     * builder. When isMine is true, fixed title and content resources are used; otherwise the
     * nickname is formatted into both. A missing avatar falls back to the default header icon
     * rather than the logo.
     */
    private static UMSocialService createShareInfoController(Activity context, String nickName, String headerInco, String infoUrl, boolean isMine) {
        final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.shareVideo", RequestType.SOCIAL);
        controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        addQQAndQzone(context);
        addWXAndCircle(context);
        String title;
        String shareContent;

        if (isMine) {
            title = context.getResources().getString(R.string.default_share_me_info_title);
            shareContent = context.getResources().getString(R.string.default_share_me_info_content);
        } else {
            title = String.format(context.getResources().getString(R.string.default_share_user_info_title), nickName);
            shareContent = String.format(context.getResources().getString(R.string.default_share_user_info_content), nickName);
        }
        UMImage image;
        if (headerInco == null || headerInco.equals("") || headerInco.equals("null")) {
            image = new UMImage(context, R.drawable.header_default_icon);
        } else {
            image = new UMImage(context, headerInco);
        }
        // 配置各个分享平台
        // QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTargetUrl(infoUrl);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(image);
        controller.setShareMedia(qqShareContent);
        // Qzone
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setShareContent(shareContent);
        qZoneShareContent.setTitle(title);
        qZoneShareContent.setTargetUrl(infoUrl);
        qZoneShareContent.setShareImage(image);
        controller.setShareMedia(qZoneShareContent);
        // WX
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(shareContent);
        weiXinShareContent.setTargetUrl(infoUrl);
        weiXinShareContent.setTitle(title);
        weiXinShareContent.setShareImage(image);
        controller.setShareMedia(weiXinShareContent);
        // Circle
        String shareStr = shareContent + " " + infoUrl;
        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setShareContent(shareStr);
        circleShareContent.setTitle(title);
        circleShareContent.setTargetUrl(infoUrl);
        circleShareContent.setShareImage(image);
        controller.setShareMedia(circleShareContent);
        // Sina
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        sinaShareContent.setShareContent(shareStr);
        sinaShareContent.setTargetUrl(infoUrl);

        image.setTargetUrl(infoUrl);

        // An avatar URL starting with "http" makes Sina use the bundled banner; a local avatar, or
        // the default icon, is used as is.
        if (headerInco != null && headerInco.startsWith("http")) {
            sinaShareContent.setShareImage(new UMImage(context, R.drawable.default_tag_banner));
        } else {
            sinaShareContent.setShareImage(image);
        }
        controller.setShareMedia(sinaShareContent);
        return controller;
    }

    /**
     * Works like startLuyouShare, but the caller supplies the share text and it goes through the
     * AR builder. The thumbnail made from videoPath is deleted on completion before the caller's
     * listener runs.
     */
    public static void startARShare(Activity activity, SHARE_MEDIA media, String title, String videoPath, String shareStr, String url, final SocializeListeners.SnsPostListener listener) {
        LogUtils.d("media : " + media + ",url : " + url);
        // If no thumbnail is produced, the AR builder uses the logo and nothing is deleted later.
        final String picPath = AndroidUtils.createVideoThumbnail(videoPath, true);
        UMSocialService controller = createARShareController(activity, title, picPath, url, shareStr);
        controller.postShare(activity, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int stCode, SocializeEntity entity) {
                if (!TextUtils.isEmpty(picPath)) {
                    new File(picPath).delete();
                }
                if (listener != null) {
                    listener.onComplete(media, stCode, entity);
                }
            }
        });

    }

    /**
     * Takes the share text as given instead of formatting a template. QQ, Qzone and WeChat get it
     * alone, while Moments and Sina build their text from the title and it.
     */
    private static UMSocialService createARShareController(Activity context, String title, String picPath, String videoUrl, String specialShareStr) {
        final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.shareVideo", RequestType.SOCIAL);
        controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        addQQAndQzone(context);
        addWXAndCircle(context);
        UMImage image;
        if (picPath == null || picPath.equals("") || picPath.equals("null")) {
            image = new UMImage(context, R.drawable.logo);
        } else {
            image = new UMImage(context, picPath);
        }
        // 配置各个分享平台
        // QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(specialShareStr);
        qqShareContent.setTargetUrl(videoUrl);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(image);
        controller.setShareMedia(qqShareContent);
        // Qzone
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setShareContent(specialShareStr);
        qZoneShareContent.setTitle(title);
        qZoneShareContent.setShareImage(image);
        controller.setShareMedia(qZoneShareContent);
        // WX
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(specialShareStr);
        weiXinShareContent.setTargetUrl(videoUrl);
        weiXinShareContent.setTitle(title);
        weiXinShareContent.setShareImage(image);
        controller.setShareMedia(weiXinShareContent);
        // Circle
        String shareStr = title + specialShareStr;
        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setShareContent(shareStr);
        circleShareContent.setTitle(title);
        circleShareContent.setTargetUrl(videoUrl);
        circleShareContent.setShareImage(image);
        controller.setShareMedia(circleShareContent);
        // Sina
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        sinaShareContent.setShareContent(shareStr + " " + videoUrl);
        sinaShareContent.setTargetUrl(videoUrl);
        image.setTargetUrl(videoUrl);

        // Same rule as the other builders: a picPath starting with "http" gives Sina the bundled
        // banner.
        if (picPath != null && picPath.startsWith("http")) {
            sinaShareContent.setShareImage(new UMImage(context, R.drawable.default_tag_banner));
        } else {
            sinaShareContent.setShareImage(image);
        }
        controller.setShareMedia(sinaShareContent);
        return controller;
    }

}
