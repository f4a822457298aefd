/*
 * Wraps a ProgressDialog whose content is replaced by a CommonLoadingView and forwards most calls
 * to it. init shows the dialog as soon as the object is built, so creating an instance already
 * puts it on screen; show() is needed only after a dismiss. setMessage writes to the loading
 * view's label, not to the dialog's own message.
 */
package com.zenvario.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.reader.ui.view.CommonLoadingView;

public class BaseProgress {
    private ProgressDialog pd;
    private Context context;
    private TextView title;
    /**
     * Stays 0 with the one-argument constructor, which passes 0 to ProgressDialog and so selects
     * the default dialog theme.
     */
    private int theme;

    public BaseProgress(Context context) {
        this.context = context;
        init();
    }
    public BaseProgress(Context context,int theme) {
        this.context = context;
        this.theme = theme;
        init();
    }

    private void init() {
        pd = new ProgressDialog(context, theme);
        // The dialog is shown before its content is replaced, because an AlertDialog installs its
        // own content when first shown, and that would overwrite the loading view.
        pd.show();
        CommonLoadingView view = new CommonLoadingView(context);
        pd.setContentView(view);
        // The cached label belongs to the CommonLoadingView installed here, and setMessage writes
        // to it.
        title = (TextView) view.findViewById(R.id.txtTitleName);
    }

    public void setMessage(CharSequence msg) {
        title.setText(msg);
    }

    public void show() {
        pd.show();
    }
    public void setProgressStyle(int style) {
        pd.setProgressStyle(style);
    }
    public void setContentView(View view) {
        pd.setContentView(view);
    }
    public void setContentView(int layoutResID) {
        pd.setContentView(layoutResID);
    }
    public void setIndeterminate(boolean indeterminate) {
        pd.setIndeterminate(indeterminate);
    }
    public void setCancelable(boolean flag) {
        pd.setCancelable(flag);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        pd.setOnKeyListener(onKeyListener);
    }

    public void dismiss() {
        pd.dismiss();
    }

    public boolean isShowing() {
        return pd.isShowing();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        pd.setOnCancelListener(onCancelListener);
    }
    public void cancel() {
        pd.cancel();
    }
    public void setTitle(CharSequence title) {
        pd.setTitle(title);
    }

    /**
     * Returns a dialog that is already visible, since the constructor shows it; the title goes to
     * the ProgressDialog, and the message goes to the loading view's label.
     */
    public static BaseProgress show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        BaseProgress dialog = new BaseProgress(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        return dialog;
    }
    public void setCanceledOnTouchOutside(boolean b) {
        pd.setCanceledOnTouchOutside(b);
    }

    public void setProgress(int intValue) {
        pd.setProgress(intValue);
    }

    public void setMax(int intValue) {
        pd.setMax(intValue);
    }
}
