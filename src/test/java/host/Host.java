package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlezo.sdk.SDKConstants;
import com.norlezo.sdk.account.LoginActivity;
import com.norlezo.sdk.mgr.Dispatcher;
import com.norlezo.sdk.mgr.NetWorkMgr;
import com.norlezo.sdk.utils.RUtils;
import com.norlezo.sdk.utils.Utils;
import com.tencent.tmgp.rxsgws.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import platform.PlatformServer;

/** Runs the app as the launcher would, against the platform stand-in, and waits for its replies. */
public final class Host {

    public static ActivityController<MainActivity> controller;

    /** Starts MainActivity from the launcher intent and waits until the SDK's init is answered. */
    public static MainActivity launch() throws Exception {
        PlatformServer.start();
        // A new process: no user, and no dialog of an earlier run's activity, is kept.
        SDKConstants.userInfo = null;
        set(Dispatcher.getInstance(), Dispatcher.class, "bindHintDialog", null);
        SDKConstants.gameConfig.serviceQQ = null;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tencent.tmgp.rxsgws", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        until(() -> SDKConstants.gameConfig.serviceQQ != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    public static EgretNativeAndroid page() {
        return EgretNativeAndroid.last();
    }

    /** Opens the next activity that the given one started, which must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("did not start " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Forgets the last click (the app's clock is the real one), so that the next is not too fast. */
    public static void pause() {
        set(null, Utils.class, "lastClickTime", 0L);
    }

    private static void set(Object owner, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while requests are answered off it. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Posts to the platform through the app's NetWorkMgr and waits for the reply. */
    public static JSONObject post(Activity activity, String api, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        final JSONObject[] reply = new JSONObject[1];
        NetWorkMgr.getInstance().post(activity, "https://api.platform.example/api/" + api, params,
                response -> reply[0] = response);
        until(() -> reply[0] != null);
        return reply[0];
    }

    /** Makes an account on the platform; with a phone, registers that phone with its code. */
    public static void account(Activity activity, String name, String password, boolean phone) throws Exception {
        if (phone) {
            post(activity, "sendValidateCode", "phoneNumber", name, "type", "0");
            post(activity, "registerPhone", "phoneNumber", name, "password", password,
                    "validateCode", PlatformServer.code(name, "0"));
        } else {
            post(activity, "registerUserName", "username", name, "password", password);
        }
    }

    /** The page asks for login; the SDK's login screen opens. */
    public static LoginActivity openLogin(MainActivity main) {
        pause();
        page().callFromPage("gamelogin", "");
        return next(main, LoginActivity.class);
    }

    /** Logs in on the account login screen and waits until it closes. */
    public static void signIn(LoginActivity login, String name, String password) throws Exception {
        fill(login, name, password);
        until(login::isFinishing);
    }

    /** Types the account and password, ticks the agreement and taps login. */
    public static void fill(LoginActivity login, String name, String password) {
        ((TextView) view(login, "login", "data_account_login_username_et")).setText(name);
        ((TextView) view(login, "login", "data_account_login_pwd_et")).setText(password);
        ((CheckBox) view(login, "login", "data_user_agreement_cb")).setChecked(true);
        pause();
        view(login, "login", "data_account_login_btn").performClick();
    }

    /** A view of one of the login screen's fragments, by its tag. */
    public static View view(LoginActivity login, String screen, String name) {
        return login.getSupportFragmentManager().findFragmentByTag(screen).getView()
                .findViewById(RUtils.getViewId(login, name));
    }

    public static View view(Activity activity, String name) {
        return activity.findViewById(RUtils.getViewId(activity, name));
    }

    public static String text(View view, String name) {
        return ((TextView) view.findViewById(RUtils.getViewId(view.getContext(), name))).getText().toString();
    }
}
