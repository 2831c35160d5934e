package com.nornetia.gameplus.api.callback;

import java.util.Map;

public interface GLDialogDismissCB {

	void onDismiss(Map result);

}
