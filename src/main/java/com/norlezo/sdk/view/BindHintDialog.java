/*
 * Non-cancelable prompt asking the user to bind a phone. Cancel just closes it; confirm asks
 * Dispatcher to open the bind-phone screen and then closes this dialog.
 */
package com.norlezo.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.utils.RUtils;

public class BindHintDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button cancelBtn;
    private Button confirmBtn;

    public BindHintDialog(@NonNull Context context) {
        this(context, RUtils.getStyleId(context, "data_dialog_theme_transparent"));
    }

    public BindHintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, RUtils.getLayoutId(context, "data_bind_hint_dialog_layout"), null);
        cancelBtn = view.findViewById(RUtils.getViewId(context, "data_exit_cancel_btn"));
        confirmBtn = view.findViewById(RUtils.getViewId(context, "data_exit_confirm_btn"));
        setCancelable(false);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        setContentView(view);

    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by view id, so the two buttons must carry distinct ids in the
        // inflated layout.
        if (view.getId() == cancelBtn.getId()){
            dismiss();
        }else if (view.getId() == confirmBtn.getId()){
            Dispatcher.getInstance().showBindPhone();
            dismiss();
        }
    }
}
