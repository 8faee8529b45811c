/*
 * Paged Result of IndexRecommendVideo entries in a ResultList, with accessors guarded by the
 * success code.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.IndexRecommendVideo;

import java.util.ArrayList;

public class IndexRecommendVideoResult extends Result<ResultList<IndexRecommendVideo>> {

    /**
     * Gives null, not an empty list, when the code is not success or no ResultList arrived.
     */
    public ArrayList<IndexRecommendVideo> getList() {
        if (isSuccess()) {
            ResultList<IndexRecommendVideo> list = this.getResult_data();
            return list != null ? list.getResult() : null;
        }
        return null;
    }

    public int getTotalCount() {
        if (isSuccess()) {
            ResultList<IndexRecommendVideo> list = this.getResult_data();
            return list != null ? list.getCount() : 0;
        }
        return 0;
    }

}
