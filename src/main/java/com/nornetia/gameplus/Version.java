/*
 * Holds the SDK version string that GamePlus.VERSION copies.
 */
package com.nornetia.gameplus;

/**
 * 游戏加SDK版本
 *
 */
public class Version {

    public static final String VERSION = "1.1.0";
    
}
