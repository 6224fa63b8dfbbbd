/*
 * Drives MainActivity through Robolectric and judges its launcher flow by what it shows, with
 * titles caught by a TextWatcher. The privacy and permission steps are skipped or forced by
 * writing the preference keys the tests show the app reading. GameServer is started on
 * server_url's port with the stubs/game folder when a test needs the version and package.
 * Background threads post to a paused main looper, so waitFor and idle run those posts while
 * polling. The tests cover the splash and privacy dialog, consent per versionCode, the one-time
 * permission step, download and install, stopping the download, the offline path and moving the
 * game cache.
 */
package com.prinetro.fire233;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinetro.fire233.download.DownloadBaseInfo;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.privacy.AppUtil;
import com.prinetro.fire233.privacy.SPUtil;
import com.prinetro.fire233.sdk.browser.cache.GameCache;
import com.prinetro.fire233.view.RoundCornerProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The page MicroClientManager falls back to when no installed index.html exists.
     */
    private final String onlinePage = app.getString(R.string.server_url) + "/game/index.html";
    /**
     * Every activity a test launches, destroyed in tearDown.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    /**
     * Each text the title view takes after create, in order.
     */
    private final List<String> titles = new ArrayList<>();
    private GameServer server;

    @After
    public void tearDown() {
        launched.forEach(ActivityController::destroy);
        // Only tests that call startServer have a server to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** Launches MainActivity, recording each title that it shows. */
    private MainActivity launch() {
        // Only create runs before the watcher is attached, so a title set inside onCreate is not
        // recorded, while those set from start onward are.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        launched.add(controller);
        ((TextView) controller.get().findViewById(R.id.info_text_title)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                titles.add(s.toString());
            }
        });
        // visible() attaches the window, so views have been laid out and have sizes before the
        // test reads them.
        return controller.start().resume().visible().get();
    }

    private void consent(boolean permissionsAsked) {
        // Records consent for the current versionCode. permissionsAsked false makes the permission
        // step run on the next launch, and true skips it.
        SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app));
        SPUtil.put(app, "sp_privacy", true);
        SPUtil.put(app, "sp_permission_flag", permissionsAsked);
    }

    private void startServer() throws Exception {
        // Takes the port from server_url so that the app's /version and /game.zip requests target
        // this server.
        server = new GameServer(Uri.parse(onlinePage).getPort(), Paths.get("stubs/game"));
    }

    private static void idle() {
        // Runs every main-looper task that is due now, including those posted by background
        // threads through runOnUiThread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s, idling the main looper each time. The final
        // assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static WebView page(View x5WebView) {
        // The cast assumes the X5 view wraps a system WebView here, whose Robolectric shadow
        // records the last loaded URL.
        return (WebView) ((com.tencent.smtt.sdk.WebView) x5WebView).getView();
    }

    private static String installedPage() {
        // The same path as MicroClientManager.gamePage, as a file URL.
        return Uri.fromFile(new File(GameCache.getCacheDir(), "xwalk/index.html")).toString();
    }

    @Test
    public void firstLaunchShowsTheSplashAndTheDialogWhoseLinksOpenTheInstructionsPage() {
        // the splash is load_page scaled to the screen width and cropped to the view
        View splash = launch().findViewById(R.id.welcome_screen_image);
        Bitmap shown = ((BitmapDrawable) splash.getBackground()).getBitmap();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        // The one-pixel delta allows for rounding when the bitmap is scaled.
        assertEquals(splash.getHeight(), shown.getHeight(), 1);
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        String[][] expected = {{"用户协议", "yhxyty.html"}, {"隐私政策", "yszcty.html"}};
        for (int i = 0; i < expected.length; i++) {
            // Clicking the span starts WebInstructionsActivity, whose intent the shadow
            // application captures; the activity is then built from that intent.
            links[i].onClick(tips);
            Intent intent = shadowOf(app).getNextStartedActivity();
            WebInstructionsActivity page = Robolectric.buildActivity(WebInstructionsActivity.class, intent).setup().get();
            assertEquals(expected[i][0], page.getTitle());
            // Child 0 of the content frame is the WebView passed to setContentView.
            View webView = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(shadowOf(page(webView)).getLastLoadedUrl().endsWith(expected[i][1]));
        }
    }

    @Test
    public void refusalClosesTheAppAndConsentLastsUntilAnotherVersion() {
        MainActivity refused = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(refused.isFinishing());
        // Refusing still stores the current versionCode.
        assertEquals(AppUtil.getAppVersionCode(app), SPUtil.get(app, "sp_version_code", 0L));
        MainActivity consented = launch();
        // The first argument is evaluated before the reassignment, so this compares the refused
        // dialog with the new one.
        assertNotSame(dialog, dialog = ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.btn_enter).performClick();
        // Runs the pending fragment commit, which commitAllowingStateLoss leaves queued.
        idle();
        // With no permission granted yet, the stub's request fragment is the one fragment.
        assertEquals(1, consented.getFragmentManager().getFragments().size());
        launch();
        // No new dialog was created, so consent was remembered.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // A stored code one below the app's looks like consent given for an older version.
        SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app) - 1);
        launch();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePermissionStepRunsOncePerInstallAndInitRunsWhateverTheAnswer() {
        consent(false);
        MainActivity denied = launch();
        // Not registered while the permission answer is pending.
        assertFalse(EventBus.getDefault().isRegistered(denied));
        // Clears earlier intents so the next read returns only what the answer starts.
        shadowOf(app).clearNextStartedActivities();
        String[] permissions = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        // Calling the fragment's result directly stands for the user's answer. With two denials
        // the stub calls hasPermission(granted, false) and then noPermission(denied, never).
        denied.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(1, permissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        // never is true here because rationale is not offered, and the activity opens its settings
        // page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(EventBus.getDefault().isRegistered(denied));
        MainActivity later = launch();
        // sp_permission_flag is now set, so no request fragment is added.
        assertTrue(later.getFragmentManager().getFragments().isEmpty());
        assertTrue(EventBus.getDefault().isRegistered(later));
        // on a new install with the permissions granted, the request answers at once
        SPUtil.put(app, "sp_permission_flag", false);
        shadowOf(app).grantPermissions(permissions);
        // With every permission granted, the stub calls hasPermission during launch and the
        // activity registers at once.
        assertTrue(EventBus.getDefault().isRegistered(launch()));
    }

    @Test
    public void aNewVersionIsDownloadedInstalledAndOpenedAndThenNeedsNoDownload() throws Exception {
        startServer();
        consent(true);
        MainActivity activity = launch();
        TextView message = activity.findViewById(R.id.info_text_message);
        // Waits for download progress in the form "N %  (NM)", with two spaces before the size.
        waitFor(() -> message.getText().toString().matches("\\d+ %  \\(\\d+M\\)"));
        waitFor(() -> titles.contains("游戏加载中"));
        // the busy loop shows 10*t every 500 ms, wrapping at 100
        RoundCornerProgressBar bar = activity.findViewById(R.id.info_text_progress_bar);
        // Samples the bar 3.8 s apart; a later value below the earlier one shows the busy loop
        // wrapped.
        Thread.sleep(2000);
        idle();
        float early = bar.getProgress();
        Thread.sleep(3800);
        idle();
        assertTrue(early > 0 && bar.getProgress() < early);
        WebView page = page(activity.getGameView());
        // The installed page is loaded, not the online one.
        assertEquals(installedPage(), shadowOf(page).getLastLoadedUrl());
        // Calls the client that task 8 installed, which shows the game and reports status 5.
        shadowOf(page).getWebViewClient().onPageFinished(page, installedPage());
        assertEquals(List.of("正在初始化", "请求版本更新", "下载最新版本", "开始安装游戏", "请求游戏", "游戏加载中", "打开游戏"), titles);
        // The game view is added over the launcher layout as the content frame's second child.
        assertSame(activity.getGameView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1));
        float stopped = bar.getProgress();
        // Waits longer than one 500 ms tick, so an unchanged value shows the loop stopped once the
        // game opened.
        Thread.sleep(600);
        idle();
        assertEquals(stopped, bar.getProgress(), 0);

        titles.clear();
        MainActivity again = launch();
        waitFor(() -> titles.contains("游戏加载中"));
        // Same version and an existing page: no download or install titles appear.
        assertEquals(List.of("正在初始化", "请求版本更新", "请求游戏", "游戏加载中"), titles);
        assertEquals(installedPage(), shadowOf(page(again.getGameView())).getLastLoadedUrl());
    }

    /**
     * EventBus 2 calls onEvent on the posting thread, so this subscriber blocks the download
     * thread after its first chunk until the latch is released.
     */
    public static class DownloadHolder {
        final CountDownLatch hold = new CountDownLatch(1);

        public void onEvent(DownloadService.DownloadProgressInfo info) throws InterruptedException {
            hold.await();
        }
    }

    @Test
    public void theStartGameButtonStopsTheDownloadAndLoadsTheGameOnline() throws Exception {
        startServer();
        consent(true);
        DownloadHolder holder = new DownloadHolder();
        EventBus.getDefault().register(holder);
        MainActivity activity = launch();
        waitFor(() -> titles.contains("下载最新版本"));
        // Gives the download thread time to write its first chunk before it blocks.
        Thread.sleep(200);
        View button = activity.findViewById(R.id.start_game);
        // Main-looper time alone advances here; the button is still hidden 5.9 s in.
        ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, button.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        File download = new File(GameCache.getCacheDir(), "game.zip");
        // A partial file exists because the download is held.
        assertTrue(download.exists());
        button.performClick();
        waitFor(() -> titles.contains("游戏加载中"));
        // Releases the download thread, which then sees the stop flag and deletes the partial
        // file.
        holder.hold.countDown();
        EventBus.getDefault().unregister(holder);
        waitFor(() -> !download.exists());
        // A completion posted by hand after the stop must not start an install.
        EventBus.getDefault().post(new DownloadBaseInfo(GameCache.getCacheDir() + File.separator, "game.zip"));
        idle();
        assertFalse(titles.contains("开始安装游戏"));
        // With no installed page, the online page was loaded.
        assertEquals(onlinePage, shadowOf(page(activity.getGameView())).getLastLoadedUrl());
    }

    @Test
    public void withoutTheServerTheGameLoadsOnlineWithTheButtonAfterFiveSecondsOnWifiOnly() throws Exception {
        consent(true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // NetworkUtils reads this type, so only the TYPE_WIFI pass counts as Wi-Fi.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            titles.clear();
            MainActivity activity = launch();
            // With no server, the version request fails and the game loads online.
            waitFor(() -> titles.contains("游戏加载中"));
            assertEquals(onlinePage, shadowOf(page(activity.getGameView())).getLastLoadedUrl());
            // Five seconds of main-looper time decide the button's visibility.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(type == ConnectivityManager.TYPE_WIFI ? View.VISIBLE : View.GONE,
                    activity.findViewById(R.id.start_game).getVisibility());
        }
    }

    @Test
    public void aPermissionResultHandedToMainActivityMovesTheGameCache() {
        consent(true);
        MainActivity activity = launch();
        // No storage permission is granted at launch, so the cache starts in internal storage.
        assertTrue(GameCache.getCacheDir().toPath().startsWith(app.getFilesDir().toPath()));
        activity.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_GRANTED});
        // The granted result reaches GameCache through MainActivity, so later paths are external.
        assertTrue(GameCache.getCacheDir().toPath().startsWith(app.getExternalFilesDir(null).toPath()));
    }
}
