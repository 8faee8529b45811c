package com.dordero.core;

import com.google.gson.Gson;

/**
 * <p>
 * Usage: UnityMsgJsonBuiler.UnityMsgJson um_json= new
 * UnityMsgJsonBuiler().build(); <br>
 * um_json.setSeconds(1).setErrCode(1).setErrMsg("111111").create();
 * </p>
 *
 */
public class UnityMsgJsonBuiler {

    /**
     * Builds a new {@link UnityMsgJson}.
     *
     * @return the unity msg json
     */
    public UnityMsgJson build() {
        // Each call returns a new message with errCode 0 and the other fields unset.
        return new UnityMsgJson();
    }

	/**
	 * The Class UnityMsgJson.
	 */
	public class UnityMsgJson {

        /** The video id. */
        private String videoId;
        
        /** The err code. */
        private int errCode = 0;
        
        /** The err msg. */
        private String errMsg;
        
        /** The progress. */
        private float progress;
        
        /** The share url. */
        private String shareUrl;
        
        /** The seconds. */
        private int seconds;

        /**
         * Instantiates a new unity msg json.
         */
        private UnityMsgJson() {
        }

		/**
		 * Sets the video id.
		 *
		 * @param videoId
		 *            the video id
		 * @return the unity msg json
		 */
		public UnityMsgJson setVideoId(String videoId) {
            this.videoId = videoId;
            // Setters return this so calls can be chained before create().
            return this;
        }

		/**
		 * Sets the err code.
		 *
		 * @param code
		 *            the code
		 * @return the unity msg json
		 */
		public UnityMsgJson setErrCode(int code) {
            this.errCode = code;
            return this;
        }

		/**
		 * Sets the progress.
		 *
		 * @param progress
		 *            the progress
		 * @return the unity msg json
		 */
		public UnityMsgJson setProgress(float progress) {
            this.progress = progress;
            return this;
        }

		/**
		 * Sets the err msg.
		 *
		 * @param msg
		 *            the msg
		 * @return the unity msg json
		 */
		public UnityMsgJson setErrMsg(String msg) {
            this.errMsg = msg;
            return this;
        }

		/**
		 * Sets the share url.
		 *
		 * @param url
		 *            the url
		 * @return the unity msg json
		 */
		public UnityMsgJson setShareUrl(String url) {
            this.shareUrl = url;
            return this;
        }

		/**
		 * Sets the seconds.
		 *
		 * @param seconds
		 *            the seconds
		 * @return the unity msg json
		 */
		public UnityMsgJson setSeconds(int seconds) {
            this.seconds = seconds;
            return this;
        }

		/**
		 * Serializes this message to JSON.
		 *
		 * @return the JSON string
		 */
		public String create() {
            // Every private field is written. Gson leaves out null strings by default, while the
            // numeric fields always appear.
            final Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
