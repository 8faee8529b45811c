/*
 * Result specialised to WelcomeInfo; isShowDownload is true only for a successful response whose
 * data is present and has a non-zero download switch.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.WelcomeInfo;

public class WelcomeInfoResult extends Result<WelcomeInfo>{

	public boolean isShowDownload(){
		if (isSuccess() && getResult_data() != null) {
			return getResult_data().getDownload_switch() != 0;
		}
		return false;
	}

	
}
