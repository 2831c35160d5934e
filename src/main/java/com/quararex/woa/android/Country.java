/*
 * Holds a country's code, name, iso, English name and mcc strings as given to the constructor;
 * only code has a getter.
 */
package com.quararex.woa.android;

public class Country {
	private String code = "";
	private String name = "";
	private String iso = "";
	private String enName = "";
	private String mcc = "";

	public Country(String code, String name, String iso, String enName, String mcc) {
		this.code = code;
		this.name = name;
		this.iso = iso;
		this.enName = enName;
		this.mcc = mcc;
	}

	// 国际电话区号，如 "86"
	public String getCode() {
		return code;
	}
}
