/*
 * Carries two counters, a general count and a focus count, with plain accessors and a toString
 * that prints both.
 */
package com.ixsatro.gameshow.model;

public class UserMsgCount {

    /**
     * An int field, so it reads 0 until set.
     */
    private int count;
    private int focus_count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFocus_count() {
        return focus_count;
    }

    public void setFocus_count(int focus_count) {
        this.focus_count = focus_count;
    }

	@Override
	public String toString() {
		return "UserMsgCount [count=" + count + ", focus_count=" + focus_count + "]";
	}

}
