package com.ixsatro.gameshow.rec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.dordero.core.LYCore;
import com.dordero.core.RecordConfig;
import com.dordero.core.RecordManager;
import com.dordero.core.ShareManager;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.model.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Set-up shared by the recording tests. */
final class Rec {
    private Rec() {
    }

    /**
     * Starts the recording library as GameShowApp.onCreate does on a device: external storage
     * mounted and writable. The library's singletons outlive a test under Robolectric, so the
     * previous test's are dropped first.
     */
    static Application startCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the permission and the storage state are set before appInitialize, which starts the
        // library against them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (LYCore.context != null) {
            LYCore.release(LYCore.context);
        }
        // The fields are found by name at run time. A field renamed in the library fails here, not
        // at compile time.
        ReflectionHelpers.setStaticField(ShareManager.class, "sShareManager", null);
        ReflectionHelpers.setStaticField(RecordManager.class, "manager", null);
        // Ends with "/", because the recording tests append the package name directly.
        RecordConfig.DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/";
        LYCore.appInitialize(app);
        return app;
    }

    /** Signs in (as the login screen leaves it) a user of the server. */
    static User login(int uid, String nick, String mobile, int anchorId) {
        User user = new User();
        user.setUid(uid);
        user.setNick(nick);
        user.setMobile(mobile);
        user.setAnchor_id(anchorId);
        // The user is set on both the application and the Controller, so code reading either one
        // sees the same login.
        GameShowApp.getInstance().setUser(user);
        Controller.getInstance(GameShowApp.getInstance()).setUser(user);
        return user;
    }
}
