/*
 * Static helpers for the ScreenRecorder folder on external storage. They build timestamped video
 * and screenshot paths, list and delete files, save bitmaps as JPEG, load thumbnails with Glide,
 * measure video length, downsample images and share files. The path builders create the folder
 * when it is missing, so callers can write straight to the returned path. Both share methods turn
 * paths into content URIs under the authority "<package>.provider" and grant read permission, so a
 * FileProvider with that authority has to cover these files.
 */
package hass.kortoba.screenrecorder.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FileUtils {

    /**
     * frame(0) makes Glide decode the frame at time zero of the video. override then decodes the
     * thumbnail at 180 by 320 instead of full size.
     */
    public static void onDisPlayFrameVideo(Context context, String location, ImageView des) {
        RequestOptions requestOptions = new RequestOptions().frame(0);
        requestOptions.override(180, 320);
        Glide.with(context)
                .asBitmap()
                .load(location)
                .apply(requestOptions)
                .into(des);
    }

    /**
     * Uses the same 180 by 320 decode size as the video thumbnail, but without picking a frame.
     */
    public static void onDisPlayImage(Context context, String location, ImageView des) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(180, 320);

        Glide.with(context)
                .asBitmap()
                .load(location)
                .apply(requestOptions)
                .into(des);
    }

    public static String getDurationVideo(Context context, String path) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(path));
        // MediaPlayer.create returns null when the file cannot be opened, and the caller then gets
        // an empty string.
        if (mp == null) {
            return "";
        }
        int duration = mp.getDuration();
        mp.release();
        // Minutes are not wrapped at 60. For example, 125,000 ms gives 2 and 125 − 120 = 5, so
        // "02:05", while 3,725,000 ms gives "62:05".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Returns null when external storage is not mounted or the writing fails, otherwise the saved
     * file path.
     */
    public static String saveTempBitmap(Bitmap bitmap) {
        if (isExternalStorageWritable()) {
            return saveImage(bitmap);
        } else {
            return null;
        }
    }

    /**
     * The result of mkdirs is not checked, so the path is returned even if the folder could not be
     * created.
     */
    public static String getFolderPath() {
        String mRootPath = Environment.getExternalStorageDirectory() + "/ScreenRecorder";
        File dir = new File(mRootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static List<File> getAllFiles() {
        String mRootPath = Environment.getExternalStorageDirectory() + "/ScreenRecorder";
        Log.d("Files", "Path: " + mRootPath);
        File dir = new File(mRootPath);
        File[] files = dir.listFiles();
        if (files == null) { // để xử lý trg hợp folder chưa tồn tại
            return null;
        } else {
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove entries.
            return Arrays.asList(files);
        }
    }

    /**
     * Names are built from the time to the second, so two calls in the same second return the same
     * path.
     */
    public static String recordFileName() {
        String videoUrl = Environment.getExternalStorageDirectory() + "/ScreenRecorder/";
        File dir = new File(videoUrl);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date now = new Date();

        // Video names get a "video_" prefix, which keeps them apart from screenshots of the same
        // second.
        return videoUrl + "video_" + dateFormat.format(now) + ".mp4";
    }

    public static String screenShotFileName() {
        String screenShotUrl = Environment.getExternalStorageDirectory() + "/ScreenRecorder/";
        File dir = new File(screenShotUrl);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date now = new Date();

        // Screenshot names have no prefix. saveImage builds the same kind of name, so both can
        // point at the same file in the same second.
        return screenShotUrl + dateFormat.format(now) + ".jpg";
    }

    private static String saveImage(Bitmap finalBitmap) {
        String strPath = getFolderPath();
        File myDir = new File(strPath);

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date now = new Date();
        String fileName = dateFormat.format(now) + ".jpg";
        File file = new File(myDir, fileName);
        try {
            // An existing file of the same name is not skipped; the output stream below truncates
            // and overwrites it.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The stream is closed however the writing ends.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 100. A false result is turned into an IOException so that the
                // catch returns null.
                if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                    throw new IOException("Could not write " + file.getPath());
                out.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The file is missing or partial, so no path is returned.
            return null;
        }
        return file.getPath();

    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static Bitmap decodeImageFromFiles(String path,
                                              int width, int height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int scale = 1;
        // The scale doubles while halving once more still keeps both sides at or above the
        // request. For example, 4000×3000 asked for 1000×750 goes to 2, then 4, and stops,
        // decoding 1000×750.
        while (options.outWidth / scale / 2 >= width
                && options.outHeight / scale / 2 >= height) {
            scale *= 2;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // The first pass only read the bounds. This second pass decodes the pixels using the
        // power-of-two scale.
        options2.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options2);
    }

    public static void onShareImage(Context context, String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // getUriForFile throws IllegalArgumentException if the path is outside the provider's
        // configured paths.
        final Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(path));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Tries a plain delete, then the canonical path, then the app's private files by name only.
     * Failures are swallowed and the caller gets no result.
     */
    public static void onDeleteFile(String location, Context context) {
        File file = new File(location);
        file.delete();
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                context.deleteFile(file.getName());
            }
        }
    }

    public static void share(AppCompatActivity appCompatActivity, List<String> selectedSet) {
        // A null or empty selection does nothing, so no empty chooser is shown.
        if (selectedSet == null || selectedSet.size() == 0)
            return;
        ArrayList<Uri> uris = new ArrayList<>();
        Intent intent = new Intent();
        // The wildcard type lets videos and images be shared together in one intent.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (String path : selectedSet) { //add FileProvider.getUriForFile
            File fileIn = new File(path);
            Uri u = FileProvider.getUriForFile(appCompatActivity, appCompatActivity.getApplicationContext().getPackageName() + ".provider",
                    fileIn);
            uris.add(u);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        appCompatActivity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
