// Stand-in for the WOA sign-in service's internal class cb: the country list (name, dialling code,
// ISO code, English name, MCC).
package com.quararex.woa;

public class cb {
	public static final String[][] c = {
		{ "中国", "86", "CN", "China", "460" },
		{ "中国香港", "852", "HK", "Hong Kong", "454" },
		{ "中国澳门", "853", "MO", "Macao", "455" },
		{ "中国台湾", "886", "TW", "Taiwan", "466" },
		{ "美国", "1", "US", "United States", "310" },
		{ "加拿大", "1", "CA", "Canada", "302" },
		{ "日本", "81", "JP", "Japan", "440" },
		{ "韩国", "82", "KR", "South Korea", "450" },
		{ "新加坡", "65", "SG", "Singapore", "525" },
		{ "马来西亚", "60", "MY", "Malaysia", "502" },
		{ "英国", "44", "GB", "United Kingdom", "234" },
		{ "澳大利亚", "61", "AU", "Australia", "505" },
	};
}
