/*
 * Shows and updates one ongoing status-bar notification per download, and re-submits interrupted
 * downloads to the download service. Notifications are keyed by the hash of the download id.
 * setNotification builds one with a custom layout and stores it, setProcess edits that stored
 * layout and posts it again, and delete cancels it and forgets it. The NotificationManager is
 * fetched lazily by setNotification, so setProcess and delete do nothing until a notification has
 * been shown once. refreshDownloadList reloads saved downloads from the database and restarts each
 * one through reStartTasks once the service binding is available.
 */
package com.obterix.move.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.db.DownloadDBUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadNotification
{
	/**
	 * Obtained on the first setNotification call that posts something; it stays null until then.
	 */
	private NotificationManager mNotifiManager;
	/**
	 * Taken from the bound connection's service; while it is null, refreshDownloadList binds first
	 * and restarts tasks only after the connection arrives.
	 */
	private DownloadService _mDownloadService;
	/**
	 * Posted notifications keyed by id.hashCode(), the same number used as the notification id, so
	 * two ids with equal hashes share one entry.
	 */
	private HashMap<Integer, Notification> notificationList = new HashMap<Integer, Notification>();
	/**
	 * Downloads loaded from the database by refreshDownloadList and replayed by reStartTasks.
	 */
	private ArrayList<DownloadData> _lstDownloadData = new ArrayList<DownloadData>();
	
	/**
	 * Holder idiom: the class loader creates INSTANCE once, on the first getInstance call.
	 */
	private static class DownloadNotificationHolder
	{
		private static final DownloadNotification INSTANCE = new DownloadNotification();
	}

	public static DownloadNotification getInstance()
	{
		return DownloadNotificationHolder.INSTANCE;
	}

	/**
	 * 设置通知
	 * @param data
	 */
	public void setNotification(DownloadData data)
	{
		// Skips null data, empty ids and downloads whose show flag is not SHOW_NOTIFICATION.
		if (data == null || TextUtils.isEmpty(data.getId()) || data.getShowNotification() != DownloadManagerService.SHOW_NOTIFICATION)
		{
			return ;
		}
		
		// A second call for an id that is already posted changes nothing; progress for it goes
		// through setProcess.
		if (!notificationList.containsKey(data.getId().hashCode()))
		{
			if (mNotifiManager == null)
				mNotifiManager = (NotificationManager)ApplicationInit.baseContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification mNotification = new Notification();
			RemoteViews mRemoteViews = new RemoteViews(ApplicationInit.baseContext.getPackageName(), R.layout.app_dowmload_notification_layout);
			
			mNotification.icon = R.drawable.icon;// icon 不能为空
			mNotification.tickerText = data.getName();
			// FLAG_NO_CLEAR keeps the user from dismissing it, so only delete removes it.
			mNotification.flags |= Notification.FLAG_NO_CLEAR;
			mRemoteViews.setTextViewText(R.id.title, data.getName());
			mRemoteViews.setImageViewResource(R.id.image, R.drawable.icon);
			mRemoteViews.setProgressBar(R.id.progressBar, 100, 0, false);
			mRemoteViews.setTextViewText(R.id.precent, "0%");
			mNotification.contentView = mRemoteViews;
			// Tapping it opens the download dialog activity with this download's type, id and
			// path.
			mNotification.contentIntent = getIntent(data.getType(), data.getId(), data.getPath());
			
			mNotifiManager.notify(data.getId().hashCode(), mNotification);
			notificationList.put(data.getId().hashCode(), mNotification);
		}
	}
	
	/**
	 * 删除通知
	 * @param idstr 数据ID
	 */
	public void delete(String idstr)
	{
		if (mNotifiManager != null && !TextUtils.isEmpty(idstr))
		{
			mNotifiManager.cancel(idstr.hashCode());
			notificationList.remove(idstr.hashCode());
		}
	}
	
	/**
	 * 更新通知内容
	 * @param idstr 数据ID
	 * @param percent 当前进度
	 */
	public void setProcess(String idstr, int percent)
	{
		if (mNotifiManager != null && !TextUtils.isEmpty(idstr) && percent % 10 == 0) // %10==0才更新，避免频繁更新UI导致卡
		{
			// Only notifications created by setNotification are found here; progress for any other
			// id is ignored.
			Notification mNotification = notificationList.get(idstr.hashCode());
			
			if (mNotification != null && mNotification.contentView != null)
			{
				RemoteViews mRemoteViews = mNotification.contentView;
				mRemoteViews.setProgressBar(R.id.progressBar, 100, percent /10, false);
				mRemoteViews.setTextViewText(R.id.precent, (percent /10) + "%");
				
				mNotification.contentView = mRemoteViews;
				mNotifiManager.notify(idstr.hashCode(), mNotification);
			}
		}
	}

	/**
	 * The id's hash is the request code, so each download gets its own PendingIntent;
	 * FLAG_UPDATE_CURRENT refreshes the extras when one with the same code already exists.
	 */
	private PendingIntent getIntent(int type, String idStr, String path)
	{
		Intent mIntent = new Intent();
		mIntent.setComponent(new ComponentName(ApplicationInit.baseContext.getPackageName(), DownloadAppDialogActivity.class.getName()));
		
		mIntent.putExtra("type", type); //下载类型
		mIntent.putExtra("idstr", idStr);//下载的文件标识
		mIntent.putExtra("path", path);//下载的文件存储路径
		
		return PendingIntent.getActivity(ApplicationInit.baseContext, idStr.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 重新激活那些下载过程中被中断的任务
	 */
	public void refreshDownloadList()
	{
		// The list is replaced on every call, so restarts use the current database contents.
		_lstDownloadData = DownloadDBUtil.getDownloadData(ApplicationInit.baseContext);
		
		if (_mDownloadService == null)
        {
        	ServiceConnection connection = new DownloadServiceConnection()
        	{
    			@Override
    			public void onConnectedListener()
    			{
    				// The service is stored before restarting, so reStartTasks sees it as non-null
    				// and later calls skip the binding.
    				_mDownloadService = this.getService();
    				reStartTasks();
    			}
    		};
    		
    		ServiceManager.getInstance().bindService(ApplicationInit.baseContext.getApplicationContext(), DownloadManagerService.class, null, connection, Context.BIND_AUTO_CREATE, true);
        }
        else
        {
        	reStartTasks();
        }
	}

	/**
	 * Requests a restart for each loaded download; a RemoteException on one entry is logged and
	 * the loop moves on to the next.
	 */
	private void reStartTasks()
	{
		if (_lstDownloadData != null && _lstDownloadData.size() > 0)
		{
			for (int i = 0; i < _lstDownloadData.size(); i++)
			{
				DownloadData data = _lstDownloadData.get(i);
				if (_mDownloadService != null && data != null)
				{
					try
					{
						_mDownloadService.reStartTask(data.getType(), data.getId(), data.getName(), 
								data.getDownloadUrl());
					}
					catch (RemoteException e)
					{
						Log.e(e);
					}
				}
			}
		}
	}
}
