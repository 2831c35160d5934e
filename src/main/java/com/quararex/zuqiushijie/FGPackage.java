/*
 * Holder for one package entry's version, newer version and download URL; the ints default to 0
 * and the URL to an empty string.
 */
package com.quararex.zuqiushijie;

/**
 * 更新配置中的一个版本包：<package ver><newver ver/><download url/></package>
 */
public class FGPackage {
	private int packageVer = 0;
	private int newerVer = 0;
	private String downloadUrl = "";

	public int getPackageVer() {
		return packageVer;
	}

	public void setPackageVer(int packageVer) {
		this.packageVer = packageVer;
	}

	public void setNewerVer(int newerVer) {
		this.newerVer = newerVer;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
