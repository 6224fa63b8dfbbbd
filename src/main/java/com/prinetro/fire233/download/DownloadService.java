/*
 * Streams one URL into a file named after the URL's last path segment. It posts a
 * DownloadProgressInfo after each chunk and a DownloadBaseInfo when the stream ends. stopDownload
 * only raises a volatile flag, which the copy loop checks before each read. An IOException sets
 * the same flag, and whenever the flag is set at the end, the file is deleted and no completion
 * event is posted.
 */
package com.prinetro.fire233.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import de.greenrobot.event.EventBus;

/**
 * Downloads a URL into a folder on its own thread, posting its progress and its end on EventBus.
 * Stopped, or failed, it drops the partial file and posts nothing more.
 */
public class DownloadService extends Thread {

    public static class DownloadProgressInfo {
        public final float progressPercent;
        public final long currentSize;

        public DownloadProgressInfo(float progressPercent, long currentSize) {
            this.progressPercent = progressPercent;
            this.currentSize = currentSize;
        }
    }

    private final String mUrl;
    private final File mFolder;
    private volatile boolean mStopped = false;

    public DownloadService(String url, File folder) {
        mUrl = url;
        mFolder = folder;
    }

    public void stopDownload() {
        mStopped = true;
    }

    @Override
    public void run() {
        // .../game.zip gives game.zip; a URL with no slash keeps the whole string, since
        // lastIndexOf gives -1.
        String fileName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
        File file = new File(mFolder, fileName);
        try {
            URLConnection connection = new URL(mUrl).openConnection();
            // Is -1 when the server sends no length, which makes the posted percent negative.
            long totalSize = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long currentSize = 0;
                int count;
                while (!mStopped && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    currentSize += count;
                    // Posted on this download thread. As an example, 8192 bytes of 81920 give 10f.
                    EventBus.getDefault().post(
                            new DownloadProgressInfo(100f * currentSize / totalSize, currentSize));
                }
            }
        } catch (IOException e) {
            Log.e("DownloadService", "download failed: " + mUrl, e);
            mStopped = true;
        }
        if (mStopped) {
            file.delete();
            return;
        }
        // The trailing separator lets a receiver join baseFilePath and baseFileName directly.
        EventBus.getDefault().post(new DownloadBaseInfo(mFolder.getPath() + File.separator, fileName));
    }
}
