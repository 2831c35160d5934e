/*
 * Downloads an APK from the URL in the start intent to a fixed file on external storage, showing
 * progress in one notification. onStart reads the target, version_code and game_name extras, posts
 * the notification, then runs downFile on a new thread and stops the service when it returns. The
 * worker thread reports through sendMsg to the Handler, which updates the notification on the
 * thread that created the service: code 1 carries a percentage, and codes 0, 3 and 4 remove it.
 * onDestroy sets the cancelled flag that the read loop checks after each chunk.
 */
package com.nornetia.gameplus.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import com.nornetia.gameplus.OEM;
import com.nornetia.gameplus.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloadService extends Service {
    public final static String TAG = "PushService: apk download";
    public final static String APP_FILENAME = "app.apk";
    
    /**
     * The same id is used for every call, so each notify replaces the single entry and cancel
     * removes it.
     */
    private static final int NOTIFY_ID = 0;
    private Context mContext = this;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    
    private String target;
    private int versionCode;
    private String gameName;
    /**
     * Set by onDestroy and checked by the download loop after each chunk; downFile resets it at
     * the start of each run.
     */
    private boolean cancelled;
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int rate = 0;
            switch (msg.what) {
                // Progress update; arg1 is a percentage from 0 to 100.
                case 1:
                    rate = msg.arg1;
                    RemoteViews contentView = mNotification.contentView;
                    
                    // Below 100 the title shows the downloading text formatted with the game name,
                    // and the bar shows rate out of 100.
                    if (rate < 100) {
                        int strId =ResourceUtil.getStringId(mContext,"gl_push_downloading");
                        
                        String text = getString(strId);
                        text = String.format(text, gameName);
                        contentView.setTextViewText(ResourceUtil.getId(mContext,"gl_push_title"), text);
                        contentView.setProgressBar(ResourceUtil.getId(mContext,"gl_push_progress"), 100, rate, false);
                    } else {
                        // Replaces the flags rather than adding to them, dropping
                        // FLAG_SHOW_LIGHTS, so tapping the finished notification dismisses it.
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        
                        int strId=ResourceUtil.getStringId(mContext,"gl_push_downloaded");
                        String text = getString(strId);
                        text = String.format(text, gameName);
                        contentView.setTextViewText(ResourceUtil.getId(mContext,"gl_push_title"), text);
                        contentView.setProgressBar(ResourceUtil.getId(mContext,"gl_push_progress"), 100, rate, false);
                        
                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        // Tapping opens the saved file with the package-archive MIME type so the
                        // system installer can take it; the path must match the one downFile
                        // writes.
                        i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), APP_FILENAME)), "application/vnd.android.package-archive");
                        mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                    break;
                    
                // Code 0 follows an IOException or a cancel, 3 means storage is unmounted or too
                // full, 4 means the length is unknown or zero; each just removes the notification.
                case 0:
                case 3:
                case 4:
                    mNotificationManager.cancel(NOTIFY_ID);
                    break;
            }
        }
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        
        target = intent.getStringExtra("target");
        
        try {
            // A missing or non-numeric version_code throws NumberFormatException here and stops
            // the service before any notification is shown.
            versionCode = Integer.parseInt(intent.getStringExtra("version_code"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        
        gameName = intent.getStringExtra("game_name");
        
        // Only targets starting with http, in any case and including https, together with a
        // positive version code start a download; anything else stops the service at once.
        if (target.toLowerCase().startsWith("http") && versionCode > 0) {
            setUpNotification();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // downFile blocks on network and disk, so it runs off the main thread; an
                        // IOException removes the notification through code 0.
                        downFile(target);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendMsg(0, 0);
                    }
                    stopSelf();
                }
            }.start();
            return;
        }
        
        stopSelf();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets a download in progress stop after its current chunk.
        cancelled = true;
    }
    
    private void setUpNotification() {
        int icon=ResourceUtil.getDrawableId(this,"gl_message_ggg");
        // Any OEM.TYPE other than the literal ggg switches to the snda icon.
        if (!OEM.TYPE.equals("ggg")) {
            icon = ResourceUtil.getDrawableId(this, "gl_message_snda");
        }
        
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, "", when);
        mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
        mNotification.contentView = new RemoteViews(mContext.getPackageName(), ResourceUtil.getLayoutId(this,"gl_download_notification"));
        
        // The empty Intent is a placeholder tap target until the finished state sets the install
        // intent.
        mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
        
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }
    
    private void sendMsg(int flag, int rate) {
        // obtainMessage takes a pooled Message already bound to this handler; what holds the
        // status code and arg1 the percentage.
        Message msg = handler.obtainMessage();
        msg.what = flag;
        msg.arg1 = rate;
        handler.sendMessage(msg);
    }
    
    public void downFile(String url) throws IOException {
        FileOutputStream fos = null;
        InputStream is = null;
        cancelled = false;
        
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_FILENAME;
        int downLoadFileSize = 0;
        URLConnection conn = new URL(url).openConnection();
        conn.connect();
        is = conn.getInputStream();
        
        int rate = 0;
        // getContentLength gives -1 when the server sends no length; that case sends code 4 and
        // writes nothing.
        int fileSize = conn.getContentLength();
        if (fileSize <= 0) {
            sendMsg(4, rate);
            return;
        }
        
        if (is == null) {
            throw new RuntimeException("apk cann't download :" + url);
        }
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File tmpPath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(tmpPath.getPath());
            long blockSize = stat.getBlockSize();
            // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
            // give 4,096,000, so a 5,000,000-byte APK is refused with code 3.
            long avaidableSize = stat.getAvailableBlocks() * blockSize;
            
            // not enough free space on external storage
            if (avaidableSize < fileSize) {
                sendMsg(3, rate);
                return;
            }
            
            File file = new File(filename);
            // An earlier download at the same path is removed so the new file starts empty.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(filename);
            
            // send notify
            byte[] buf = new byte[1024];
            int numread;
            int oldRate = rate;
            
            // Sends 0 first so the bar appears before any bytes arrive.
            sendMsg(1, rate);
            while (true) {
                numread = is.read(buf);
                if (numread == -1) {
                    // End of stream sends 100, which switches the notification to the finished
                    // state with the install intent.
                    rate = 100;
                    sendMsg(1, rate);
                    break;
                }
                fos.write(buf, 0, numread);
                downLoadFileSize += numread;
                // The 100L keeps the product in long arithmetic; e.g. 512,000 of 2,048,000 bytes
                // gives 25.
                rate = (int) (downLoadFileSize * 100L / fileSize);
                // Posts only when the percentage has grown by at least 5 points since the last
                // post, e.g. 0, 5, 10, which limits notification updates; 100 is left to the
                // end-of-stream branch.
                if (rate > oldRate + 4) {
                    oldRate = rate;
                    if (rate < 100)
                        sendMsg(1, rate);
                }
                
                // Cancel is checked only after a chunk is written, so one more read of up to 1024
                // bytes can happen after onDestroy.
                if (cancelled)
                    break;
            }
            
            // Code 0 removes the notification; the partial file stays on disk.
            if (cancelled)
                sendMsg(0, rate);
        } else {
            // Unmounted external storage sends code 3 and writes nothing.
            sendMsg(3, rate);
            return;
        }
        
        // Streams are closed only on paths that reach here; a close failure is just logged.
        try {
            is.close();
            fos.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
    }
}
