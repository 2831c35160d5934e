/*
 * Turns user-related requests into GLUser results: each invoke method queues a GLRequest whose
 * onSuccess binds the response's "data" entry to a model with JsonUtils.bindData, copies the
 * needed values into a new GLUserImpl and passes it to the callback. Any failure reported by
 * GLRequest becomes a fixed error message. Counts are delivered as strings in newMsgCount or
 * gCoinCount, with the other GLUser fields left at their defaults.
 */
package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.GLUserImpl;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.model.User;
import com.nornetia.gameplus.model.Wallet;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  GL用户接口调用封装
 *
 */
public class GLUserInvoker {

    public static void invokeForLoginUserInfo(final GLUserCB callback, String uri) {
        GLRequestExecutor.doAsync(new GLRequest(uri) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
            	Object profileData = data.get("data");
                Profile profile = JsonUtils.bindData(profileData, Profile.class);
                GLUser glUser = GLUserInvoker.convert(profile);
                if (glUser != null) {
                    callback.onSuccess(glUser);
                } else {
                    callback.onFailure("No data response from server.");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                // The server's error map is not passed on; callers only get this fixed message.
                callback.onFailure("Server response error.");
            }
        });
    }

    /**
     * A null list maps to null; otherwise each User is converted in order into a list of the same
     * size.
     */
    private static List<GLUser> convert(List<User> userList) {
        List<GLUser> glUsers = null;
        if (userList == null) {
            glUsers = null;
        } else {
            glUsers = new ArrayList<GLUser>(userList.size());
            for (User user : userList) {
                glUsers.add(convert(user));
            }
        }
        return glUsers;
    }

    /**
     * Copies id, nickname, avatar, sex, points and level field by field; the Profile overload
     * below does the same for a profile.
     */
    private static GLUser convert(User user) {
        GLUser glUser = new GLUserImpl();
        glUser.id = user.getUserid();
        glUser.name = user.getNickname();
        glUser.portrait = user.getAvatar();
        glUser.sex = user.getSex();
        glUser.points = user.getPoints();
        glUser.level = user.getLevel();
        return glUser;
    }

    public static GLUser convert(Profile profile) {
        GLUser glUser = new GLUserImpl();
        glUser.id = profile.getUserid();
        glUser.name = profile.getNickname();
        glUser.portrait = profile.getAvatar();
        glUser.sex = profile.getSex();
        glUser.points = profile.getPoints();
        glUser.level = profile.getLevel();
        return glUser;
    }

    public static void invokeForLoginUserMessageCount(final GLUserCB callback, String uri) {
        GLRequestExecutor.doAsync(new GLRequest(uri) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                Object msgNumObject = data.get("data");
                Profile msgNumProfile = JsonUtils.bindData(msgNumObject, Profile.class);
                // The total sums private-message, system-notice and friend-invite counts; a
                // missing or non-numeric count adds 0 because Integer.parseInt throws
                // NumberFormatException for both, so "3", "x" and "2" give 5.
                int mNewMsgCount = 0;
                try {
                    mNewMsgCount = mNewMsgCount + Integer.parseInt(msgNumProfile.getMsgcount());
                } catch (NumberFormatException e) {
                }
                try {
                    mNewMsgCount = mNewMsgCount + Integer.parseInt(msgNumProfile.getSysnoticenum());
                } catch (NumberFormatException e) {
                }
                try {
                    mNewMsgCount = mNewMsgCount + Integer.parseInt(msgNumProfile.getFriendinvitenum());
                } catch (NumberFormatException e) {
                }
                // Only newMsgCount is filled; the profile fields of this GLUser stay unset.
                GLUser glUser = new GLUserImpl();
                glUser.newMsgCount = String.valueOf(mNewMsgCount);
                callback.onSuccess(glUser);
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                callback.onFailure("Server response error.");
            }

        });
    }

    public static void invokeForGCoinCount(final GLUserCB callback, String uri) {
        GLRequestExecutor.doAsync(new GLRequest(uri) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                Object wallerObject = data.get("data");
                Wallet wallet = JsonUtils.bindData(wallerObject, Wallet.class);
                // A missing or non-numeric G value yields "0" rather than a failure.
                int gCoinCount = 0;
                try {
                    gCoinCount = gCoinCount + Integer.parseInt(wallet.getG());
                } catch (NumberFormatException e) {
                }
                GLUser glUser = new GLUserImpl();
                glUser.gCoinCount = String.valueOf(gCoinCount);
                callback.onSuccess(glUser);
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                callback.onFailure("Server response error.");
            }

        });
    }

    /**
     * Validity comes from GLRequest's response-code check: a "100"-prefixed code gives
     * onSuccess(true), and anything else is reported through onFailure, never as onSuccess(false).
     */
    public static void invokeValidateUser(final String sid, final GLBooleanCB callback, String uri) {
        GLRequestExecutor.doAsync(new GLRequest(uri) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                callback.onSuccess(true);
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                callback.onFailure("Server response error.");
            }

        });
    }

}
