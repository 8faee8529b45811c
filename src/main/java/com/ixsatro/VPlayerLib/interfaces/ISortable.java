/*
 * Declares one method taking an int sort selector; implementers define the ordering.
 */
package com.ixsatro.VPlayerLib.interfaces;

public interface ISortable {
    public void sortBy(int SortLetter);
}
