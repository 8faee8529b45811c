package com.ixsatro.gameshow.http.rs;

import java.util.ArrayList;

/**
 * One page of a paged list: {"count": total number of items, "result": [items of this page]}.
 */
public class ResultList<T> {

    /**
     * count is the total over all pages, not the size of this page's result.
     */
    private int count;
    private ArrayList<T> result;

    public int getCount() {
        return count;
    }

    public ArrayList<T> getResult() {
        return result;
    }
}
