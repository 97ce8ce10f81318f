/*
 * Fetches the camera's photo list on a worker thread by posting a camera.listFiles command as JSON
 * to /osc/commands/execute at cameraIpAddress, then fills the list on the UI thread. The names and
 * fileUrls lists are parallel: index i in one matches index i in the other, and the click handler
 * reads both at the tapped position. The downloading flag lets one download run at a time; it is
 * cleared only when a download fails, since success finishes the activity. Network and file work
 * stay off the UI thread, and every view change is posted back with runOnUiThread.
 */
package com.welbezo.android_live.theta360;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.BaseActivity;
import com.welbezo.android_live.common.FileUtil;
import com.welbezo.android_live.theta360.network.HttpDownloadListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the photos on the RICOH THETA camera over its Wi-Fi (OSC camera.listFiles) and downloads the
 * chosen one into the app folder. The result carries its path as "imagePath"; leaving without a
 * choice gives "dismiss".
 */
public class ImageListActivity extends BaseActivity {

    /**
     * The camera's address (host or host:port) on its own Wi-Fi.
     */
    public static String cameraIpAddress = "192.168.1.1";

    private ListView imageList;
    private ProgressBar downloadProgress;
    /**
     * Shown file names; replaced wholesale on the UI thread after each listing, never edited in
     * place.
     */
    private List<String> names = new ArrayList<String>();
    private List<String> fileUrls = new ArrayList<String>();
    /**
     * Touched only on the UI thread: set by the click handler and cleared by the failure callback.
     */
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        setTitleText("相机照片");
        setBackButton(null);
        imageList = (ListView) findViewById(R.id.imageList);
        downloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One download at a time.
                if (!downloading) {
                    // Set before the thread starts, so a second tap that arrives while the first
                    // download is running is ignored.
                    downloading = true;
                    download(names.get(position), fileUrls.get(position));
                }
            }
        });
        // Runs after the click listener is set; until the listing arrives the list has no items,
        // so no tap can reach the download.
        listFiles();
    }

    /**
     * 读取相机中的照片列表
     */
    private void listFiles() {
        showProgress("正在读取相机照片");
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject parameters = new JSONObject();
                    parameters.put("fileType", "image");
                    // Asks the camera for at most 100 image entries; any further photos are not
                    // listed.
                    parameters.put("entryCount", 100);
                    parameters.put("maxThumbSize", 0);
                    JSONObject command = new JSONObject();
                    command.put("name", "camera.listFiles");
                    command.put("parameters", parameters);

                    // Host or host:port comes from the static cameraIpAddress, so it can be
                    // changed before this activity starts.
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://" + cameraIpAddress + "/osc/commands/execute").openConnection();
                    // Gives up connecting after 10 seconds; the exception then goes to the catch
                    // block and its toast.
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(command.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        body.write(buffer, 0, len);
                    }
                    in.close();
                    connection.disconnect();

                    // Expects a results object holding an entries array; a missing key or a
                    // non-JSON reply throws JSONException, which is caught below like a network
                    // failure.
                    JSONArray entries = new JSONObject(body.toString("UTF-8")).getJSONObject("results").getJSONArray("entries");
                    // Built in local lists so the fields the click handler reads change only on
                    // the UI thread, in one step.
                    final List<String> entryNames = new ArrayList<String>();
                    final List<String> entryUrls = new ArrayList<String>();
                    for (int i = 0; i < entries.length(); i++) {
                        entryNames.add(entries.getJSONObject(i).getString("name"));
                        entryUrls.add(entries.getJSONObject(i).getString("fileUrl"));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            names = entryNames;
                            fileUrls = entryUrls;
                            imageList.setAdapter(new ArrayAdapter<String>(ImageListActivity.this, android.R.layout.simple_list_item_1, names));
                            // An empty listing still sets an empty adapter and then tells the user
                            // there are no photos.
                            if (names.isEmpty()) {
                                showToast("相机中没有照片");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showToast("连接相机失败，请检查理光相机wifi");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 下载选中的照片到应用目录，完成后返回其路径
     */
    private void download(final String name, final String fileUrl) {
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.VISIBLE);
        final HttpDownloadListener listener = new HttpDownloadListener() {
            private long totalSize;

            @Override
            public void onTotalSize(long totalSize) {
                this.totalSize = totalSize;
            }

            @Override
            public void onDataReceived(final int receivedSize) {
                // Skips updates when the size is unknown (getContentLength gives -1) or 0, which
                // also avoids dividing by zero.
                if (totalSize > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The 100L makes the product long so large files don't overflow int:
                            // 512000 bytes of 2048000 gives 51200000 / 2048000 = 25 percent.
                            downloadProgress.setProgress((int) (receivedSize * 100L / totalSize));
                        }
                    });
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    // Photos go into a theta folder under the app folder; appStorageBootPath
                    // already ends with a slash.
                    File directory = new File(FileUtil.appStorageBootPath + "theta");
                    directory.mkdirs();
                    // Named after the camera's file name, so downloading the same photo again
                    // overwrites the earlier copy.
                    final File file = new File(directory, name);
                    HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    // Reported before reading so the first progress callback already has the
                    // total.
                    listener.onTotalSize(connection.getContentLength());
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int received = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        received += len;
                        // Passes the running total, not the chunk size; this runs on the worker
                        // thread, so the listener posts its view change.
                        listener.onDataReceived(received);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Callers read the saved file's absolute path from the imagePath
                            // extra.
                            setResult(RESULT_OK, new Intent().putExtra("imagePath", file.getAbsolutePath()));
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag lets the user tap another photo after a failure.
                            downloading = false;
                            downloadProgress.setVisibility(View.GONE);
                            showToast("下载照片失败");
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // The callers read "imagePath" from the result without checking it, so leaving hands "dismiss".
        setResult(RESULT_CANCELED, new Intent().putExtra("imagePath", "dismiss"));
        finish();
    }
}
