/*
 * Paged Result of CollectVideo items wrapped in a ResultList, read through two accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.CollectVideo;

import java.util.ArrayList;

public class CollectVideoResult extends Result<ResultList<CollectVideo>> {

    public int getTotalCount() {
        if (isSuccess()) {
            ResultList<CollectVideo> list = this.getResult_data();
            return list != null ? list.getCount() : 0;
        }
        return 0;
    }

    /**
     * Returns null, not an empty list, on failure or missing data, so callers must check for null.
     */
    public ArrayList<CollectVideo> getList() {
        if (isSuccess()) {
            ResultList<CollectVideo> list = this.getResult_data();
            return list != null ? list.getResult() : null;
        }
        return null;
    }

}
