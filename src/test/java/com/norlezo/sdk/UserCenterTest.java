/*
 * Exercises the SDK's user centre, exit dialog, logout and floating icon under Robolectric, using
 * Host helpers such as launch, account, signIn, next and until. Each test starts after
 * PlatformServer.reset() and drives the UI by view resource names looked up with RUtils. Results
 * are checked through toasts, dialogs, started activities and the SDK's static user and role info.
 */
package com.norlezo.sdk;

import static host.Host.account;
import static host.Host.launch;
import static host.Host.next;
import static host.Host.openLogin;
import static host.Host.signIn;
import static host.Host.text;
import static host.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.sdk.account.UserCenterActivity;
import com.norlezo.sdk.activity.PayActivity;
import com.norlezo.sdk.utils.FloatUtil;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.view.BindPhoneDialog;
import com.norlezo.sdk.view.ChangePwdDialog;
import com.norlezo.sdk.view.ExitDialog;
import com.tencent.tmgp.rxsgws.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import host.Host;
import platform.PlatformServer;

/** GameSDK's user centre, exit, logout and floating icon, called by the game. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void reset() {
        PlatformServer.reset();
    }

    @Test
    public void userCentreChangesPasswordAndBindsPhone() throws Exception {
        MainActivity main = launch();
        Host.pause();
        // Before any sign-in, openUC only shows the login prompt toast and starts no activity.
        GameSDK.defaultSDK().openUC(main);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        account(main, "player61", "secret1", false);
        signIn(openLogin(main), "player61", "secret1");
        View center = openUC(main).getWindow().getDecorView();
        assertEquals("player61", text(center, "data_center_account_tv"));
        // The uid shown must match the one held in SDKConstants.userInfo after the sign-in.
        assertEquals(SDKConstants.userInfo.uid, text(center, "data_center_uid_tv"));
        center.findViewById(RUtils.getViewId(main, "data_center_change_passwd_btn")).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        assertTrue(change instanceof ChangePwdDialog);
        assertLayoutWidth(change, "data_change_passwd_old");
        type(change, "data_change_passwd_old", "secret1");
        type(change, "data_change_passwd_new", "secret2");
        click(change, "data_change_pwd_btn");
        // Waits for the success toast, and by then the dialog must be closed.
        until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isShowing());

        UserCenterActivity again = openUC(main);
        View bind = again.findViewById(RUtils.getViewId(main, "data_center_bind_phone_btn"));
        assertEquals(View.VISIBLE, bind.getVisibility());
        bind.performClick();
        // Tapping bind phone finishes the user centre before BindPhoneDialog is shown.
        assertTrue(again.isFinishing());
        Dialog bindPhone = ShadowDialog.getLatestDialog();
        assertTrue(bindPhone instanceof BindPhoneDialog);
        assertLayoutWidth(bindPhone, "data_bind_phone_et");
        type(bindPhone, "data_bind_phone_et", "13600136000");
        click(bindPhone, "get_verify_code_tv");
        until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code comes from PlatformServer.code for this phone number, with the second argument
        // passed as given.
        type(bindPhone, "data_verify_code_et", PlatformServer.code("13600136000", "2"));
        click(bindPhone, "data_bind_phone_confirm_btn");
        until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bindPhone.isShowing());
        // Logging in with the bound phone and the new password checks that both changes reached
        // the server; it expects errno 0.
        assertEquals(0, Host.post(main, "registerLogin", "username", "13600136000", "password", "secret2").getInt("errno"));
    }

    /**
     * Opens the exit dialog once per button. Cancel and the close icon only dismiss it, while
     * confirm runs the callback and kills the process. Since exited[0] is never reset and confirm
     * comes last, each earlier round also proves the callback did not run.
     */
    @Test
    public void exitConfirmsOrOnlyDismisses() throws Exception {
        MainActivity main = launch();
        // A one-element array lets the lambda set the flag, since a plain local would have to be
        // effectively final.
        boolean[] exited = {false};
        for (String button : new String[]{"data_exit_cancel_btn", "data_exit_close", "data_exit_confirm_btn"}) {
            GameSDK.defaultSDK().exit(main, () -> exited[0] = true);
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit instanceof ExitDialog && exit.isShowing());
            click(exit, button);
            assertFalse(exit.isShowing());
            boolean confirmed = button.equals("data_exit_confirm_btn");
            assertEquals(confirmed, exited[0]);
            assertEquals(confirmed, ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void logoutForgetsUserAndRole() throws Exception {
        MainActivity main = launch();
        account(main, "player62", "secret1", false);
        signIn(openLogin(main), "player62", "secret1");
        // logout clears both the signed-in user and the role info, so openUC afterwards falls back
        // to the login prompt toast.
        GameSDK.defaultSDK().logout();
        assertNull(SDKConstants.userInfo);
        assertNull(SDKConstants.roleInfo);
        Host.pause();
        GameSDK.defaultSDK().openUC(main);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatingIconShowsOpensTheUserCentreAndMoves() throws Exception {
        MainActivity main = launch();
        FloatUtil.createFloatWindow(main);
        FloatUtil.showFloat();
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        List<View> views = windows.getViews();
        // The floating window is taken to be the view added last to the window manager, with the
        // icon as its first child.
        ViewGroup floating = (ViewGroup) views.get(views.size() - 1);
        ImageView icon = (ImageView) floating.getChildAt(0);
        assertTrue(icon.getDrawable() != null);

        // A down and an up at the same point count as a tap, which opens PayActivity with the user
        // centre title.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        PayActivity center = next(main, PayActivity.class);
        assertEquals(PayActivity.USER_CENTER_TITLE, text(center.getWindow().getDecorView(), "data_web_title_tv"));

        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from raw (10, 10) to raw (200, 300) while the touch stays at (10, 10) on the icon
        // places the window at 200 - 10 = 190 and 300 - 10 = 290.
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floating.getLayoutParams();
        assertEquals(190, params.x);
        assertEquals(290, params.y);
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        // Releasing after a drag opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        FloatUtil.hideFloat();
        assertFalse(windows.getViews().contains(floating));
        // After removeFloat, showFloat no longer brings the icon back.
        FloatUtil.removeFloat();
        FloatUtil.showFloat();
        assertFalse(windows.getViews().contains(floating));
    }

    /** A touch at a point of the screen; the icon moves with the finger, so it stays at (10, 10) on it. */
    private static void touch(View icon, int action, float rawX, float rawY) {
        // obtain sets both the raw and the view-relative position. setLocation then moves only the
        // view-relative one, leaving rawX and rawY as passed.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(10, 10);
        icon.dispatchTouchEvent(event);
        // Idling the main looper runs any work the touch posted before the next step checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls Host.pause() before openUC and returns the UserCenterActivity that openUC started.
     */
    private static UserCenterActivity openUC(MainActivity main) {
        Host.pause();
        GameSDK.defaultSDK().openUC(main);
        return next(main, UserCenterActivity.class);
    }

    /** The dialog shows at the 300dp that its layout gives, though it is inflated with no parent. */
    private static void assertLayoutWidth(Dialog dialog, String field) {
        // Idling lets the dialog lay itself out, so the root has a measured width.
        shadowOf(Looper.getMainLooper()).idle();
        View root = (View) dialog.findViewById(RUtils.getViewId(dialog.getContext(), field)).getParent();
        // Allows 0.5 px for the rounding of 300dp to whole pixels.
        assertEquals(300 * dialog.getContext().getResources().getDisplayMetrics().density, root.getWidth(), 0.5f);
    }

    /**
     * Sets the text directly on the view found by resource name, without key events.
     */
    private static void type(Dialog dialog, String name, String text) {
        ((TextView) dialog.findViewById(RUtils.getViewId(dialog.getContext(), name))).setText(text);
    }

    private static void click(Dialog dialog, String name) {
        dialog.findViewById(RUtils.getViewId(dialog.getContext(), name)).performClick();
    }
}
