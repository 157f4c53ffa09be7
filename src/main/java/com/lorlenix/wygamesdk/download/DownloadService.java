/*
 * Downloads an APK through the system DownloadManager and opens the package installer once the
 * download has finished. onCreate registers a receiver for download-complete broadcasts, and
 * onDestroy unregisters it. onStartCommand reads the URL extra and, on a worker thread, queues the
 * request into the public Downloads directory, storing the manager and the download id in fields.
 * On each broadcast, onDownloadComplete looks up that stored id. On success it rebuilds the same
 * file path from the URL's last segment, starts the installer and stops the service; on failure it
 * only stops.
 */
package com.lorlenix.wygamesdk.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.io.File;

public class DownloadService extends Service {
    private long downloadId;
    private String downloadUrl;
    /**
     * Volatile because startDownload assigns it on the worker thread while the receiver reads it
     * on the main thread; it stays null until the first request is queued.
     */
    private volatile DownloadManager downloadManager;
    /**
     * The broadcast's own download id extra is never read; the stored downloadId decides which row
     * is checked.
     */
    private BroadcastReceiver downloadReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };

    private void onDownloadComplete() {
        if (downloadManager == null) return;//下载尚未加入队列
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // If no row matches the id, nothing happens and the service keeps running; the cursor is
        // closed on both paths.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                        getAbsolutePath()+ File.separator+downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                File file = new File(filePath);
                installApk(file);
                stopSelf();
            } else if (DownloadManager.STATUS_FAILED == status) {
                stopSelf();
            }
        }
        cursor.close();
    }

    /**
     * 安装
     */
    private void installApk(File apkFile) {
        // A missing file skips the install silently, but the caller still stops the service.
        if (!apkFile.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ResUtils.getContext(), ResUtils.getContext().getPackageName()+".fileprovider", apkFile);
            // The read grant lets the installer open the content URI; NEW_TASK allows
            // startActivity from a non-Activity context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            uri = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        ResUtils.getContext().startActivity(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册下载广播
        registerReceiver(downloadReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The superclass call on the last line returns START_STICKY, which is why a restart with a
        // null intent has to be handled here.
        if (intent == null) {//被系统重启时没有 intent，也就没有下载地址
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The extra's key comes from a string resource, so the starter must put the URL
                // under that same resource value; each start overwrites downloadUrl and
                // downloadId, so only the latest download is tracked.
                downloadUrl = intent.getStringExtra(ResUtils.getString(ResUtils.getResId("wy_key_download_url", "string")));
                LogUtils.debug("下载地址："+downloadUrl);
                startDownload();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(downloadUrl));
        //漫游时不允许下载
        request.setAllowedOverRoaming(false);
        //设置文件的MIME类型
        MimeTypeMap mimeTypeMap= MimeTypeMap.getSingleton();
        // The MIME type is taken from the URL's file extension; an unknown extension yields null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        //在通知栏展示下载的进度条和完成后通知的方式 （下载中显示，可见，完成后影藏，不显示）
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //是否在 Downloads 文件夹可见
        request.setVisibleInDownloadsUi(true);
        //保存到外置存储的 download 文件夹下
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadUrl.substring(downloadUrl.lastIndexOf("/")));

        // The manager is stored before enqueue, so a broadcast arriving in between finds it
        // non-null while downloadId may still hold its previous value.
        downloadManager = (DownloadManager) ResUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        //添加到下载队列中
        downloadId=downloadManager.enqueue(request);
        ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_download_start", "string")));
    }
}
