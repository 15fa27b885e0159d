/*
 * Handles the actions behind notification buttons. Some share, paint over or delete a captured
 * image named by the "filePath" extra. Others stop or control audio recording and playback through
 * RecordingLayer and AudioRecorder. Every action first cancels the notification named by
 * "noti_id".
 */
package com.selsavan.point;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selsavan.point.layer.RecordingLayer;
import com.evrarel.touchmaster.R;
import com.paint.PaintMainActivity;

import java.io.File;

import app.file.FileUtils;
import app.media.AudioRecorder;
import app.util.Logger;
import app.util.QuickActions;
import app.util.ToastUtils;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.logInfo("--------------" + action);
		
		String filePath = intent.getStringExtra("filePath");
		// Without the extra the id is 0, so notification 0 is the one cancelled.
		int notificationId = intent.getIntExtra("noti_id", 0);
		
		NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
		
		// The actions are tested with separate ifs; an intent has one action, so at most one block
		// runs.
		if ("com.evrarel.touchmaster.notification.SHARE".equals(action)) {
			QuickActions.collapseStatusBar();
			Uri uri = Uri.fromFile(new File(filePath));
			 Intent shareIntent = new Intent(Intent.ACTION_SEND);
			 shareIntent.setType("image/*");
			 shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			 // The chooser is started from a receiver context, not an activity, so
			 // FLAG_ACTIVITY_NEW_TASK goes on the chooser intent itself.
			 shareIntent = Intent.createChooser(shareIntent, "\u8bf7\u9009\u62e9");
			 shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         context.startActivity(shareIntent);
		}
		
		if ("com.evrarel.touchmaster.notification.PAINT".equals(action)) {
			QuickActions.collapseStatusBar();
			Intent paintIntent = new Intent(context, PaintMainActivity.class);
			paintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			paintIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// The image path is passed to PaintMainActivity as its background.
			paintIntent.putExtra("extra_background", filePath);
            context.startActivity(paintIntent);
		}
		
		if ("com.evrarel.touchmaster.notification.DELETE".equals(action)) {
			QuickActions.collapseStatusBar();
			// The file is deleted first and then its media store entry is removed, so galleries
			// stop listing it.
			FileUtils.deleteFile(filePath);
			FileUtils.removeFromMediaStore(filePath);
			ToastUtils.showToastResource(R.string.tip_delete_success);
		}
		
		if ("com.evrarel.touchmaster.recording.STOP".equals(action)) {
			// The notification and the minimized view are removed before recording stops.
			RecordingLayer.getInstance().cancelRecordingNotification();
			RecordingLayer.getInstance().removeMinimizedView();
			AudioRecorder.getInstance().stopRecording();
		}
		if ("com.evrarel.touchmaster.recording.BACK_MAIN".equals(action)) {
			RecordingLayer.getInstance().onMinimizeClick();
		}

		if ("com.evrarel.touchmaster.playing.CLOSE".equals(action)) {
			AudioRecorder.getInstance().stopPlaying();
			RecordingLayer.getInstance().cancelPlayingNotification();
		}
		if ("com.evrarel.touchmaster.playing.START_PAUSE".equals(action)) {
			// Playback is resumed and the playing notification is shown again to reflect it.
			AudioRecorder.getInstance().resumePlayback();
			RecordingLayer.getInstance().showPlayingNotification();
		}


	}
}
