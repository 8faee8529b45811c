/*
 * Result carrying one VideoDetail; getVideoDetail returns it only when the code is success,
 * otherwise null.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.VideoDetail;

public class VideoDetailResult extends Result<VideoDetail> {

    public VideoDetail getVideoDetail() {
        if (isSuccess()) {
            VideoDetail detail = this.getResult_data();
            return detail != null ? detail : null;
        }
        return null;
    }

}
