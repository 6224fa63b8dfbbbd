package com.prinetro.fire233.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

/**
 * The activity that holds the game: an X5 WebView that loads the game's page and shows over the
 * launcher's screen once the page has loaded.
 */
public class GameBaseActivity extends Activity {

    private WebView mGameView;

    /**
     * Made on first call. File access lets it open the installed package's file page.
     */
    public WebView getGameView() {
        if (mGameView == null) {
            mGameView = new WebView(this);
            mGameView.getSettings().setJavaScriptEnabled(true);
            mGameView.getSettings().setAllowFileAccess(true);
        }
        return mGameView;
    }

    /**
     * Adds the view over the existing content only once; later calls find it already has a parent.
     */
    public void showGame() {
        if (getGameView().getParent() == null) {
            addContentView(mGameView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
