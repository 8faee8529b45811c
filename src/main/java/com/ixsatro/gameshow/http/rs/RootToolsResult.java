/*
 * Result whose data is a plain ArrayList of RootTool entries.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.RootTool;

import java.util.ArrayList;

public class RootToolsResult extends Result<ArrayList<RootTool>>{

}
