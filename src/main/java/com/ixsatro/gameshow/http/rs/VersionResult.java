/*
 * Result whose data is one VersionInfo, with no extra accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.VersionInfo;

public class VersionResult extends Result<VersionInfo> {

}
