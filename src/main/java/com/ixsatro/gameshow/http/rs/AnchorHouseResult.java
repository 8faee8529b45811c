/*
 * Result carrying one AnchorHouse; getAnchorHouse yields it only when the code is success, else
 * null.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.AnchorHouse;

public class AnchorHouseResult extends Result<AnchorHouse> {

	public AnchorHouse getAnchorHouse() {
		if (isSuccess()) {
			AnchorHouse anchorHouse = getResult_data();
			return anchorHouse != null ? anchorHouse : null;
		}
		return null;
	}

}
