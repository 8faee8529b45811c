/*
 * Result whose data is a plain ArrayList of Video, without ResultList wrapping.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Video;

import java.util.ArrayList;

public class RecommendVideoResult extends Result<ArrayList<Video>> {


}
