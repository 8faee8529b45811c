package com.dordero.core;

/**
 * The Enum ShareType.
 */
public enum ShareType {
	
    /** UNKNOW */
    UNKNOW(-1),
    
    /** PREING */
    PREING(1),
    
    /** PREPARED */
    PREPARED(2),
    
    /** The startupload */
    STARTUPLOAD(3),
    
    /** PROGRESS */
    PROGRESS(4),
    
    /** FINISH */
    FINISH(5),
    
    /** ERROR */
    ERROR(6),
    
    /** PAUSE */
    PAUSE(7);

    /** The status */
    public int status;

    /**
     * Instantiates a new share type.
     *
     * @param status the status
     */
    private ShareType(int status) {
        // Status codes are fixed numbers, not ordinals. UNKNOW is -1 and the rest run from 1 to 7.
        this.status = status;
    }

    /**
     * Value.
     *
     * @return the int
     */
    public int value() {
        return this.status;
    }
}
