/*
 * Result whose data is one Video, with no extra accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Video;

public class VideoResult extends Result<Video> {



}
