/*
 * Gates app start behind a privacy-consent dialog and a one-time runtime permission request, then
 * starts a MicroClientManager and shows its progress on a full-screen splash. onCreate builds the
 * views and calls privacyCheck, which either shows the dialog or goes to checkPermissionXX; both
 * paths end in init, which creates the manager with this activity as its status listener and
 * registers for EventBus events. Status callbacks drive the title text, a looping progress bar and
 * a start-game button shown after a delay through mHandle. EventBus delivers download progress and
 * completion; completion starts a task with the downloaded file unless the player has already
 * pressed the start button. Three shared-preference keys persist consent, the consented version
 * and whether permissions were already requested.
 */
package com.prinetro.fire233;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tencent.smtt.sdk.QbSdk;
import com.prinetro.fire233.download.DownloadBaseInfo;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.privacy.AppUtil;
import com.prinetro.fire233.privacy.PrivacyDialog;
import com.prinetro.fire233.privacy.SPUtil;
import com.prinetro.fire233.sdk.GameBaseActivity;
import com.prinetro.fire233.sdk.browser.cache.GameCache;
import com.prinetro.fire233.utils.NetworkUtils;
import com.prinetro.fire233.view.RoundCornerProgressBar;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends GameBaseActivity
        implements MicroClientManager.MicroClientStatusChangeListener{

    /**
     * Stays null until init runs; init returns early when it is set, so the manager is created and
     * EventBus registration happens only once.
     */
    private MicroClientManager mMicroClientManager;
    private ImageView mImageScreenView;
    private RelativeLayout mProgressInfoView;
    private TextView mProgressInfoTitle;
    private TextView mProgressInfoMessage;
    private RoundCornerProgressBar mProgressInfoProgress;
    private TextView mStartGameButton;
    /**
     * Kept so stopProgressLoop can cancel the running progress loop.
     */
    private Subscription mSubscription;
    /**
     * Set to true when the start-game button is pressed; after that, download-complete events are
     * dropped.
     */
    private boolean escXwalkDownload = false;
    private String mGameUrl;
    /**
     * Version stored the last time the privacy dialog was answered, or 0 if it never was; compared
     * with currentVersionCode so an app update shows the dialog again.
     */
    private long versionCode;
    private long currentVersionCode;
    private String SP_PRIVACY = "sp_privacy";//返回Boolean
    private String SP_VERSION_CODE = "sp_version_code";//返回Long
    private String SP_PERMISSION_FLAG = "sp_permission_flag";//返回Boolean
    /**
     * Whether the privacy policy was accepted, loaded from SP_PRIVACY.
     */
    private boolean isCheckPrivacy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature requested just above must come before setContentView, as Android
        // requires; this flag also hides the status bar.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //加载主界面UI
        setContentView(R.layout.main);

        //初始化主界面View
        initMainScreenViews();

        // Runs after the views exist, because the later callbacks update them.
        privacyCheck();
    }

    /*
     * App 启动流程：
     * 1.  第一次启动App时，就会读取旧版本号和用户是否同意隐私政策
     * ----初始化都是0和false。
     * 2.  读取到旧版本号和用户是否同意隐私政策
     * ----如果隐私政策已同意且版本相同跳过同意框
     * ----如果隐私政策未同意或版本不同弹出同意框
     * */
    private void privacyCheck() {
        currentVersionCode = AppUtil.getAppVersionCode(this);
        versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0L);
        isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
        // Example: on first run the stored values are 0 and false, so the dialog shows; if consent
        // is stored for version 3 but version 4 is installed, the dialog shows again.
        if (!isCheckPrivacy || versionCode != currentVersionCode) {
            showPrivacy();
        } else {
            checkPermissionXX(this);
        }
    }

    /**
     * Shows the consent dialog at 80% of the screen width, with two key phrases in the tips text
     * styled as links. Exit stores the current version with consent false and finishes the
     * activity, so the dialog returns on the next launch. Enter stores the version with consent
     * true and moves on to the permission step.
     */
    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String tipsContent = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key strings must occur in the tips text; otherwise indexOf gives -1 and setSpan
        // rejects the range.
        int key1Start = tipsContent.indexOf(key1);
        int key2Start = tipsContent.indexOf(key2);
        SpannableString spannableString = new SpannableString(tipsContent);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.privacy_title)), key1Start,
                key1Start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.privacy_title)), key2Start,
                key2Start + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 14 a size in dip rather than pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), key1Start,
                key1Start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), key2Start,
                key2Start + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an Activity.
                Intent homeIntent = new Intent(getApplicationContext(),
                        WebInstructionsActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.putExtra("name", getResources().getString(R.string.opt_terms));
                homeIntent.putExtra("url",
                        "https://cdn.studio.example/landpages/template/yhxyty.html");
                getApplicationContext().startActivity(homeIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overridden without calling super, so the link keeps the ForegroundColorSpan
                // color and has no underline.
                ds.setUnderlineText(false);
            }
        }, key1Start, key1Start + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent homeIntent = new Intent(getApplicationContext(),
                        WebInstructionsActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.putExtra("name", getResources().getString(R.string.opt_privacy));
                homeIntent.putExtra("url",
                        "https://cdn.studio.example/landpages/template/yszcty.html");
                getApplicationContext().startActivity(homeIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, key2Start, key2Start + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the tap flash.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: a 1080 px wide display gives a 864 px wide dialog.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);     //设置生效
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both buttons record the current version, so the dialog returns after an update
                // or after a refusal.
                SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(MainActivity.this, SP_PRIVACY, false);
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(MainActivity.this, SP_PRIVACY, true);
                checkPermissionXX(MainActivity.this);
            }
        });
    }

    /**
     * SP_PERMISSION_FLAG is written once the first request returns, whatever the outcome, so later
     * launches skip the request and go straight to init. Every path reaches init: full grant,
     * partial grant or denial.
     */
    private void checkPermissionXX(MainActivity activity) {
        boolean isHasGrantPermission =
                (Boolean) SPUtil.get(activity, SP_PERMISSION_FLAG, false);
        if (isHasGrantPermission) {
            init(activity);
        } else {
            XXPermissions.with(this)
                    .permission(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            SPUtil.put(MainActivity.this, SP_PERMISSION_FLAG, true);
                            // A partial grant only shows a toast and then continues as if all were
                            // granted.
                            if (all) {
                                init(activity);
                            } else {
                                Toast.makeText(activity, "部分权限未正常授予", Toast.LENGTH_SHORT).show();
                                init(activity);
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            SPUtil.put(MainActivity.this, SP_PERMISSION_FLAG, true);
                            // On a permanent denial the system settings page opens, and init still
                            // runs right after.
                            if (never) {
                                Toast.makeText(activity, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT)
                                        .show();
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(MainActivity.this);
                            }
                            init(activity);
                        }
                    });
        }
    }

    /**
     * Returns early if the manager already exists. The X5 pre-init callback is empty and is not
     * waited for, so the manager starts without waiting for the browser core.
     */
    private void init(MainActivity activity) {
        if (mMicroClientManager != null) {
            return;
        }
        //x5浏览器预加载：
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);

        //初始化及绑定所有微端状态检测管理器：
        mMicroClientManager = new MicroClientManager(activity);
        // The listener is attached before startMicroClient, so status changes raised once it
        // starts reach onMicroClientStatusChange.
        mMicroClientManager.setMicroClientStatusChangeListener(activity);
        mMicroClientManager.startMicroClient();

        //注册总线事件
        EventBus.getDefault().register(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Permission results are passed on to GameCache with their request code, and super is not
        // called.
        GameCache.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 退出APP
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the Rx loop here keeps timer ticks from updating the progress bar after the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
        stopProgressLoop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * App主界面Screen
     */
    private void initMainScreenViews() {
        mImageScreenView = findViewById(R.id.welcome_screen_image);
        mProgressInfoView = findViewById(R.id.progress_info_view);
        mProgressInfoTitle = findViewById(R.id.info_text_title);
        mProgressInfoMessage = findViewById(R.id.info_text_message);
        mProgressInfoProgress = findViewById(R.id.info_text_progress_bar);

        mStartGameButton = findViewById(R.id.start_game);
        //默认不显示
        mProgressInfoView.setVisibility(View.GONE);
        // Starts with an empty, hidden panel and no start button; status callbacks reveal them.
        mProgressInfoTitle.setText("");
        mProgressInfoMessage.setText("");
        mProgressInfoProgress.setProgress(0);
        mStartGameButton.setVisibility(View.GONE);

        //镜像裁切
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Done only on API 16 and above.
            scaleImage(this, mImageScreenView, R.drawable.load_page);
        }
    }

    /**
     * Scales the drawable to the screen width, keeping its aspect ratio. Just before drawing, it
     * crops equal strips from the top and bottom so the height matches the view, then sets the
     * result as the view's background. The pre-draw listener is never removed, so it runs on every
     * draw pass.
     */
    private void scaleImage(final Activity activity, final View view, int drawableResId) {
        // Get device dimension
        Point screenSize = new Point();
        activity
                .getWindow()
                .getWindowManager()
                .getDefaultDisplay()
                .getSize(screenSize);

        Bitmap origin = BitmapFactory.decodeResource(activity.getResources(), drawableResId);
        if (origin == null) {
            return;
        }

        int width = origin.getWidth();
        int height = origin.getHeight();

        float ratio = (float) height / width;
        // Example: a 750x1334 image on a 1080 px wide screen gives ratio 1.7787 and a height of
        // 1921.
        int realHeight = Math.round(screenSize.x * ratio);
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(origin, screenSize.x, realHeight, false);

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // After the first pass that crops, the source bitmap has been recycled, so later
                // passes return here and keep the background already set.
                if (scaledBitmap.isRecycled()) {
                    return true;
                }

                int visibleHeight = view.getMeasuredHeight();
                int heightDiff = (scaledBitmap.getHeight() - visibleHeight) / 2;
                // If the view is taller than the image, no cropping is done and the whole bitmap
                // is used. Example: with 1921 px of image and an 1800 px view, heightDiff is 60,
                // leaving rows 60 through 1860 (1801 px).
                if (heightDiff < 0) {
                    heightDiff = 0;
                }
                Log.i("sss", scaledBitmap.getHeight() + " " + visibleHeight);
                Bitmap logoImg = Bitmap.createBitmap(scaledBitmap, 0, heightDiff,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight() - heightDiff * 2);
                // createBitmap can return the same instance when the region is the full bitmap;
                // recycling it then would destroy the image about to be shown.
                if (!logoImg.equals(scaledBitmap)) {
                    scaledBitmap.recycle();
                    System.gc();
                }
                view.setBackgroundDrawable(
                        new BitmapDrawable(activity.getResources(), logoImg));
                // Returning true lets the draw pass go ahead.
                return true;
            }
        });
    }

    /**
     * Emits a tick every 500 ms, starting at once, and maps tick t to 10t mod 100: ticks 0 to 9
     * give 0 to 90, tick 10 gives 0 again, and tick 15 gives 50. take(100) ends the loop after 100
     * ticks, about 50 seconds. The mapping runs on a new thread, and observeOn moves setProgress
     * back to the main thread.
     */
    private void startProgressLoop() {
        mProgressInfoProgress.setVisibility(View.VISIBLE);
        mSubscription = Observable
                .timer(0, 500, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long t) {
                        int value = (int) (10 * t);
                        return (value >= 100) ? (value % 100) : value;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .take(100)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer i) {
                        mProgressInfoProgress.setProgress(i);
                    }
                });
    }

    /**
     * The null check covers onDestroy running before any loop was started. INVISIBLE keeps the
     * bar's layout space.
     */
    private void stopProgressLoop() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mProgressInfoProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals the panel, bar and message, and sets the message to the given prefix plus the
     * whole-number percent; the call (0, 100, "") shows "0  %  ".
     */
    private void onStartDownloadProgress(float currentProgress, float max, String messageHead) {
        mProgressInfoView.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setVisibility(View.VISIBLE);
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setProgress(currentProgress);
        mProgressInfoProgress.setMax(max);
        messageHead += String.valueOf((int) currentProgress) + "  %  ";
        mProgressInfoMessage.setText(messageHead);
    }

    /**
     * Example: 42.7 percent and 25,300,000 bytes give "42 %  (25M)", because bytes are divided by
     * 1,000,000 and the result truncated.
     */
    private void onUpdateDownloadProgressTitle(float progressPercent, long currentDownloadedBytes) {
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        String updateMessageTxt = String.valueOf((int) progressPercent) + " %  (" +
                String.valueOf((int) currentDownloadedBytes / 1000000) + "M)";
        mProgressInfoMessage.setText(updateMessageTxt);
        mProgressInfoProgress.setProgress(progressPercent);
    }

    /**
     * Hides the bar and the message, so a caller that needs them must show them after this call,
     * as status 3 and status 8 do.
     */
    private void onChangeTitle(String title) {
        mProgressInfoView.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setVisibility(View.INVISIBLE);
        mProgressInfoMessage.setVisibility(View.INVISIBLE);
        mProgressInfoTitle.setText(title);
    }

    /**
     * The click sets escXwalkDownload before starting tasks 16, 6 and 8 in that order, so a
     * download that finishes later is ignored. Each call replaces the listener.
     */
    private void showStartGameButton() {
        Log.i("sss", "update task startgame button");
        mStartGameButton.setVisibility(View.VISIBLE);
        mStartGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                escXwalkDownload = true;
                //跳过下载直接开始游戏
                MicroClientManager.Task gameTask = new MicroClientManager.Task(16);
                mMicroClientManager.startTask(gameTask);
                MicroClientManager.Task loadGameTask = new MicroClientManager.Task(6);
                mMicroClientManager.startTask(loadGameTask);
                MicroClientManager.Task loadGameMonitor = new MicroClientManager.Task(8);
                mMicroClientManager.startTask(loadGameMonitor);
            }
        });
    }

    private void showStartGameButtonWithDelay(long timeDelay) {
        // The button appears through the main-thread handler after the delay, unless it is
        // dismissed first.
        mHandle.sendEmptyMessageDelayed(SHOW_START_GAME, timeDelay);
    }

    /**
     * Removing the pending message cancels a delayed show that has not fired yet, and clearing the
     * listener makes a hidden button inert.
     */
    private void dismissStartGameButton() {
        mHandle.removeMessages(SHOW_START_GAME);
        mStartGameButton.setVisibility(View.GONE);
        mStartGameButton.setOnClickListener(null);
    }

    /**
     * Message id shared by showStartGameButtonWithDelay, dismissStartGameButton and mHandle.
     */
    private static int SHOW_START_GAME = 0x01;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so showStartGameButton runs on the UI thread.
     */
    protected Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_START_GAME) {
                showStartGameButton();
            }
        }
    };

    /**
     * ---------------------------------------微端状态管理器回调--------------------------------------
     */

    /**
     * 监听微端状态变化
     */
    @Override
    public void onMicroClientStatusChange(int status) {
        // Maps each status to a title. Status 3 also shows the progress at 0. Status 8 starts the
        // looping bar and, on Wi-Fi, queues the start button for 5 s. Status 9 queues it for 6 s
        // on any network. Status 5 stops the loop and cancels the button. Any other status is
        // ignored, and the order of the cases does not matter.
        switch (status) {
            case 1:
                onChangeTitle("正在初始化");
                break;
            case 2:
                onChangeTitle("请求版本更新");
                break;
            case 4:
                onChangeTitle("开始安装游戏");
                break;
            case 3:
                onChangeTitle("下载最新版本");
                onStartDownloadProgress(0, 100, "");
                break;
            case 7:
                onChangeTitle("请求游戏");
                break;
            case 8:
                onChangeTitle("游戏加载中");
                startProgressLoop();
                // On other networks status 8 shows no button; a later status 9 can still queue
                // one.
                if (NetworkUtils.isConnectedWithWifi(this)) {
                    showStartGameButtonWithDelay(5 * 1000L);
                }
                break;
            case 9:
                showStartGameButtonWithDelay(6 * 1000L);
                break;
            case 5:
                stopProgressLoop();
                onChangeTitle("打开游戏");
                dismissStartGameButton();
                break;
            default:
                break;
        }
    }


    /**
     * ---------------------------------------微端下载状态回调监听器--------------------------------------
     */

    // 下载进度情况的回调监听器
    public void onEventMainThread(DownloadService.DownloadProgressInfo info) {
        // Null events are ignored; otherwise the percent and byte count go to the message line.
        if (info != null) {
            onUpdateDownloadProgressTitle(info.progressPercent, info.currentSize);
        }
    }

    // 下载完成的回调监听器
    public void onEventMainThread(DownloadBaseInfo adlegueDLInfo) {
        if (adlegueDLInfo == null) {
            return;
        }
        // After the start button has been used, a finished download starts no task.
        if (escXwalkDownload) {
            // 下载已被停止：
            return;
        }
        // Directory and name are joined with no separator in between, so baseFilePath must already
        // end with one.
        String filePath = adlegueDLInfo.baseFilePath + adlegueDLInfo.baseFileName;
        MicroClientManager.Task task = new MicroClientManager.Task(5, filePath, "xwalk");
        mMicroClientManager.startTask(task);
    }

}
