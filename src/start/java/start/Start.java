/*
 * Sets the notice the platform server returns, then launches MainActivity under Robolectric and
 * prints a snapshot of the app. The snapshot covers the running activity and whether it is
 * finishing, its decor view class and the game URL, the texts of the latest dialog if it is
 * showing, and the latest toast. It also prints what was sent to the page under loginresult and
 * payresult. Without the system properties, the notice is a default title and welcome text.
 */
package start;

import android.app.Dialog;
import android.widget.TextView;

import com.tencent.tmgp.rxsgws.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import platform.PlatformServer;

/**
 * The start: launches MainActivity as the launcher intent would, on the Egret player stand-in and
 * against the platform stand-in, and prints what the app shows and what it sent to the page.
 * The platform's notice can be chosen with -DnoticeTitle=... -DnoticeContent=... (empty for none).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PlatformServer.noticeTitle = System.getProperty("noticeTitle", "公告");
        PlatformServer.noticeContent = System.getProperty("noticeContent", "欢迎来到游戏");
        MainActivity activity = Host.launch();
        System.out.println("[app] running: " + activity.getLocalClassName()
                + (activity.isFinishing() ? " (finishing)" : "")
                + ", showing " + activity.getWindow().getDecorView().getClass().getSimpleName()
                + " with the player's root layout for " + Host.page().getGameUrl());
        // Only the most recent dialog is checked, and only while it is showing, so a dismissed one
        // is not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[app] dialog " + dialog.getClass().getSimpleName() + ": "
                    + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[app] toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String name : new String[]{"loginresult", "payresult"}) {
            System.out.println("[app] sent to the page's " + name + ": " + Host.page().sentToPage(name));
        }
    }

    /**
     * Collects text depth-first. A TextView, including buttons and edit fields, yields its text
     * plus a space; a ViewGroup joins its children's texts in order; any other view yields
     * nothing.
     */
    private static String texts(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
