/*
 * Offers static helpers for external-storage paths, directory creation and file deletion, plus a
 * photo pipeline. readPictureDegree turns a picture's EXIF orientation into degrees,
 * rotaingImageView applies that angle while capping the longer side, and saveBitmap writes the
 * result to disk. getRealFilePath maps a picked image's Uri back to a file path for that pipeline.
 * The methods share no state and need no call order.
 */
package com.branezo.geek.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件和图片工具
 */
public class FileHelper {

    /**
     * SD 卡根目录
     */
    public static String getSDDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 目录不存在时创建
     */
    public static void makeDirs(String path) {
        // The result of mkdirs is ignored, so a directory that could not be created is not
        // reported here; callers only find out when a later write fails.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns false for a null path, a missing path or a directory, because isFile is checked
     * first; only a regular file that was actually removed gives true.
     */
    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * 把图片存到 path（png 结尾存 PNG，否则 JPEG），返回保存的路径，失败返回 null
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return null;
        File file = new File(path);
        // Missing parent folders are created first, because FileOutputStream cannot open a file in
        // a folder that does not exist.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The check ignores case and looks only at the ending: "a.PNG" is saved as PNG, while
            // "a.jpg" or a name with no extension is saved as JPEG.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith("png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Quality 90 only affects JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            LogUtil.i("保存图片失败 == " + e);
            return null;
        } finally {
            // Closing in finally releases the file handle on both the success and the failure
            // path.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 读取照片拍摄时的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            // Any read failure gives 0, the same as an upright photo, so callers cannot tell an
            // unreadable file from one that needs no rotation.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation values map to angles; mirrored, transposed and unknown
            // orientations fall through to 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 旋转图片 angle 度，较长的一边超过 max 时等比缩小到 max
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap, int max) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The scale is never above 1, so small images are never enlarged: for 4000x3000 with max
        // 1000 it is 1000/4000 = 0.25, giving 1000x750 before rotation.
        float scale = Math.min(1f, (float) max / Math.max(w, h));
        // With no rotation and no shrinking, the input instance itself is returned, so a caller
        // must not recycle the input when it may also be the result.
        if (angle % 360 == 0 && scale == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Scaling is applied before rotation, and createBitmap with filter true smooths the
        // resampled pixels; a 90-degree turn of the 1000x750 example gives 750x1000.
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 由 Uri 取得文件路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain file path, the same as a file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are resolved through the image DATA column; any other scheme, an empty
            // cursor or a missing column leaves the result null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }
}
