// Stand-in for com.umeng.socialize.sso.UMSsoHandler (Umeng social SDK 4.x, not served by any registry): a
// platform's handler; no platform is reached here, so adding it to the SDK changes nothing.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }
}
