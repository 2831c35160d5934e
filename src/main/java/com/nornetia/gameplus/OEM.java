package com.nornetia.gameplus;

/**
 * 分发渠道号类
 *
 */
public class OEM {

    /**
     * Distribution channel type, a compile-time constant inlined by classes that read it.
     */
    public static final String TYPE = "ggg";
    
}
