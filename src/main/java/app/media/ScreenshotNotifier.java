/*
 * Watches the screenshot folders under Pictures and DCIM on external storage and posts a
 * notification for each file created there. startWatching builds one FileObserver per folder; a
 * CREATE event joins the folder path with the file name and passes it to
 * showScreenshotNotification. Every notification uses id 0xFFFF, so a newer screenshot replaces
 * the previous one. Its buttons send broadcasts carrying the path and that id, and tapping the
 * body opens PaintMainActivity with the path.
 */
package app.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.selsavan.point.MyApplication;
import com.evrarel.touchmaster.R;
import com.paint.PaintMainActivity;

import app.util.BitmapUtils;
import app.util.Logger;

public class ScreenshotNotifier {
    private ScreenshotObserver dcimObserver;
    private ScreenshotObserver pictureObserver;

    /**
     * Public, and created lazily by getInstance.
     */
    public static ScreenshotNotifier instance;

    private ScreenshotNotifier(){
    }

    public static ScreenshotNotifier getInstance(){
        if(instance == null){
            synchronized(ScreenshotNotifier.class){
                instance = new ScreenshotNotifier();
            }
        }

        return instance;
    }

    /**
     * When called from onEvent, this runs on the FileObserver background thread. A failed
     * thumbnail decode leaves bitmap null, and the image view then keeps whatever the layout gives
     * it.
     */
    public void showScreenshotNotification(String path){
        Logger.logInfo("------------" + path);
        Context context = MyApplication.getInstance();
        Bitmap bitmap = null;
        try{
            bitmap = BitmapUtils.decodeThumbnail(path, 400);
        }catch(Exception e){
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(context.getString(R.string.str_success_screen_shot));
        builder.setContentText(context.getString(R.string.str_screen_shot_path));
        builder.setTicker(context.getString(R.string.str_success_screen_shot));
        builder.setSmallIcon(R.drawable.icon_luancher);
        // Red light, 1000 ms on and 1000 ms off.
        builder.setLights(0xFFFF0000, 1000, 1000);
        builder.setAutoCancel(true);
        // Only vibration is left to the defaults, so the lights and sound set here are used.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setSound(Uri.parse("file:///system/media/audio/ui/MessageIncoming.ogg"));

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_screenshot_layout);
        // The custom layout is set only as the expanded view; the collapsed view uses the title
        // and text set above.
        builder.setCustomBigContentView(remoteViews);

        if(bitmap != null){
            remoteViews.setImageViewBitmap(R.id.iv_screen_shot, bitmap);
        }

        Intent shareIntent = new Intent("com.evrarel.touchmaster.notification.SHARE");//use custom action
        shareIntent.putExtra("filePath", path);
        shareIntent.putExtra("noti_id", 0xFFFF);
        // All three broadcasts use request code 0 with FLAG_UPDATE_CURRENT; their different
        // actions keep them separate PendingIntents, and each new notification replaces the extras
        // with the newest path.
        PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_notification_share, sharePendingIntent);

        Intent paintIntent = new Intent("com.evrarel.touchmaster.notification.PAINT");
        paintIntent.putExtra("filePath", path);
        paintIntent.putExtra("noti_id", 0xFFFF);
        PendingIntent paintPendingIntent = PendingIntent.getBroadcast(context, 0, paintIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_notification_paint, paintPendingIntent);

        Intent deleteIntent = new Intent("com.evrarel.touchmaster.notification.DELETE");
        deleteIntent.putExtra("filePath", path);
        deleteIntent.putExtra("noti_id", 0xFFFF);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_notification_delete, deletePendingIntent);

        Intent viewIntent = new Intent(context, PaintMainActivity.class);
        // NEW_TASK is needed to start an activity from the application context;
        // EXCLUDE_FROM_RECENTS keeps it out of the recent tasks list.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        viewIntent.putExtra("extra_background", path);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        notificationManager.notify(0xFFFF, builder.build());
    }

    /**
     * watchedDir must end with a slash because onEvent appends the file name directly;
     * startWatching supplies one.
     */
    private class ScreenshotObserver extends FileObserver {
        String watchedDir;

        public ScreenshotObserver(String watchDir, int eventCodes) {
            super(watchDir, eventCodes);
            watchedDir = watchDir;
        }

        @Override
        public void onEvent(int event, String path) {
            // Only an event value exactly equal to CREATE is handled; every other value is
            // ignored.
            switch(event){
                case FileObserver.CREATE:
                    String newPath = watchedDir + path;
                    showScreenshotNotification(newPath);
                    Logger.logInfo("---------path:" + newPath);
                    break;
            }
        }
    }

    public void startWatching(){
        String watchPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Screenshots/";
        String dcimPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Screenshots/";
        pictureObserver = new ScreenshotObserver(watchPath, FileObserver.CREATE);
        dcimObserver = new ScreenshotObserver(dcimPath, FileObserver.CREATE);
        pictureObserver.startWatching();
        dcimObserver.startWatching();
    }

    /**
     * The null checks let this run before startWatching has ever been called.
     */
    public void stopWatching(){
        if(pictureObserver != null)
            pictureObserver.stopWatching();
        if(dcimObserver != null)
            dcimObserver.stopWatching();
    }
}
