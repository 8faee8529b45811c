package com.dordero.core;

/**
 * One key/value pair of extra information attached to a recording (LYCore.Recorder.setMetadata);
 * RecordManager keeps a list of them per recorded file.
 */
public class Metadata {
	private String key;
	private Object value;

	/**
	 * No setters or getters: the pair is fixed once built.
	 */
	public Metadata(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
