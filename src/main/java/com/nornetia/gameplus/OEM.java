package com.nornetia.gameplus;

/**
 * 分发渠道号类
 *
 */
public class OEM {

    /**
     * Distribution channel type.
     */
    public static final String TYPE = "ggg";
    
}
