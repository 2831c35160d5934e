/*
 * Lazily created singleton whose getters read straight through to FGLocalConfig's shared instance,
 * so each call returns the values from that instance's latest refresh.
 */
package com.quararex.zuqiushijie;

/**
 * 运行时数据：本地配置中的合作方与充值回调地址
 */
public class DataCacheManager {
	private static DataCacheManager sharedInstance = null;

	public static synchronized DataCacheManager getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new DataCacheManager();
		}
		return sharedInstance;
	}

	public String getCooperator_id() {
		return FGLocalConfig.getSharedInstance().getCooperator_id();
	}

	public String getPaycallurl() {
		return FGLocalConfig.getSharedInstance().getPaycallurl();
	}
}
