package com.prinetro.fire233.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.prinetro.fire233.R;

/**
 * The privacy consent dialog: its views can be looked up before show(). Only its buttons close it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        // Must come before setContentView. The dialog is not cancelable, so back and outside
        // touches leave it open.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
