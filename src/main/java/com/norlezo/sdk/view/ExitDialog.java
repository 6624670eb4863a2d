/*
 * Non-cancelable exit confirmation. The close icon and cancel button only dismiss it, while
 * confirm also notifies Dispatcher that the game is exiting and then kills the process.
 */
package com.norlezo.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;

public class ExitDialog extends Dialog implements View.OnClickListener {
    private ImageView closeImg;
    private Button cancelBtn;
    private Button confirmBtn;

    public ExitDialog(@NonNull Context context) {
        this(context, RUtils.getStyleId(context, "data_dialog_theme_transparent"));
    }

    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, RUtils.getLayoutId(context, "data_exit_dialog_layout"), null);
        closeImg = view.findViewById(RUtils.getViewId(context, "data_exit_close"));
        cancelBtn = view.findViewById(RUtils.getViewId(context, "data_exit_cancel_btn"));
        confirmBtn = view.findViewById(RUtils.getViewId(context, "data_exit_confirm_btn"));
        setCancelable(false);

        closeImg.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        setContentView(view);

    }

    @Override
    public void onClick(View view) {
        // Dismissed before any action, so every button closes it. On confirm the exit notice is
        // sent first because killProcess ends this process at once.
        dismiss();
        if (view.getId() == confirmBtn.getId()){
            Dispatcher.getInstance().notifyGameExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
