/*
 * Result whose data is one ReprintDetail, with no extra accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.ReprintDetail;

public class ReprintResult extends Result<ReprintDetail> {


}
