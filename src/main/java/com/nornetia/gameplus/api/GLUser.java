package com.nornetia.gameplus.api;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLUserCB;

/**
 * GL用户
 *
 */
public abstract class GLUser {

	public String id;

	public String name;

	public String portrait;

	public String sex;

	public String points;

	public String level;

	public String newMsgCount;

	public String gCoinCount;

	public abstract void getLoginUser(GLUserCB callback);

	public abstract void getNewMessageCount(GLUserCB callback);

	public abstract void getGCoinCount(GLUserCB callback);

	public abstract void validateUser(String sid, GLBooleanCB callback);

}
