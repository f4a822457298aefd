/*
 * Shows short messages through one shared Toast and builds progress dialogs in the ProgressDialog
 * style.
 */
package com.zenvario.readerapi.util;

import android.content.Context;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.ui.BaseProgress;

/**
 * PromptManager 类
 *
 */
public class PromptManager {

    private static Toast mToast;

    /**
     * 显示消息
     *
     * @param context
     * @param msg
     * @param showTime
     */
    public static void showToast(Context context, String msg, int showTime) {
        // The first call creates the toast from the application context, so the static field does
        // not keep an activity alive; later calls reuse it with new text and duration, so repeated
        // messages update one toast instead of stacking new ones.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), msg, showTime);
        } else {
            mToast.setText(msg);
            mToast.setDuration(showTime);
        }
        mToast.show();
    }

    /**
     * The dialog is returned without this method calling show, so the caller decides when it
     * appears and must dismiss it.
     */
    public static BaseProgress showProgressDialogMsg(Context context, String msg) {
        BaseProgress myProgress = new BaseProgress(context, R.style.ProgressDialog);
        myProgress.setMessage(msg);
        return myProgress;
    }

}
