/*
 * Data holder for upload details in the share package: a switch string, a token string and a list
 * of chunk identifiers, each read and written through accessors. The chunk list is stored and
 * returned as the same reference passed in.
 */
package com.dordero.core.share;

import java.util.ArrayList;

public class UploadInfo {
    private String qiniu_switch;

    private String qiniu_token;

    private ArrayList<String> chunks;

    public void setChunks(ArrayList<String> chunks) {
        this.chunks = chunks;
    }

    public ArrayList<String> getChunks() {
        return chunks;
    }

    public String getQiniu_switch() {
        return qiniu_switch;
    }

    /**
     * Only the exact string "1" turns the switch on; null, "0" or "true" all give false.
     */
    public boolean checkQiniuSwitch() {
        return "1".equals(qiniu_switch);
    }

    public void setQiniu_switch(String qiniu_switch) {
        this.qiniu_switch = qiniu_switch;
    }

    public String getQiniu_token() {
        return qiniu_token;
    }

    public void setQiniu_token(String qiniu_token) {
        this.qiniu_token = qiniu_token;
    }

}
