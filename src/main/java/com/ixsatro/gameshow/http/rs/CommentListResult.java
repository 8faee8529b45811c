/*
 * Result holding Comment items inside a ResultList, with success-guarded accessors for the items
 * and the count.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Comment;

import java.util.ArrayList;

public class CommentListResult extends Result<ResultList<Comment>> {

    public ArrayList<Comment> getList() {
        if (isSuccess()) {
            ResultList<Comment> list = this.getResult_data();
            return list != null ? list.getResult() : null;
        }
        return null;
    }

    /**
     * Yields 0 when the code is not success or no ResultList was received.
     */
    public int getTotalCount() {
        if (isSuccess()) {
            ResultList<Comment> list = this.getResult_data();
            return list != null ? list.getCount() : 0;
        }
        return 0;
    }
}
