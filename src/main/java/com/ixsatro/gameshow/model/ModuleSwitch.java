/*
 * Pairs a module code with an on/off flag, both plain integers with no validation.
 */
package com.ixsatro.gameshow.model;

public class ModuleSwitch {
	// 0：直播 1:视频
	private int module;
	// 0:否 1：是
	private int on;

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getOn() {
		return on;
	}

	public void setOn(int on) {
		this.on = on;
	}

}
