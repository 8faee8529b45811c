/*
 * Result whose data is a plain ArrayList of ModuleSwitch entries.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.ModuleSwitch;

import java.util.ArrayList;

public class SwitchResultList extends Result<ArrayList<ModuleSwitch>>{


}
