/*
 * Asks the server whether a newer build of the game is available and reports the answer through
 * the callback. The version code, version name and market code come from the manifest and go, with
 * the game id, into a query URL that is sent asynchronously. A success reply binds its data field
 * to a GameUpdate and passes one of its strings to onHasUpdate, and a failure calls onNoUpdate.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.content.Context;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLGameUpdateCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.GameUpdate;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ManifestUtil;

import java.net.URLEncoder;
import java.util.Map;

public class GLGameUpdateHelper {
	
    public static void checkUpdate(Context activity, final GLGameUpdateCB callback) {
        // Without a callback nobody could hear the answer, so no request is made.
        if (callback == null)
            return;
        String versionCode = ManifestUtil.getApkVersionCode(activity), uri;
        String versionName = ManifestUtil.getApkVersionName(activity);
        String channel = ManifestUtil.getMarketCode(activity);
        
        if (null == versionCode) {
        	callback.onNoUpdate("Get version code error.");
        } else {
        	uri = Config.DOMAIN + "/game.php?action=upgrade&gameid=" + GamePlus.getGameId() + "&vername="
                    + URLEncoder.encode(versionName) + "&vercode=" + versionCode + "&channel=" + channel;
        	GLRequestExecutor.doAsync(new GLRequest(uri) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    GameUpdate update = JsonUtils.bindData(map.get("data"), GameUpdate.class);
                    callback.onHasUpdate(update.getString1());
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                	callback.onNoUpdate("No update version.");
                }
            });
        }
    }
}
