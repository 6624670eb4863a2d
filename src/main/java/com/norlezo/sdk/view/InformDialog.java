/*
 * Non-cancelable message dialog configured by chaining setTitle, setMsg and setCloseGame. The
 * close icon and the confirm button share one listener that dismisses the dialog and, when
 * closeGame is set, kills the app process.
 */
package com.norlezo.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.sdk.utils.RUtils;

public class InformDialog extends Dialog {
    private TextView titleTv;
    private TextView msgTv;
    private ImageView closeImg;
    private Button confirmBtn;
    private boolean closeGame;

    public InformDialog(@NonNull Context context) {
        this(context, RUtils.getStyleId(context, "data_dialog_theme_transparent"));
    }

    public InformDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, RUtils.getLayoutId(context, "data_inform_dialog_layout"), null);
        titleTv = view.findViewById(RUtils.getViewId(context, "data_inform_title"));
        msgTv = view.findViewById(RUtils.getViewId(context, "data_inform_msg"));
        closeImg = view.findViewById(RUtils.getViewId(context, "data_inform_close"));
        confirmBtn = view.findViewById(RUtils.getViewId(context, "data_bind_phone_btn"));
        setCancelable(false);

        // closeGame is read at click time, so setCloseGame takes effect even when called after
        // show.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (closeGame){
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };

        closeImg.setOnClickListener(listener);
        confirmBtn.setOnClickListener(listener);
        setContentView(view);

    }

    /**
     * Returns this so calls can be chained, e.g. new
     * InformDialog(ctx).setTitle(t).setMsg(m).setCloseGame(true).show().
     */
    public InformDialog setTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
        return this;
    }
    public InformDialog setMsg(String msg) {
        if (msgTv != null) {
            msgTv.setText(msg);
        }
        return this;
    }
    public InformDialog setCloseGame(boolean closeGame){
        this.closeGame = closeGame;
        return this;
    }
}
