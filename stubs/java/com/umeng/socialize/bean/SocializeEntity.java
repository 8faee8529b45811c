// Stand-in for com.umeng.socialize.bean.SocializeEntity (Umeng social SDK 4.x, not served by any registry): the
// share controller's descriptor, handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
