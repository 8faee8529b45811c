// Stand-in for com.baidu.mobstat.SendStrategyEnum (Baidu Mobile Stats SDK, not served by any registry): when logs
// would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    /**
     * Only APP_START is defined in this stub; the Baidu SDK enum has further send strategies.
     */
    APP_START
}
