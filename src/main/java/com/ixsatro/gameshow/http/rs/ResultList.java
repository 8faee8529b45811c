package com.ixsatro.gameshow.http.rs;

import java.util.ArrayList;

/**
 * One page of a paged list: {"count": total number of items, "result": [items of this page]}.
 */
public class ResultList<T> {

    private int count;
    private ArrayList<T> result;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<T> getResult() {
        return result;
    }

    public void setResult(ArrayList<T> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResultList [count=" + count + ", result=" + result + "]";
    }
}
