package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * Item of MainPageResultList. No request returns that list, so no field of it is ever read.
 */
public class MainPageChunk implements Serializable {
	/**
	 * There are no fields, so deserializing keeps nothing of the JSON.
	 */
	private static final long serialVersionUID = 1L;
}
