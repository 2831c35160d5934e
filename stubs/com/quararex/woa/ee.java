// Stand-in for the WOA sign-in service's internal class ee: string helpers.
package com.quararex.woa;

import java.util.Arrays;

public class ee {
	public static boolean c(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String a(String[] arr) {
		return Arrays.toString(arr);
	}
}
