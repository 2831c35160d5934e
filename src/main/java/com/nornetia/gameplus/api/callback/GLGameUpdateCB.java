package com.nornetia.gameplus.api.callback;

public interface GLGameUpdateCB {

	void onHasUpdate(String updateInfo);

	void onNoUpdate(String message);

}
