/*
 * Names the HTTP request headers that carry the SDK version, session id, game id, seed, skey,
 * language, channel, SDK id and phone id.
 */
package com.nornetia.gameplus.network.auth;

/**
 * The fields are static but not final, so any code can reassign a header name at runtime and every
 * later reader sees the new value.
 */
public class AuthConstants {
    
    public static String REQUEST_HEADER_VERSION = "GAMELIVE-VERSION";
    public static String REQUEST_HEADER_SID = "SID";
    public static String REQUEST_HEADER_GAME_ID = "GAME-ID";
    public static String REQUEST_HEADER_GAME_SEED = "GAME-SEED";
    public static String REQUEST_HEADER_GAME_SKEY = "GAME-SKEY";
    public static String REQUEST_HEADER_LAN = "GAMELIVE-LANG";
    public static String REQUEST_HEADER_MARKET = "GAMELIVE-CHANNEL";
    public static String REQUEST_HEADER_SDKID = "SDK-ID";
    public static String REQUEST_HEADER_PHONEID = "PHONEID";

}
