package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * Payload of LOAD_GAME_DOWNLOAD_PATH, the call that records a game download. Every caller passes a
 * null callback, so no field of it is ever read.
 */
public class GameDownloadInfo implements Serializable {
	/**
	 * There are no fields, so Gson skips every key of the answer when filling it.
	 */
	private static final long serialVersionUID = 1L;
}
