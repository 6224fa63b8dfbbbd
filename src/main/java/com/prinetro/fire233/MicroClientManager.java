/*
 * Runs the launcher's start-up for the game on one background thread. It reads the newest version
 * number from the server, then either loads the game at once or starts a download thread for the
 * package. Later steps arrive through startTask: type 5 unzips the downloaded package and records
 * its version, and type 16 stops the download. A successful version check that finds the current
 * page installed, a failed check and an install all end in loadGame, which posts status 7 with the
 * page load and status 8 with a page-finished hook. Each status reaches the listener on the main
 * thread in the order posted, and the listener must be set before startMicroClient.
 */
package com.prinetro.fire233;

import android.net.Uri;
import android.util.Log;

import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.privacy.SPUtil;
import com.prinetro.fire233.sdk.GameBaseActivity;
import com.prinetro.fire233.sdk.browser.cache.GameCache;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Checks the game's server for the latest version, downloads and installs the game package and
 * loads the game. Its work runs in order off the main thread; the listener runs on the main thread.
 */
public class MicroClientManager {

    /**
     * Receives the status codes this class posts, as plain ints, on the main thread. Start-up
     * posts 1, 2, 3 and 9, an install posts 4, loading posts 7 and 8, and 5 comes once the game
     * page has finished loading.
     */
    public interface MicroClientStatusChangeListener {
        void onMicroClientStatusChange(int status);
    }

    /**
     * A request for runTask. filePath and name are read only by type 5, which unzips filePath into
     * a cache folder called name.
     */
    public static class Task {
        final int type;
        final String filePath;
        final String name;

        public Task(int type) {
            this(type, null, null);
        }

        public Task(int type, String filePath, String name) {
            this.type = type;
            this.filePath = filePath;
            this.name = name;
        }
    }

    private static final String TAG = "MicroClientManager";
    private static final String SP_GAME_VERSION = "sp_game_version";//返回Long
    // The folder that MainActivity names for the downloaded package.
    private static final String GAME_PACKAGE = "xwalk";

    private final GameBaseActivity mActivity;
    private final String mServerUrl;
    /**
     * One thread runs start-up and every task in submission order, so an install task sees the
     * mLatestVersion written during start-up.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private MicroClientStatusChangeListener mListener;
    private DownloadService mDownloadService;
    private long mLatestVersion;

    public MicroClientManager(GameBaseActivity activity) {
        mActivity = activity;
        // Base URL; /version, /game.zip and /game/index.html are appended to it below.
        mServerUrl = activity.getString(R.string.server_url);
        // GameCache must be initialised before any getCacheDir call in this class.
        GameCache.init(activity);
    }

    public void setMicroClientStatusChangeListener(MicroClientStatusChangeListener listener) {
        mListener = listener;
    }

    public void startMicroClient() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                changeStatus(1, null);
                changeStatus(2, null);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new URL(mServerUrl + "/version").openStream()))) {
                    // The first line of the response body is the version: " 12" gives 12. An empty
                    // body makes readLine return null, and that NullPointerException, like a
                    // NumberFormatException, lands in the catch below.
                    mLatestVersion = Long.parseLong(reader.readLine().trim());
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "the game's server can't be reached: the game loads as it is", e);
                    loadGame();
                    return;
                }
                // Defaults to 0L, so a first start differs from any non-zero server version. The
                // Long default also makes SPUtil read a long.
                long installedVersion = (long) SPUtil.get(mActivity, SP_GAME_VERSION, 0L);
                // A matching version is not enough: if the unpacked index.html is gone, the
                // package is fetched again.
                if (installedVersion == mLatestVersion && gamePage().exists()) {
                    loadGame();
                    return;
                }
                changeStatus(3, null);
                mDownloadService =
                        new DownloadService(mServerUrl + "/game.zip", GameCache.getCacheDir());
                // The download runs on its own thread. This runnable returns right after status 9,
                // which frees the executor for startTask calls.
                mDownloadService.start();
                changeStatus(9, null);
            }
        });
    }

    public void startTask(final Task task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    private void runTask(Task task) {
        switch (task.type) {
            case 5:
                changeStatus(4, null);
                try {
                    // Unpacks into <cache>/<name>. gamePage looks only under the GAME_PACKAGE
                    // folder, so name must be that folder for the installed page to be found.
                    unzip(new File(task.filePath), new File(GameCache.getCacheDir(), task.name));
                    // Saved only after a complete unzip, so a failed install keeps the old version
                    // and the next start-up downloads again.
                    SPUtil.put(mActivity, SP_GAME_VERSION, mLatestVersion);
                } catch (IOException e) {
                    Log.e(TAG, "the game package can't be installed", e);
                }
                // Runs even after a failed unzip. It then loads whatever page gamePage finds, or
                // the online one.
                loadGame();
                break;
            case 16:
                // Null when start-up never began a download, such as when the version matched or
                // the server was unreachable; stopping then does nothing.
                if (mDownloadService != null) {
                    mDownloadService.stopDownload();
                }
                break;
            case 6:
                File page = gamePage();
                final String url = page.exists()
                        ? Uri.fromFile(page).toString() : mServerUrl + "/game/index.html";
                changeStatus(7, new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread right after the listener has seen status 7.
                        mActivity.getGameView().loadUrl(url);
                    }
                });
                break;
            case 8:
                changeStatus(8, new Runnable() {
                    @Override
                    public void run() {
                        // This hook is installed by the runnable posted after the one that calls
                        // loadUrl. Showing the game view waits for onPageFinished.
                        mActivity.getGameView().setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                mActivity.showGame();
                                mListener.onMicroClientStatusChange(5);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    private void loadGame() {
        // Runs both tasks inline on the calling executor thread rather than queueing them.
        runTask(new Task(6));
        runTask(new Task(8));
    }

    private File gamePage() {
        return new File(new File(GameCache.getCacheDir(), GAME_PACKAGE), "index.html");
    }

    /**
     * Posts to the main looper, so statuses reach the listener in call order. then, when given,
     * runs right after the listener in the same runnable.
     */
    private void changeStatus(final int status, final Runnable then) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onMicroClientStatusChange(status);
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    private static void unzip(File zipFile, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                // Creates the entry's parent folders: css/a.css needs <folder>/css.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive. A file that already exists is overwritten.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
