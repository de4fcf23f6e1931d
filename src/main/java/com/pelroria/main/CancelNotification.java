/*
 * A broadcast receiver that, on any broadcast, gets the notification service and calls
 * cancelDownload(true) on a newly created DownloadFileFromURL.
 */
package com.pelroria.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the running file download when the broadcast is received.
 */
public class CancelNotification extends BroadcastReceiver
{
    CancelNotification context = CancelNotification.this;
    NotificationManager notificationManager;
    DownloadUploadUtility.DownloadFileFromURL downloader;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh instance is made on each broadcast rather than kept between broadcasts.
        downloader = new DownloadUploadUtility.DownloadFileFromURL();
        downloader.cancelDownload(true);
    }
}
