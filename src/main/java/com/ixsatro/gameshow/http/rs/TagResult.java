/*
 * Result whose data is one Tag, with no extra accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Tag;

public class TagResult extends Result<Tag> {
}
