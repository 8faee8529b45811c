/*
 * Result whose data is one RecommendAct, with no extra accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.RecommendAct;

public class RecommendActResult extends Result<RecommendAct> {
}
