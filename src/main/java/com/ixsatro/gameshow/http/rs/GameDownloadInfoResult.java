/*
 * Result whose data is one GameDownloadInfo, with no extra accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.GameDownloadInfo;

public class GameDownloadInfoResult extends Result<GameDownloadInfo> {

}
