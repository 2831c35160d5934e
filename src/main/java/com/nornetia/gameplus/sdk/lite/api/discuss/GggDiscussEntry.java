/*
 * Opens a detail screen in another installed app and passes it the current player's nickname, user
 * id and this game's package name. If that app is missing or older than gggMinVersionCode, it
 * shows a non-forced GggApkUpdateDialog pointing at gggDownloadUrl instead. Which hint text
 * appears depends on whether the package lookup failed or only found an old version.
 */
package com.nornetia.gameplus.sdk.lite.api.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.UUID;

public class GggDiscussEntry {
    private static String gggDownloadUrl = "http://www.market.example/client/download.cgi?marketChannel=8";
    private static String gggPackageName = "cn.ggg.market";
    private static String gggActivityName = "cn.ggg.market.activity.GameDetailV2";
    /**
     * Installed versions below this code get the update prompt. The value is also passed to the
     * dialog as its version text, "2060".
     */
    private static int gggMinVersionCode = 2060;
    public static void enter(Activity act){
        // Each call gets a new random name, so a file left by an earlier call never matches the
        // dialog's existence check.
        String filename = "ggg" + UUID.randomUUID() + ".apk";
        String hintInfo;
        boolean bIsShowTips;
        try{
            PackageManager manager = act.getPackageManager();
            PackageInfo mPackageInfo = manager.getPackageInfo(gggPackageName, PackageManager.GET_ACTIVITIES);
            // An older install shows the update hint; an absent package raises
            // NameNotFoundException and takes the catch branch with the download hint.
            if(mPackageInfo == null || mPackageInfo.versionCode < gggMinVersionCode){
                hintInfo = act.getString(ResourceUtil.getStringId(act,"gl_update_ggg"));
                bIsShowTips = true;
            }else{
                hintInfo = "";
                bIsShowTips = false;

                final Intent bIntent = new Intent();
                ComponentName comp = new ComponentName(gggPackageName, gggActivityName);
                bIntent.setComponent(comp);
                // NEW_TASK starts the other app's activity in its own task.
                bIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bIntent.putExtra("nickname",GamePlus.getNickName());
                bIntent.putExtra("uid",GamePlus.getUserId());
                bIntent.putExtra("gamePackageName",act.getPackageName());
                act.startActivity(bIntent);

            }
        }catch (PackageManager.NameNotFoundException e){
            hintInfo = act.getString(ResourceUtil.getStringId(act,"gl_update_download_ggg"));
            bIsShowTips = true;

        }

        if(bIsShowTips)
        {
            // Not forced, so the user can dismiss with cancel or the back key.
            Dialog dialog = new GggApkUpdateDialog(act, ResourceUtil.getStyleId(act, "gl_dialog_share"),
                    false, gggMinVersionCode+"", "", gggDownloadUrl,
                    hintInfo, filename);
            dialog.show();
        }
    }
}
