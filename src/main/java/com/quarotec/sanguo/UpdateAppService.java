/*
 * Service that shows one notification (id 0) for an app update download and mirrors its state to
 * InitresView. onStartCommand reads the title, destination path and source URL from the intent
 * extras, creates sHandler and posts the first notification. Progress values then arrive as
 * UpdateHandler messages, which call showProgress. showProgress rewrites the notification,
 * forwards the value to InitresView's handler, and stops the service on failure (-1) or completion
 * (100).
 */
package com.quarotec.sanguo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateAppService extends Service {
	private NotificationManager m_NotifMan;
	private Notification m_Notice;
	private String m_Title;
	private String m_srcFile;
	private String m_dstFile;
	/**
	 * Static so other code can post to it; it is replaced on every onStartCommand, so messages
	 * reach the most recently started instance.
	 */
	static UpdateHandler sHandler;

	public static final int MSG_PROGRESS = 0;
	public static final int MSG_FAILED = 1;

	static class UpdateHandler extends Handler {
		/**
		 * A weak reference lets the service be collected while messages are still queued; messages
		 * arriving after that are dropped.
		 */
		private WeakReference<UpdateAppService> m_wref;

		public UpdateHandler(UpdateAppService service) {
			m_wref = new WeakReference<UpdateAppService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateAppService hardref = m_wref.get();
			if (hardref != null) {
				if (msg.what == MSG_PROGRESS) {
					hardref.showProgress(msg.arg1);
				}
				if (msg.what == MSG_FAILED) {
					hardref.showProgress(-1);
				}
			}
		}
	}

	/**
	 * Takes -1 for failure, 100 for done, and any other value as an in-progress percent.
	 */
	public void showProgress(int progress) {
		if (progress == -1) {
			// Failure plays the default sound, vibration and lights, reports ERR_DOWNLOAD_APP to
			// InitresView and returns early, so -1 is never forwarded as a progress value.
			m_Notice.defaults = Notification.DEFAULT_ALL;
			m_Notice.setLatestEventInfo(this, m_Title,
					"\u66f4\u65b0\u5931\u8d25\u3002", null);
			m_NotifMan.notify(0, m_Notice);

			// tell InitresView that loading failed
			Message msg = new Message();
			msg.what = InitresView.MSG_ERROR;
			msg.arg1 = InitresView.ERR_DOWNLOAD_APP;
			InitresView.sHandler.sendMessage(msg);
			UpdateAppService.this.stopSelf();
			return;
		} else if (progress == 100) {
			m_Notice.defaults = Notification.DEFAULT_ALL;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(m_dstFile)),
					"application/vnd.android.package-archive");
			// Tapping the finished notification opens the downloaded file as an APK package
			// through ACTION_VIEW.
			PendingIntent appIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			m_Notice.setLatestEventInfo(this, m_Title,
					"\u4e0b\u8f7d\u5b8c\u6bd5\uff0c\u70b9\u51fb\u5b89\u88c5.",
					appIntent);

			// stopSelf only asks the system to stop, so execution continues and the notification
			// and the 100 message below are still sent.
			UpdateAppService.this.stopSelf();
		} else {
			// Zero defaults keep intermediate updates silent.
			m_Notice.defaults = 0;
			m_Notice.setLatestEventInfo(this, m_Title,
					"\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0..." + progress, null);
		}
		m_NotifMan.notify(0, m_Notice);
		// forward the progress to InitresView
		Message msg = new Message();
		msg.what = InitresView.MSG_UPDATE_APP;
		msg.arg1 = progress;
		InitresView.sHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(GameView.TAG, "UpdateAppService onStartCommand");
		sHandler = new UpdateHandler(this);
		// Assumes the intent carries an extras bundle; a null bundle throws here.
		m_Title = intent.getExtras().getString("title");
		m_dstFile = intent.getExtras().getString("dstFile");
		m_srcFile = intent.getExtras().getString("srcURL");
		m_NotifMan = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		m_Notice = new Notification();
		m_Notice.icon = R.drawable.ic_launcher;
		m_Notice.tickerText = m_Title;
		m_Notice.defaults = Notification.DEFAULT_ALL;
		m_Notice.setLatestEventInfo(this, m_Title,
				"\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0...0", null);
		m_NotifMan.notify(0, m_Notice);

		// START_NOT_STICKY means the system does not recreate the service if its process is
		// killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
