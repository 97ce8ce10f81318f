/*
 * Names the app's folder on external storage, checks whether that storage is mounted, and turns a
 * content Uri into a file path through the media DATA column.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class FileUtil {

    // 应用在外部存储上的目录（拍照、下载）
    public static String appStorageBootPath = Environment.getExternalStorageDirectory() + "/exampleco/live/";

    public static boolean isExistSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * content Uri 对应的文件路径
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor or one with no rows leaves the result null, so callers must handle null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
