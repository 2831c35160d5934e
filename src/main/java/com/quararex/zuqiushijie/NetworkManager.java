/*
 * Returns the hardware address of the first non-loopback interface that has one, as two-digit
 * lowercase hex bytes joined by colons. Any exception is printed, and the method then returns an
 * empty string.
 */
package com.quararex.zuqiushijie;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络相关信息
 */
public class NetworkManager {

	/**
	 * 本机物理地址（aa:bb:cc:dd:ee:ff），没有时返回空串
	 */
	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (ni.isLoopback() || mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0)
						sb.append(':');
					// %02x prints a negative byte as unsigned, e.g. bytes 10 and -1 become
					// "0a:ff".
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
