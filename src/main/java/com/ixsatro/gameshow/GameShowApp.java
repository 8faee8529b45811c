/*
 * Application subclass that publishes itself through a static reference set in its constructor.
 * During onCreate it configures the core and player libraries, registers activity lifecycle
 * callbacks, starts RecorderService and calls ACRAUtil.init. It also saves the user profile to the
 * "user_pref" SharedPreferences file in setUser and rebuilds a User from it in getUser_2.
 * Controller calls getUser_2 when it is first created, to restore a login. onTerminate unregisters
 * the callbacks and stops the service.
 */
package com.ixsatro.gameshow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dordero.core.LYCore;
import com.dordero.core.RecorderService;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.VPlayerLib.VPlayerLibInstance;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ACRAUtil;

public class GameShowApp extends Application {

    private static GameShowApp thiz;
    private ActivityLifecycleCallbacks mActivityLifecycleCallback;
    private Intent service;
    /** 是否已登陆 */
    public boolean isLogin = false;
    public boolean isLoad = false;

    public String imgurl;

    public GameShowApp() {
        // Set in the constructor, before onCreate, so getInstance() is non-null from the moment
        // the framework creates the application object.
        thiz = this;
    }

    public static GameShowApp getInstance() {
        return thiz;
    }

    public static Context getContext() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        LogUtils.d("onCreate");
        // The player library receives the app context before any other setup runs.
        VPlayerLibInstance.registerAppContext(this);
        LYCore.setChannel(this, "YOUR_CHANNEL_ID", "YOUR_CHANNEL_KEY");
        LYCore.setAppToken(this, "YOUR_APP_ID", "YOUR_APP_TOKEN");
        LYCore.setPlatform(this, "app");
        LYCore.appInitialize(this);
        LYCore.USE_BAIDU_STAT = false;
        // Creating the Controller here loads the saved user before any activity starts, and the
        // callbacks below capture this instance.
        final Controller controller = Controller.getInstance(this);
        mActivityLifecycleCallback = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.d("activity-" + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.d("activity-" + activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtils.d("activity-" + activity.getLocalClassName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtils.d("activity-" + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtils.d("activity-" + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtils.d("activity-" + activity.getLocalClassName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each newly created activity becomes Controller's current activity. The other
                // callbacks only log, so a destroyed activity stays referenced until the next one
                // is created.
                controller.setActivity(activity);
                LogUtils.d("activity-" + activity.getLocalClassName());
            };

        };
        registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
        // The intent is kept in a field so onTerminate can stop the same service.
        service = new Intent(this, RecorderService.class);
        startService(service);
        super.onCreate();
        ACRAUtil.init(this);

    }

    @Override
    public void onTerminate() {
        if (mActivityLifecycleCallback != null) {
            unregisterActivityLifecycleCallbacks(mActivityLifecycleCallback);
        }
        stopService(service);
        super.onTerminate();
    }

    public User getUser_2() {
        // Missing keys give defaults, so a fresh install yields uid 0 and empty strings, which
        // Controller treats as not logged in.
        SharedPreferences sp = getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        User user = new User();
        user.setOpenid(sp.getString("qq_open_id", ""));;
        user.setUid(sp.getInt("uid", 0));
        user.setUsername(sp.getString("username", ""));
        user.setUserpwd(sp.getString("userpwd", ""));
        user.setMobile(sp.getString("mobile", ""));

        user.setUsername(sp.getString("username", ""));
        user.setNick(sp.getString("nick", ""));
        user.setNature(sp.getInt("nature", 0));
        user.setSex(sp.getInt("sex", 0));
        user.setBirthday(sp.getLong("birthday", 0L));
        user.setHead_image_url(sp.getString("head_image_url", ""));
        user.setSignature(sp.getString("signature", ""));
        user.setAnchor_id(sp.getInt("anchor_id", 0));

        return user;
    }

    public void setUser(User user) {
        // A null user is ignored and nothing is written.
        if (user != null) {
            // The uid is also stored as a long under "app_userId" through PreferencesUtils,
            // separately from user_pref.
            PreferencesUtils.putLong(thiz, "app_userId", user.getUid());
            LogUtils.i("tag", "=====================>>>>set user");
            SharedPreferences sp = getSharedPreferences("user_pref", Context.MODE_PRIVATE);
            Editor editor = sp.edit();

            editor.putString("qq_open_id", user.getOpenid());
            editor.putString("mobile", user.getMobile());

            editor.putInt("uid", user.getUid());
            editor.putString("username", user.getUsername());

            String userpwd = user.getUserpwd();
            // An empty or null password keeps any previously saved userpwd, so a profile update
            // without a password leaves the stored one in place.
            if (!TextUtils.isEmpty(userpwd)) {
                editor.putString("userpwd", userpwd);
            }

            editor.putString("nick", user.getNick());
            editor.putInt("nature", user.getNature());
            editor.putInt("sex", user.getSex());
            editor.putLong("birthday", user.getBirthday());
            editor.putString("head_image_url", user.getHead_image_url());
            editor.putString("signature", user.getSignature());
            editor.putInt("anchor_id", user.getAnchor_id());

            // commit() writes synchronously before returning, so a getUser_2 call right after sees
            // the new values.
            editor.commit();
        }

    }
}
