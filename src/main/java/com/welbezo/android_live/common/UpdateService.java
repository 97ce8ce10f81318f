/*
 * Downloads an APK from the "url" extra of the start intent, shows its progress in an ongoing
 * notification, and then opens the package installer. onStartCommand builds the notification,
 * creates MyHandler on the calling thread's looper and starts downFile on a new thread. That
 * thread writes the file and posts messages to the handler: what 3 for progress, 2 with the
 * finished file and 4 with an error text. The handler updates or cancels the notification,
 * installs the file and stops the service. download_precent, tempFile and cancelUpdate are fields
 * shared by the two threads.
 */
package com.welbezo.android_live.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welbezo.android_live.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {


    /**
     * Assigned by the download thread. It is passed to the installer on success and deleted on
     * cancel.
     */
    private File tempFile = null;
    /**
     * When true, the copy loop stops before writing the next chunk, and the partial file is
     * deleted instead of installed.
     */
    private boolean cancelUpdate = false;
    private RemoteViews views;
    /**
     * Holds the last percentage shown. The download thread raises it and the handler reads it, and
     * it goes back to 0 once the file is complete.
     */
    private int download_precent = 0;

    private NotificationManager nm;
    private Notification notification;
    /**
     * Each notify and cancel uses this one id, so progress updates replace a single notification.
     */
    private int notificationId = 1234;
    private MyHandler myHandler;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String downloadUrl = intent.getStringExtra("url");
            // An empty url skips the notification and the download, but the service still returns
            // normally.
            if (!downloadUrl.isEmpty()) {
                nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                views = new RemoteViews(this.getPackageName(), R.layout.upgrade);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setOngoing(true)//禁止滑动删除
                        .setAutoCancel(false)
                        .setTicker(this.getString(R.string.app_name)
                                + " upgrade")//设置通知栏显示内容
                        .setWhen(System.currentTimeMillis())//设置通知时间
                        .setDefaults(Notification.DEFAULT_LIGHTS)//设置通知方式：默认灯光提醒
                        .setLargeIcon(BitmapFactory.decodeResource(
                                this.getResources(), android.R.drawable.stat_sys_download))//设置通知大图标
                        .setSmallIcon(
                                android.R.drawable.stat_sys_download)//设置通知小图标
                        .setContent(views);//将远程视图设置到通知中
                notification = mBuilder.build();
                nm.notify(notificationId, notification);

                // Service callbacks run on the main thread, so the handler processes messages
                // there, which lets the download thread update the notification and show toasts.
                myHandler = new MyHandler(Looper.myLooper(), this);
                // Shows 0% at once. The handler reads download_precent rather than the message
                // object.
                Message message = myHandler.obtainMessage(3, 0);
                myHandler.sendMessage(message);
                downFile(intent.getStringExtra("url"));
            }
            return super.onStartCommand(intent, 1, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    private void downFile(final String url) {
        new Thread() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Only spaces are escaped, becoming %20.
                    HttpGet get = new HttpGet(url.replaceAll(" ", "%20"));
                    response = httpClient.execute(get);
                    HttpEntity entity = response.getEntity();
                    long total = entity.getContentLength();
                    InputStream is = entity.getContent();

                    if (is != null) {
                        File rootFile = new File(FileUtil.appStorageBootPath + "download");
                        if (!rootFile.exists() && !rootFile.isDirectory()) {
                            rootFile.mkdir();
                        }
                        // The file name is the text after the last "/", so ".../app-1.2.apk"
                        // becomes "app-1.2.apk". Any existing file of that name is deleted, so
                        // each download starts from an empty file.
                        tempFile = new File(FileUtil.appStorageBootPath + "download", url.substring(url.lastIndexOf("/") + 1));
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        tempFile.createNewFile();
                        BufferedInputStream bis = new BufferedInputStream(is);
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                tempFile);
                        BufferedOutputStream bos = new BufferedOutputStream(
                                fileOutputStream);
                        byte[] buf = new byte[1024];
                        int len;
                        long count = 0;

                        while ((len = bis.read(buf)) != -1) {
                            if (cancelUpdate)
                                break;
                            bos.write(buf, 0, len);
                            count += len;
                            // For example, 512000 bytes out of 1024000 gives (512000 / 1024000) *
                            // 100 = 50.
                            int precent = (int) (((double) count / total) * 100);
                            // A notification is sent only after a rise of at least 5 points. If 10
                            // was last shown, 14 sends nothing and 15 sends an update and records
                            // 15.
                            if (precent - download_precent >= 5) {
                                download_precent = precent;
                                Message message = myHandler.obtainMessage(3, precent);
                                myHandler.sendMessage(message);
                                Log.d("download", "downloading...");
                            }
                        }
                        bos.flush();
                        bos.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        is.close();
                        bis.close();
                    }
                    // Only a download that ran to the end is installed. A cancelled one has its
                    // file removed.
                    if (!cancelUpdate) {
                        Message message = myHandler.obtainMessage(2, tempFile);
                        myHandler.sendMessage(message);
                    } else {
                        tempFile.delete();
                    }
                } catch (ClientProtocolException e) {
                    Message message = myHandler.obtainMessage(4, "下载更新失败");
                    myHandler.sendMessage(message);
                } catch (IOException e) {
                    Message message = myHandler.obtainMessage(4, "下载更新失败");
                    myHandler.sendMessage(message);
                } catch (Exception ex) {
                    Message message = myHandler.obtainMessage(4, "下载更新失败");
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Runs on the looper passed in and acts on message codes 0, 2, 3 and 4. Any other code is
     * ignored.
     */
    class MyHandler extends Handler {

        private Context context;

        public MyHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    // Cancels the progress notification before it launches the installer, then
                    // stops the service because its work is done.
                    case 2:
                        download_precent = 0;
                        nm.cancel(notificationId);
                        install((File) msg.obj, context);
                        UpdateService.this.stopSelf();
                        break;
                    case 3:
                        // Takes the percentage from the shared field rather than from msg.obj.
                        views.setTextViewText(R.id.tvProcess, "Download " + download_precent + "%");
                        views.setProgressBar(R.id.pbDownload, 100, download_precent, false);
                        // Assigns the changed views again and notifies with the same id, so the
                        // existing notification is redrawn.
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                        break;
                    case 4:
                        nm.cancel(notificationId);
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        UpdateService.this.stopSelf();
                        break;
                }

            }

        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
     * activity. The APK MIME type routes the file to the package installer.
     */
    private void install(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer,
                        String[] args) {
        super.dump(fd, writer, args);
    }


}
