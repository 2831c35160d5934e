/*
 * Implements the GLUser queries by building a request URI from RequestConstant and handing it,
 * with the caller's callback, to GLUserInvoker, which delivers the result asynchronously. The
 * login-user, message-count and G-coin queries first require GamePlus.getUserId() to be non-null
 * and otherwise fail at once on the calling thread; validateUser has no such check and works from
 * the given sid alone.
 */
package com.nornetia.gameplus.api.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.network.RequestConstant;

/**
 * GL用户接口实现类
 *
 */
public class GLUserImpl extends GLUser {

    public void getLoginUser(GLUserCB callback) {
        if (GamePlus.getUserId() == null) {
            callback.onFailure("No current user info.");
            return;
        }
        String uri = RequestConstant.getMyProfile();
        GLUserInvoker.invokeForLoginUserInfo(callback, uri);
    }

    public void getNewMessageCount(GLUserCB callback) {
        if (GamePlus.getUserId() == null) {
            callback.onFailure("No current user info.");
            return;
        }
        // Unlike the profile and G-coin URIs, this one embeds the current user id.
        String uri = RequestConstant.getProfileNumData(GamePlus.getUserId());
        GLUserInvoker.invokeForLoginUserMessageCount(callback, uri);
    }

    public void getGCoinCount(GLUserCB callback) {
        if (GamePlus.getUserId() == null) {
            callback.onFailure("No current user info.");
            return;
        }
        String uri = RequestConstant.getGCoinData();
        GLUserInvoker.invokeForGCoinCount(callback, uri);
    }

    @Override
    public void validateUser(String sid, GLBooleanCB callback) {
        String uri = RequestConstant.getValidateSeesionIdUri(sid);
        GLUserInvoker.invokeValidateUser(sid, callback, uri);
    }

}
