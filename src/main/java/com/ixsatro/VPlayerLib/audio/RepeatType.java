/*
 * Lists three repeat modes as plain enum constants with no behaviour attached.
 */
package com.ixsatro.VPlayerLib.audio;

public enum RepeatType {
    None,
    Once,
    All
}
