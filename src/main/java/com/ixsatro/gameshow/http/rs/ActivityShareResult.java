/*
 * Result whose data is a single ActivityShareContent, with no added behaviour.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.ActivityShareContent;

public class ActivityShareResult extends Result<ActivityShareContent> {

}
